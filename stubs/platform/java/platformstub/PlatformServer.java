/*
 * Stand-in for the surveillance platform's SOAP server: answers the client's SOAP 1.1 calls at
 * /services/UserSession (operation = local name of the Body's first element) from a data file,
 * keeps sessions and favourites in memory, and serves the update files at /setup/.
 *
 * Command line: PlatformServer <port|0> <data file> [--media host:port] [--ptz port]
 * In-process:   PlatformServer s = PlatformServer.start(0, dataFile); s.getPort(); s.stop();
 */
package platformstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PlatformServer {

	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	// Platform result codes (as CodeParser names them)
	public static final int OK = 0;
	public static final int WRONG_USER = -536864036;
	public static final int WRONG_PASSWORD = -536861933;
	public static final int SESSION_OUT = -536864035;
	static final int CAMERA_SESSION_OUT = -536864004;
	static final int OFFICE_SESSION_OUT = -536864006;
	static final int RECORDER_SESSION_OUT = -536864013;
	static final int START_TIME_FORMAT = -536864017;
	static final int END_TIME_FORMAT = -536864018;
	static final int END_BEFORE_START = -536864019;
	static final int NO_RECORD = -536861950;
	static final int DEFAULT_ERROR = -536864003;

	/** One SOAP request as received (for tests and the console log). */
	public static final class Request {
		public final String operation;
		public final String soapAction;
		public final String cookie;
		public final Map<String, String> params;

		Request(String operation, String soapAction, String cookie, Map<String, String> params) {
			this.operation = operation;
			this.soapAction = soapAction;
			this.cookie = cookie;
			this.params = params;
		}
	}

	private final PlatformData data;
	private HttpServer http;
	private ExecutorService executor;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> sessions = new HashMap<String, String>(); // id -> user
	private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>(); // user -> camera ids
	private final List<Request> requests = new ArrayList<Request>();

	public PlatformServer(PlatformData data) {
		this.data = data;
	}

	public static PlatformServer start(int port, File dataFile) throws IOException {
		return start(port, dataFile, null, null);
	}

	/** media = host:port for ${media}, ptz = port for ${ptz}; null keeps the data file's [server] values. */
	public static PlatformServer start(int port, File dataFile, String media, String ptz) throws IOException {
		PlatformServer s = new PlatformServer(new PlatformData(dataFile, media, ptz));
		s.listen(port);
		return s;
	}

	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "platform-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/services/UserSession", this::handleSoap);
		http.createContext("/setup/", this::handleSetup);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** Opens a session for user as login does; returns the cookie value the client sends ("JSESSIONID=..."). */
	public synchronized String openSession(String user) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String id = hex(b).toUpperCase();
		sessions.put(id, user);
		return "JSESSIONID=" + id;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: PlatformServer <port|0> <data file> [--media host:port] [--ptz port]");
			System.exit(2);
		}
		String media = null;
		String ptz = null;
		for (int i = 2; i + 1 < args.length; i += 2) {
			if (args[i].equals("--media")) {
				media = args[i + 1];
			} else if (args[i].equals("--ptz")) {
				ptz = args[i + 1];
			} else {
				System.err.println("unknown option " + args[i]);
				System.exit(2);
			}
		}
		PlatformServer s = start(Integer.parseInt(args[0]), new File(args[1]), media, ptz);
		System.out.println("platform stand-in listening on 127.0.0.1:" + s.getPort());
		System.out.flush();
	}

	// ------------------------------------------------------------------ HTTP

	private void handleSoap(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Element op;
			try {
				op = bodyElement(readAll(ex.getRequestBody()));
			} catch (Exception e) {
				fault(ex, "soap:Client", "Malformed SOAP request: " + e.getMessage());
				return;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element p = (Element) n;
					params.put(p.getLocalName(), "true".equals(p.getAttributeNS(XSI, "null")) ? null : p.getTextContent());
				}
			}
			String name = op.getLocalName();
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			synchronized (this) {
				requests.add(new Request(name, ex.getRequestHeaders().getFirst("SOAPAction"), cookie, params));
			}
			System.out.println("platform: " + name + " " + params);
			String result;
			synchronized (this) {
				result = dispatch(name, params, cookie, ex);
			}
			if (result == null) {
				fault(ex, "soap:Client", "Unknown operation " + name);
				return;
			}
			String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
					+ "\"><soap:Body><ns:" + name + "Response xmlns:ns=\"http://android.vendor.example\"><return>"
					+ esc(result) + "</return></ns:" + name + "Response></soap:Body></soap:Envelope>";
			send(ex, 200, "text/xml;charset=utf-8", env.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static Element bodyElement(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = f.newDocumentBuilder();
		Document doc = b.parse(new ByteArrayInputStream(xml));
		Element env = doc.getDocumentElement();
		if (!SOAP_ENV.equals(env.getNamespaceURI()) || !"Envelope".equals(env.getLocalName())) {
			throw new IOException("no SOAP Envelope");
		}
		for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && SOAP_ENV.equals(n.getNamespaceURI()) && "Body".equals(n.getLocalName())) {
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c instanceof Element) {
						return (Element) c;
					}
				}
				throw new IOException("empty Body");
			}
		}
		throw new IOException("no Body");
	}

	private static void fault(HttpExchange ex, String code, String text) throws IOException {
		String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
				+ "\"><soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(text)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		send(ex, 500, "text/xml;charset=utf-8", env.getBytes(StandardCharsets.UTF_8));
	}

	private void handleSetup(HttpExchange ex) throws IOException {
		try {
			String file = ex.getRequestURI().getPath().substring("/setup/".length());
			Map<String, String> u = data.section("update");
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
			} else if (file.equals("znv.json") && u.containsKey("verCode")) {
				String json = "[{" + jsonPair("verCode", u.get("verCode")) + "," + jsonPair("verName", u.get("verName"))
						+ "," + jsonPair("apkname", u.get("apkname")) + ","
						+ jsonPair("serverAddr", "http://127.0.0.1:" + getPort() + "/setup/") + ","
						+ jsonPair("appname", u.get("appname")) + "}]";
				byte[] b = json.getBytes(StandardCharsets.UTF_8);
				send(ex, 200, "application/json", b);
			} else if (!file.isEmpty() && file.equals(u.get("apkname"))) {
				send(ex, 200, "application/vnd.android.package-archive", apkBytes(u));
			} else {
				send(ex, 404, "text/plain", ("not found: " + file).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** A small deterministic zip naming the version. */
	private byte[] apkBytes(Map<String, String> u) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		ZipEntry e = new ZipEntry("VERSION.txt");
		e.setTime(0L);
		zip.putNextEntry(e);
		zip.write(("stand-in update package " + u.get("appname") + " " + u.get("verName") + " (" + u.get("verCode")
				+ ")\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bos.toByteArray();
	}

	private static String jsonPair(String k, String v) {
		StringBuilder sb = new StringBuilder("\"").append(k).append("\":\"");
		String s = v == null ? "" : v;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	// ------------------------------------------------------------------ operations

	/** Returns the text of <return>, or null for an unknown operation. */
	private String dispatch(String op, Map<String, String> p, String cookie, HttpExchange ex) {
		switch (op) {
		case "login":
			return login(p.get("username"), p.get("password"), ex);
		case "logout":
			return String.valueOf(sessions.remove(sessionId(cookie)) != null ? OK : SESSION_OUT);
		case "heartbeat":
			return String.valueOf(sessions.containsKey(sessionId(cookie)) ? OK : SESSION_OUT);
		default:
		}
		int sessionCode = SESSION_OUT;
		switch (op) {
		case "getCameraList": sessionCode = CAMERA_SESSION_OUT; break;
		case "getOfficeList": sessionCode = OFFICE_SESSION_OUT; break;
		case "getRecorderList": sessionCode = RECORDER_SESSION_OUT; break;
		default:
		}
		StringBuilder r = new StringBuilder();
		int code;
		if (!sessions.containsKey(sessionId(cookie))) {
			code = sessionCode;
		} else {
			code = operation(op, p, r);
			if (code == Integer.MIN_VALUE) {
				return null;
			}
		}
		return "<response><IE_RESULT ErrorCode=\"" + code + "\"/>" + (code == OK ? r : "")
				+ "</response>";
	}

	private String login(String user, String password, HttpExchange ex) {
		Map<String, String> account = data.find("accounts", "username", user);
		if (account == null) {
			return String.valueOf(WRONG_USER);
		}
		if (password == null || !md5(account.getOrDefault("password", "")).equalsIgnoreCase(password)) {
			return String.valueOf(WRONG_PASSWORD);
		}
		String cookie = openSession(user);
		ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
		return String.valueOf(OK);
	}

	/** Appends the items of a list operation to r; returns the result code (MIN_VALUE: unknown). */
	private int operation(String op, Map<String, String> p, StringBuilder r) {
		int pageNum = intParam(p.get("pageNum"), 1);
		int pageSize = intParam(p.get("pageSize"), 0);
		switch (op) {
		case "getCameraList": {
			String search = p.get("search");
			boolean onlineOnly = "true".equalsIgnoreCase(p.get("isOnlyShowOnlineCamera"));
			List<Map<String, String>> cams = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : data.table("cameras")) {
				if ((search == null || search.isEmpty()
						|| c.getOrDefault("device_name", "").toLowerCase().contains(search.toLowerCase()))
						&& (!onlineOnly || "0".equals(c.get("device_state")))) {
					cams.add(c);
				}
			}
			count(r, "IE_CAMERA_COUNT", cams.size());
			for (Map<String, String> c : page(cams, pageNum, pageSize)) {
				elem(r, "IE_CAMERA_LIST_RSP", camera(c));
			}
			return OK;
		}
		case "getCameraListFromFavorite": {
			List<Map<String, String>> cams = new ArrayList<Map<String, String>>();
			for (String id : favorites(p.get("username"))) {
				cams.add(data.find("cameras", "camera_id", id));
			}
			count(r, "IE_CAMERALIST_OF_FAVORITE_COUNT", cams.size());
			for (Map<String, String> c : page(cams, pageNum, pageSize)) {
				elem(r, "IE_CAMERALIST_OF_FAVORITE_RSP", camera(c));
			}
			return OK;
		}
		case "addOrDeleteCameraInFavorite": {
			String id = p.get("cameraID");
			if (data.find("cameras", "camera_id", id) == null) {
				return NO_RECORD;
			}
			if ("1".equals(p.get("operationType"))) {
				favorites(p.get("username")).add(id);
			} else if ("2".equals(p.get("operationType"))) {
				favorites(p.get("username")).remove(id);
			} else {
				return DEFAULT_ERROR;
			}
			return OK;
		}
		case "getOfficeList": {
			String officeId = p.get("officeID");
			Map<String, String> root = null;
			for (Map<String, String> o : data.table("offices")) {
				if (!o.containsKey("UpOfficeID")) {
					root = o;
					break;
				}
			}
			if (root == null) {
				return NO_RECORD;
			}
			Map<String, String> asked = officeId == null || officeId.equals("0") ? root
					: data.find("offices", "OfficeID", officeId);
			if (asked == null) {
				return NO_RECORD;
			}
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			int offices = 0;
			for (Map<String, String> o : data.table("offices")) {
				if (asked.get("OfficeID").equals(o.get("UpOfficeID"))) {
					items.add(o);
					offices++;
				}
			}
			for (Map<String, String> c : data.table("cameras")) {
				if (asked.get("OfficeID").equals(c.get("office_id"))) {
					items.add(c);
				}
			}
			count(r, "IE_CAMERA_COUNT", items.size() - offices);
			count(r, "IE_OFFICE_COUNT", offices);
			elem(r, "IE_ROOT_OFFICE_RSP", office(root));
			for (Map<String, String> item : page(items, pageNum, pageSize)) {
				if (item.containsKey("OfficeID")) {
					elem(r, "IE_OFFICE_LIST_RSP", office(item));
				} else {
					elem(r, "IE_CAMERA_LIST_RSP", camera(item));
				}
			}
			return OK;
		}
		case "getCurrentAlarmList":
			return alarms(r, "IE_CURRENT_ALARM_COUNT", "IE_CURRENT_ALARM_LIST_RSP", data.table("current_alarms"), null,
					null, pageNum, pageSize);
		case "getCurrentAlarmListOfSomeCamera":
			return alarms(r, "IE_CURRENT_ALARM_OF_SOME_CAMERA_COUNT", "IE_CURRENT_ALARM_LIST_OF_SOME_CAMERA_RSP",
					data.table("current_alarms"), p, null, pageNum, pageSize);
		case "getPastAlarmList": {
			String begin = time(p.get("alarmBeginTime"), false);
			String end = time(p.get("alarmEndTime"), true);
			int range = rangeError(begin, end);
			if (range != OK) {
				return range;
			}
			return alarms(r, "IE_PAST_ALARM_COUNT", "IE_PAST_ALARM_LIST_RSP", data.table("past_alarms"), p,
					new String[] { begin, end }, pageNum, pageSize);
		}
		case "getRecorderList":
			return recordings(r, p, pageNum, pageSize);
		default:
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Alarms of a table, filtered: with p, by camera (cameraID, else encoderID + channel); with
	 * range, also by alarmType (-1 or empty = all), affirmState (-1 or empty = all) and time.
	 */
	private int alarms(StringBuilder r, String countName, String itemName, List<Map<String, String>> table,
			Map<String, String> p, String[] range, int pageNum, int pageSize) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table) {
			Map<String, String> a = alarm(row);
			if (p != null) {
				String cameraId = range != null ? p.get("cameraID") : null;
				if (cameraId != null && !cameraId.isEmpty() ? !cameraId.equals(a.get("cameraid"))
						: !(eq(p.get("encoderID"), a.get("encoder_deviceid")) && eq(p.get("channel"), a.get("di_port")))) {
					continue;
				}
			}
			if (range != null) {
				String type = p.get("alarmType");
				if (type != null && !type.isEmpty() && !type.equals("-1") && !type.equals(a.get("alarm_flag"))) {
					continue;
				}
				String affirm = p.get("affirmState");
				if (affirm != null && !affirm.isEmpty() && !affirm.equals("-1") && !affirm.equals(a.get("affirm_state"))) {
					continue;
				}
				String t = digits(a.get("alarm_time"));
				if (range[0] != null && t.compareTo(range[0]) < 0 || range[1] != null && t.compareTo(range[1]) > 0) {
					continue;
				}
			}
			list.add(a);
		}
		count(r, countName, list.size());
		for (Map<String, String> a : page(list, pageNum, pageSize)) {
			elem(r, itemName, a);
		}
		return OK;
	}

	/** A search's time range as time() read it: a bad start or end, or an end before the start, else OK. */
	private static int rangeError(String begin, String end) {
		if (begin != null && begin.isEmpty()) {
			return START_TIME_FORMAT;
		}
		if (end != null && end.isEmpty()) {
			return END_TIME_FORMAT;
		}
		return begin != null && end != null && begin.compareTo(end) > 0 ? END_BEFORE_START : OK;
	}

	/** Recordings by cameraID (else puid + channel); allTime "0" = all, otherwise those overlapping begin..end. */
	private int recordings(StringBuilder r, Map<String, String> p, int pageNum, int pageSize) {
		String begin = null;
		String end = null;
		if (!"0".equals(p.get("allTime"))) {
			begin = time(p.get("beginTime"), false);
			end = time(p.get("endTime"), true);
			int range = rangeError(begin, end);
			if (range != OK) {
				return range;
			}
		}
		String cameraId = p.get("cameraID");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : data.table("recordings")) {
			Map<String, String> rec = recording(row);
			if (cameraId != null && !cameraId.isEmpty() ? !cameraId.equals(rec.get("cameraid"))
					: !(eq(p.get("puid"), rec.get("puid")) && eq(p.get("channel"), rec.get("channel")))) {
				continue;
			}
			if (begin != null && digits(rec.get("EndTime")).compareTo(begin) < 0
					|| end != null && digits(rec.get("BeginTime")).compareTo(end) > 0) {
				continue;
			}
			list.add(rec);
		}
		count(r, "IE_RECORD_COUNT", list.size());
		for (Map<String, String> rec : page(list, pageNum, pageSize)) {
			elem(r, "IE_RECORD_LIST_RSP", rec);
		}
		return OK;
	}

	// ------------------------------------------------------------------ records

	private Map<String, String> camera(Map<String, String> row) {
		Map<String, String> c = new LinkedHashMap<String, String>(row);
		Map<String, String> office = data.find("offices", "OfficeID", row.get("office_id"));
		if (office != null && !c.containsKey("office_name")) {
			c.put("office_name", office.get("OfficeName"));
		}
		if (!c.containsKey("rtsp")) {
			// A= carries the camera's authorisation code, which the client sends as the PTZ DestID
			c.put("rtsp", "rtsp://" + media() + "/live/" + row.get("camera_id") + "?A=" + row.get("camera_id"));
		}
		return c;
	}

	private Map<String, String> office(Map<String, String> row) {
		Map<String, String> o = new LinkedHashMap<String, String>(row);
		int[] n = new int[2];
		countCameras(row.get("OfficeID"), n, new LinkedHashSet<String>());
		o.put("onlineCameraNum", String.valueOf(n[0]));
		o.put("totalCameraNum", String.valueOf(n[1]));
		return o;
	}

	/** n[0] online, n[1] total cameras of the office and its sub-offices. */
	private void countCameras(String officeId, int[] n, Set<String> seen) {
		if (!seen.add(officeId)) {
			return;
		}
		for (Map<String, String> c : data.table("cameras")) {
			if (officeId.equals(c.get("office_id"))) {
				n[1]++;
				if ("0".equals(c.get("device_state"))) {
					n[0]++;
				}
			}
		}
		for (Map<String, String> o : data.table("offices")) {
			if (officeId.equals(o.get("UpOfficeID"))) {
				countCameras(o.get("OfficeID"), n, seen);
			}
		}
	}

	private Map<String, String> alarm(Map<String, String> row) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		Map<String, String> c = data.find("cameras", "camera_id", row.get("cameraid"));
		if (c != null) {
			a.put("device_name", c.get("device_name"));
			a.put("encoder_deviceid", c.get("connect_device"));
			a.put("di_port", c.get("connect_port"));
		}
		a.putAll(row);
		return a;
	}

	private Map<String, String> recording(Map<String, String> row) {
		Map<String, String> rec = new LinkedHashMap<String, String>();
		Map<String, String> c = data.find("cameras", "camera_id", row.get("cameraid"));
		if (c != null) {
			rec.put("puid", c.get("connect_device"));
			rec.put("channel", c.get("connect_port"));
		}
		rec.putAll(row);
		if (!rec.containsKey("rtsp")) {
			rec.put("rtsp", "rtsp://" + media() + "/record/" + row.get("ContentId"));
		}
		return rec;
	}

	private String media() {
		return data.media;
	}

	private Set<String> favorites(String user) {
		Set<String> s = favorites.get(user);
		if (s == null) {
			s = new LinkedHashSet<String>();
			favorites.put(user, s);
		}
		return s;
	}

	// ------------------------------------------------------------------ helpers

	static <T> List<T> page(List<T> list, int pageNum, int pageSize) {
		if (pageSize <= 0) {
			return list;
		}
		int from = (Math.max(pageNum, 1) - 1) * pageSize;
		if (from >= list.size()) {
			return Collections.emptyList();
		}
		return list.subList(from, Math.min(from + pageSize, list.size()));
	}

	/**
	 * A time parameter as 14 digits (yyyyMMddHHmmss; 12 digits are completed to the minute's first or
	 * last second); null when not given, "" when malformed.
	 */
	static String time(String t, boolean end) {
		if (t == null || t.trim().isEmpty()) {
			return null;
		}
		String d = digits(t);
		if (d.length() == 12) {
			return d + (end ? "59" : "00");
		}
		return d.length() == 14 ? d : "";
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	private static boolean eq(String a, String b) {
		return a != null && a.equals(b);
	}

	private static int intParam(String v, int def) {
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The session id of a Cookie header ("JSESSIONID=id; ..." or a bare id). */
	static String sessionId(String cookie) {
		if (cookie == null) {
			return "";
		}
		for (String part : cookie.split(";")) {
			String s = part.trim();
			if (s.regionMatches(true, 0, "JSESSIONID=", 0, 11)) {
				return s.substring(11);
			}
		}
		return cookie.trim();
	}

	private static void count(StringBuilder r, String name, int n) {
		r.append('<').append(name).append(" count=\"").append(n).append("\"/>");
	}

	private static void elem(StringBuilder r, String name, Map<String, String> attrs) {
		r.append('<').append(name);
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			if (e.getValue() != null) {
				r.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
			}
		}
		r.append("/>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
