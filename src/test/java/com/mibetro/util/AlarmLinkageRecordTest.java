/*
 * Runs AlarmLinkageRecord queries against a local PlatformServer that each test starts on a free
 * port and logs into as admin. Each query builds an alarm for one fixed encoder, channel and
 * camera. It then folds the result code, the window sent in the server's last recorded request and
 * any recording found into one string, so each case is a single comparison.
 */
package com.mibetro.util;

import static org.junit.Assert.assertEquals;

import com.mibetro.entities.AlarmException;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platformstub.PlatformServer;

/** AlarmLinkageRecord against the platform stand-in: the one-second window around the alarm and its result codes. */
@RunWith(RobolectricTestRunner.class)
public class AlarmLinkageRecordTest {
	private PlatformServer server;
	private String address;
	private String session;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port, which getPort reads back. The third argument is the
		// host:port that the returned rtsp links carry.
		server = PlatformServer.start(0, new File("stubs/platform/data/platform.txt"), "127.0.0.1:8554", null);
		address = "127.0.0.1:" + server.getPort();
		session = server.openSession("admin");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static AlarmException alarm(boolean isAlarm, String time) {
		AlarmException ae = new AlarmException();
		ae.setAlarm(isAlarm);
		ae.setEncoderID("PU01");
		ae.setChannel("1");
		ae.setCameraID("1001");
		ae.setAlarmTime(time);
		return ae;
	}

	/** Queries the alarm's recording; returns the code, the sent begin/end time and the recording found. */
	private String query(boolean isAlarm, String time) {
		AlarmLinkageRecord alr = new AlarmLinkageRecord(alarm(isAlarm, time), address);
		int code = alr.query("admin", 1, 1, session);
		int n = server.requests().size();
		Map<String, String> p = n == 0 ? null : server.requests().get(n - 1).params;
		// Builds "code begin..end contentName rtsp". The window is dropped when no request was
		// recorded, and the recording is dropped when none was found.
		return code + (p == null ? "" : " " + p.get("beginTime") + ".." + p.get("endTime"))
				+ (alr.getRecorder() == null ? "" : " " + alr.getRecorder().getContentName() + " " + alr.getRecorder().getRtsp());
	}

	@Test
	public void findsTheRecordingAroundTheAlarmSecond() {
		// An alarm at 07:12:30 is sent as a window one second either side, 07:12:29..07:12:31, in
		// yyyyMMddHHmmss form.
		assertEquals("0 20240502071229..20240502071231 rec-0001 rtsp://127.0.0.1:8554/record/rec-0001",
				query(true, "2024-05-02 07:12:30"));
		PlatformServer.Request r = server.requests().get(0);
		assertEquals("http://android.vendor.example/getRecorderList", r.soapAction);
		assertEquals("1 0 PU01 1 1001", r.params.get("allTime") + " " + r.params.get("recordPos") + " "
				+ r.params.get("puid") + " " + r.params.get("channel") + " " + r.params.get("cameraID"));
	}

	/** A time it can not read goes out unchanged, and the platform's own error code comes back. */
	@Test
	public void windowCrossesDayAndMonthAndAcceptsShortFields() {
		// Adding one second to 23:59:59 on May 31 rolls both the day and the month over, giving
		// 20240601000000.
		assertEquals("-536864102 20240531235958..20240601000000", query(true, "2024-05-31 23:59:59"));
		assertEquals("-536864102 20121212080807..20121212080809", query(true, "2012-12-12 8:8:8"));
		// A time that cannot be parsed is sent unchanged as both begin and end.
		assertEquals("-536864017 yesterday..yesterday", query(true, "yesterday"));
	}

	@Test
	public void codesForNoAlarmNoRecordingAndNoServer() throws Exception {
		assertEquals("-536864101", query(false, "2024-05-02 07:12:30"));
		assertEquals(0, server.requests().size());
		assertEquals("-536864102 20240509235958..20240510000000", query(true, "2024-05-09 23:59:59"));
		// Binding a loopback port and then closing it leaves a port with nothing listening, so the
		// query cannot connect.
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		assertEquals(-536864086, new AlarmLinkageRecord(alarm(true, "2024-05-02 07:12:30"), "127.0.0.1:" + closed.getLocalPort())
				.query("admin", 1, 1, session));
	}
}
