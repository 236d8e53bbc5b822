/*
 * Part of the plain stand-in of the app's servers for runs and tests: the analytics collector that
 * com.ixmefen.android.AndroidCSA talks to, with nothing beyond what AndroidCSA reads.
 *   GET  {base}/{LB}/JUSZIPVD/appConfigRequest.xml?...  answers <config>session;csaNumber;db_rt_key;licence;uvt</config>,
 *        with a new session each time, the visitor token (az) and database ids (di) it was sent kept.
 *   POST {base}/{LB}/{csaNumber}/AHWFUEOQ/postEvent/     takes one writeUTF string "z=<db_rt_key>&y=<events>",
 *        keeps its events and answers with a writeUTF string (empty: nothing to change).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StandInCollector implements HttpHandler {

	private final SecureRandom random = new SecureRandom();
	private final String licence = "" + (1000 + random.nextInt(9000));
	private long nextSession = 1 + random.nextInt(1000000);
	private long nextCsaNumber = 1 + random.nextInt(1000);
	private final List<StandInServer.AnalyticsEvent> events = new ArrayList<StandInServer.AnalyticsEvent>();

	synchronized List<StandInServer.AnalyticsEvent> events() {
		return new ArrayList<StandInServer.AnalyticsEvent>(events);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().substring("/csa/".length()).split("/");
		String method = exchange.getRequestMethod();
		if (parts.length == 3 && parts[1].equals("JUSZIPVD") && parts[2].equals("appConfigRequest.xml") && method.equals("GET")) {
			config(exchange);
		} else if (parts.length == 4 && parts[2].equals("AHWFUEOQ") && parts[3].equals("postEvent") && method.equals("POST")) {
			postEvent(exchange);
		} else {
			StandInHttp.send(exchange, 404, "text/plain", "Not found");
		}
	}

	private String newId() {
		return Long.toString(1 + (random.nextLong() >>> 1) % 1000000000L);
	}

	private void config(HttpExchange exchange) throws IOException {
		Map<String, String> q = StandInHttp.query(exchange);
		long session;
		long csaNumber;
		synchronized (this) {
			session = nextSession++;
			csaNumber = nextCsaNumber++;
		}
		// A device that has its database and real-time ids ("db_rt") keeps them; the key is new.
		String di = q.get("di");
		String[] ids = di == null ? new String[0] : di.split("_");
		String dbrt = (ids.length == 2 && !ids[0].isEmpty() && !ids[1].isEmpty()) ? di : newId() + "_" + newId();
		String uvt = q.get("az");
		if (uvt == null || uvt.isEmpty()) {
			uvt = newId();
		}
		String body = "<config>" + session + ";" + csaNumber + ";" + dbrt + "_" + newId() + ";" + licence + ";" + uvt + "</config>";
		StandInHttp.send(exchange, 200, "text/xml", body);
	}

	private void postEvent(HttpExchange exchange) throws IOException {
		String data = new DataInputStream(exchange.getRequestBody()).readUTF();
		int y = data.indexOf("&y=");
		if (!data.startsWith("z=") || y < 0) {
			StandInHttp.send(exchange, 400, "text/plain", "Bad event data");
			return;
		}
		List<StandInServer.AnalyticsEvent> got = parseEvents(data.substring(y + 3));
		synchronized (this) {
			events.addAll(got);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("");
		out.flush();
		StandInHttp.send(exchange, 200, "application/octet-stream", bytes.toByteArray());
	}

	/**
	 * AndroidCSA sends its batch with '&' as '+' and '%' as 'q', then reorders it in blocks of 2+2
	 * and then 8+5 characters; these are undone in the reverse order. The batch is then events of
	 * the form "licence!!session!index!name=value&...&a=1".
	 */
	static List<StandInServer.AnalyticsEvent> parseEvents(String y) {
		String plain = restoreBlocks(restoreBlocks(y, 8, 5), 2, 2).replace('q', '%').replace('+', '&');
		List<StandInServer.AnalyticsEvent> ret = new ArrayList<StandInServer.AnalyticsEvent>();
		for (String one : plain.split("&a=1", -1)) {
			int mark = one.lastIndexOf('!', one.indexOf('=') < 0 ? one.length() : one.indexOf('='));
			if (mark < 0) {
				continue;
			}
			String[] leader = one.substring(0, mark).split("!", -1);
			long session = -1;
			int index = -1;
			try {
				session = Long.parseLong(leader[leader.length - 2]);
				index = Integer.parseInt(leader[leader.length - 1]);
			} catch (RuntimeException e) {
				// kept with -1 for a leader it cannot read
			}
			Map<String, String> attributes = new LinkedHashMap<String, String>();
			for (String pair : one.substring(mark + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					// a '+' in a value was sent as %2B before the value was encoded
					attributes.put(StandInHttp.decode(pair.substring(0, eq)), StandInHttp.decode(pair.substring(eq + 1)).replace("%2B", "+"));
				}
			}
			ret.add(new StandInServer.AnalyticsEvent(session, index, attributes));
		}
		return ret;
	}

	/**
	 * Undoes one pass that wrote each whole block of len1 + len2 characters with its last len2
	 * characters first; a shorter tail was left as it was.
	 */
	private static String restoreBlocks(String value, int len1, int len2) {
		StringBuilder sb = new StringBuilder();
		int block = len1 + len2;
		int pos = 0;
		for (; pos + block <= value.length(); pos += block) {
			sb.append(value, pos + len2, pos + block).append(value, pos, pos + len2);
		}
		return sb.append(value.substring(pos)).toString();
	}
}
