/*
 * Tests SOAPIO against a local PlatformServer, and against a JDK HttpServer that answers with a
 * SOAP fault, a 404 or a non-XML body. Recorder keeps each listener callback as text, plus the
 * counts and lists from the last finished call. Tests compare the order of started, finished and
 * failed events and the parsed results. The server's recorded requests show which cookie,
 * operation and parameters each call sent.
 */
package com.mibetro.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibetro.entities.Camera;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.util.MD5;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformstub.PlatformServer;

/** SOAPIO over the ksoap2 stand-in against the stand-in platform: login, lists, headers, failures. */
@RunWith(RobolectricTestRunner.class)
public class SoapClientTest {

	private PlatformServer platform;
	private String address;

	/** Records every callback as text; the last Finished lists are kept. */
	static class Recorder implements WebservicesInvokeListener {
		/**
		 * Holds one entry per callback in call order: "started op", "finished op code" or "failed
		 * op code".
		 */
		final List<String> events = new ArrayList<String>();
		int[] counts;
		List<Object>[] lists;

		public void onInvokeStarted(String op) {
			events.add("started " + op);
		}

		public void onInvokeFailed(String op, int code) {
			events.add("failed " + op + " " + code);
		}

		public void onInvokeFinished(String op, int code, int[] counts, List<Object>... lists) {
			events.add("finished " + op + " " + code);
			// Overwritten by every finished callback. After the first test's heartbeat, lists is
			// null.
			this.counts = counts;
			this.lists = lists;
		}
	}

	@Before
	public void setUp() throws Exception {
		platform = PlatformServer.start(0, new File("stubs/platform/data/platform.txt"), "127.0.0.1:8554", null);
		address = "127.0.0.1:" + platform.getPort();
	}

	@After
	public void tearDown() {
		platform.stop();
	}

	private SOAPIO<Object> soapio(Recorder r) {
		// This constructor takes the platform host:port and a context. The other, used further
		// down, takes the namespace, endpoint URL and SOAP action directly.
		SOAPIO<Object> s = new SOAPIO<Object>(address, RuntimeEnvironment.getApplication());
		if (r != null) {
			s.registerListener(r);
		}
		return s;
	}

	@Test
	public void loginKeepsSessionCookieAndSendsItBack() {
		Recorder r = new Recorder();
		SOAPIO<Object> s = soapio(r);
		assertEquals(0, s.login("admin", new MD5().getMD5ofStr("admin"), address));
		// Login keeps the session cookie as JSESSIONID= followed by 32 uppercase hex characters.
		assertTrue(s.getJsessionid().matches("JSESSIONID=[0-9A-F]{32}"));

		// With 25 cameras and the arguments 3 and 10, five cameras come back in lists[0], and the
		// total comes back separately in counts[0].
		s.getCameraList("admin", 3, 10, "", "AllCamera", "1", false);
		assertEquals(25, r.counts[0]);
		assertEquals(5, r.lists[0].size());
		Camera c = (Camera) r.lists[0].get(0);
		assertEquals("Depot Loading Bay", c.getName());
		assertEquals("116.422", c.getX());
		assertEquals("rtsp://127.0.0.1:8554/live/1021?A=1021", c.getRtsp());

		s.sendHeartbeat(s.getJsessionid());
		List<PlatformServer.Request> reqs = platform.requests();
		// Login sends no cookie; the heartbeat, the third request, carries the one that login
		// returned.
		assertNull(reqs.get(0).cookie);
		assertEquals(s.getJsessionid(), reqs.get(2).cookie);
		assertEquals("heartbeat", reqs.get(2).operation);
		// An empty search string is still sent, as an empty parameter.
		assertEquals("search", "", reqs.get(1).params.get("search"));
		assertEquals("[started LoginObservable, finished LoginObservable 0, started GetCameraObservable, "
				+ "finished GetCameraObservable 0, started SendHeartObservable, finished SendHeartObservable 0]",
				r.events.toString());
		assertNull(r.lists);
	}

	@Test
	public void wrongPasswordUserAndSessionGiveServerCodes() {
		SOAPIO<Object> s = soapio(null);
		assertEquals(-536861933, s.login("admin", new MD5().getMD5ofStr("nope"), address));
		assertEquals(-536864036, s.login("nobody", new MD5().getMD5ofStr("admin"), address));
		// A session the server does not hold makes logout return a nonzero server code.
		s.setJsessionid("JSESSIONID=stale");
		assertEquals(-536864035, s.logout("admin", address));
	}

	@Test
	public void listenersBelongToTheirInstance() {
		Recorder a = new Recorder();
		Recorder b = new Recorder();
		// a is registered only on an instance that is never used, so it must see none of b's
		// calls.
		soapio(a);
		SOAPIO<Object> sb = soapio(b);
		sb.setJsessionid(platform.openSession("admin"));
		sb.sendHeartbeat(sb.getJsessionid());
		// The second heartbeat still runs, but b records nothing from it.
		sb.unRegisterListener(b);
		sb.sendHeartbeat(sb.getJsessionid());
		assertTrue(a.events.isEmpty());
		assertEquals("[started SendHeartObservable, finished SendHeartObservable 0]", b.events.toString());
	}

	@Test
	public void faultHttpErrorAndBadXmlReachTheCatchBlocks() throws Exception {
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// /fault answers 500 with a SOAP Fault body, /junk answers 200 with "not xml", and any
			// other path answers 404 with the same text.
			int status = path.startsWith("/fault") ? 500 : path.startsWith("/junk") ? 200 : 404;
			byte[] body = (path.startsWith("/fault")
					? "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
							+ "<faultcode>s:Server</faultcode><faultstring>boom</faultstring></s:Fault></s:Body></s:Envelope>"
					: "not xml").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		bad.start();
		try {
			String base = "http://127.0.0.1:" + bad.getAddress().getPort();
			String ns = "http://android.vendor.example";
			// The fault and the 404 give one failure code, while a 200 with an unparsable body
			// gives a different one. events.get(1) is the callback that follows "started".
			for (String path : new String[] { "/fault", "/missing", "/junk" }) {
				Recorder r = new Recorder();
				SOAPIO<Object> s = new SOAPIO<Object>(ns, base + path, ns + "/heartbeat");
				s.registerListener(r);
				s.getCameraList("admin", 1, 10, "", "AllCamera", "1", false);
				assertEquals(path, path.equals("/junk") ? "failed GetCameraObservable -536864060"
						: "failed GetCameraObservable -536864061", r.events.get(1));
			}
		} finally {
			bad.stop(0);
		}
	}

	@Test
	public void clientBuiltWithoutContextReportsSuccess() {
		String ns = "http://android.vendor.example";
		// Built without a context and pointed at the user session endpoint, login still returns 0.
		SOAPIO<Object> s = new SOAPIO<Object>(ns, "http://" + address + "/services/UserSession", ns + "/login");
		assertEquals(0, s.login("admin", new MD5().getMD5ofStr("admin"), address));
	}

	@Test
	public void cameraElementsWithCloseTagsAndWhitespaceAreRead() throws Exception {
		XmlParser p = new XmlParser();
		// Elements written with a whitespace-only body and an explicit close tag must still give
		// one camera each, with its camera_id, in both the camera list and the favorite list.
		p.parseAll("<response><IE_CAMERA_LIST_RSP camera_id=\"1021\">\n</IE_CAMERA_LIST_RSP>"
				+ "<IE_CAMERALIST_OF_FAVORITE_RSP camera_id=\"1022\"> </IE_CAMERALIST_OF_FAVORITE_RSP></response>");
		assertEquals("1021", ((Camera) p.getCameraList().get(0)).getId());
		assertEquals("1022", ((Camera) p.getFavoriteList().get(0)).getId());
	}
}
