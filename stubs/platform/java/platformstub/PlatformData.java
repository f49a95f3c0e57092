/*
 * Stand-in for the surveillance platform's SOAP server: reads its data file (accounts, offices,
 * cameras, alarms, recordings, update version). Format: see stubs/platform/data/platform.txt.
 */
package platformstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformData {

	/** "key = value" sections. */
	final Map<String, Map<String, String>> keyed = new LinkedHashMap<String, Map<String, String>>();
	/** Table sections: rows of column -> value (only non-empty cells), in file order. */
	final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
	final File file;
	/** Effective media server host:port and PTZ port (after the overrides). */
	public final String media;
	public final String ptz;

	/**
	 * @param media host:port replacing ${media} (null: [server] media)
	 * @param ptz   port replacing ${ptz} (null: [server] ptz)
	 */
	public PlatformData(File file, String media, String ptz) throws IOException {
		this.file = file;
		String section = null;
		String[] columns = null;
		int lineNo = 0;
		for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				section = line.substring(1, line.length() - 1).trim();
				columns = null;
				if (section.equals("server") || section.equals("update")) {
					keyed.put(section, new LinkedHashMap<String, String>());
				} else {
					tables.put(section, new ArrayList<Map<String, String>>());
				}
				continue;
			}
			if (section == null) {
				throw new IOException(file + ":" + lineNo + ": line outside a [section]");
			}
			if (keyed.containsKey(section)) {
				int eq = line.indexOf('=');
				if (eq < 0) {
					throw new IOException(file + ":" + lineNo + ": expected key = value");
				}
				keyed.get(section).put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				continue;
			}
			String[] cells = line.split("\\|", -1);
			if (columns == null) {
				columns = cells;
				for (int i = 0; i < columns.length; i++) {
					columns[i] = columns[i].trim();
				}
				continue;
			}
			if (cells.length > columns.length) {
				throw new IOException(file + ":" + lineNo + ": more cells than columns");
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < cells.length; i++) {
				String v = cells[i].trim();
				if (!v.isEmpty()) {
					row.put(columns[i], v);
				}
			}
			tables.get(section).add(row);
		}
		Map<String, String> server = section("server");
		String m = media != null ? media : server.getOrDefault("media", "127.0.0.1:8554");
		String p = ptz != null ? ptz : server.getOrDefault("ptz", "5060");
		this.media = m;
		this.ptz = p;
		for (Map<String, String> s : keyed.values()) {
			substitute(s, m, p);
		}
		for (List<Map<String, String>> t : tables.values()) {
			for (Map<String, String> row : t) {
				substitute(row, m, p);
			}
		}
	}

	private static void substitute(Map<String, String> map, String media, String ptz) {
		for (Map.Entry<String, String> e : map.entrySet()) {
			e.setValue(e.getValue().replace("${media}", media).replace("${ptz}", ptz));
		}
	}

	public Map<String, String> section(String name) {
		Map<String, String> s = keyed.get(name);
		return s != null ? s : new LinkedHashMap<String, String>();
	}

	public List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = tables.get(name);
		return t != null ? t : new ArrayList<Map<String, String>>();
	}

	/** First row of a table whose column equals value, or null. */
	public Map<String, String> find(String table, String column, String value) {
		for (Map<String, String> row : table(table)) {
			if (value != null && value.equals(row.get(column))) {
				return row;
			}
		}
		return null;
	}
}
