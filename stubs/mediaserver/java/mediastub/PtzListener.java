/*
 * Stand-in for the camera/media server (the real one can't be had): the camera's PTZ control port.
 * VideoPlayer sends each pan/tilt/zoom command as a SIP INFO request over UDP (every datagram twice)
 * to the URL's CP= port, with an XML body <IE_PTZ OpId=".." Param1="step" .../>. This listener
 * parses each datagram, prints the operation and step, and keeps it for tests. It sends no reply.
 */
package mediastub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PtzListener {

	/** One received PTZ command. */
	public static final class Command {
		public final int opId;
		public final String operation;
		public final int step;
		public final String destId;

		Command(int opId, int step, String destId) {
			this.opId = opId;
			this.operation = operationName(opId);
			this.step = step;
			this.destId = destId;
		}

		@Override
		public String toString() {
			return operation + " (OpId=" + opId + ") step=" + step + " camera=" + destId;
		}
	}

	private static final Pattern OP = Pattern.compile("<IE_PTZ\\s[^>]*OpId=\"(\\d+)\"");
	private static final Pattern PARAM1 = Pattern.compile("<IE_PTZ\\s[^>]*Param1=\"(-?\\d+)\"");
	private static final Pattern DEST = Pattern.compile("DestID=\"([^\"]*)\"");

	private final DatagramSocket socket;
	private final List<Command> commands = new ArrayList<>();
	private volatile boolean running = true;

	public PtzListener(int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread t = new Thread(this::receive, "mediastub-ptz");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Every command received so far, in arrival order (the client sends each datagram twice). */
	public List<Command> getCommands() {
		synchronized (commands) {
			return new ArrayList<>(commands);
		}
	}

	public void close() {
		running = false;
		socket.close();
	}

	static String operationName(int opId) {
		switch (opId) {
		case 1: return "up";
		case 2: return "down";
		case 3: return "left";
		case 4: return "right";
		case 7: return "zoomIn";
		case 8: return "zoomOut";
		case 9: return "near";
		case 10: return "far";
		case 15: return "stop";
		default: return "op" + opId;
		}
	}

	private void receive() {
		byte[] buf = new byte[4096];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (IOException e) {
				return; // closed
			}
			String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			Matcher op = OP.matcher(msg);
			Matcher step = PARAM1.matcher(msg);
			if (!msg.startsWith("INFO ") || !msg.contains("MSG_PTZ_SET_REQ") || !op.find() || !step.find()) {
				MediaServer.log("PTZ: ignored a datagram that is no PTZ SIP INFO (" + p.getLength() + " bytes)");
				continue;
			}
			Matcher dest = DEST.matcher(msg);
			Command c = new Command(Integer.parseInt(op.group(1)), Integer.parseInt(step.group(1)),
					dest.find() ? dest.group(1) : "");
			synchronized (commands) {
				commands.add(c);
			}
			MediaServer.log("PTZ: " + c);
		}
	}
}
