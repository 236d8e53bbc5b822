/*
 * Part of the plain stand-in of the app's servers for runs and tests: replies, query strings and a
 * small JSON reader and writer, so the stand-in needs only the JDK.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StandInHttp {

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = exchange.getRequestMethod().equals("HEAD");
		if (head || body.length == 0) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** The first value of each query parameter, decoded. */
	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq));
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
				if (!ret.containsKey(name)) {
					ret.put(name, value);
				}
			}
		}
		return ret;
	}

	/** URL-decodes s; text that is not valid percent-encoding is kept as it is. */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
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

	/**
	 * Reads one JSON value: objects become maps, arrays lists, numbers doubles. Throws
	 * IllegalArgumentException for text that is not JSON.
	 */
	static Object parseJson(String text) {
		JsonReader r = new JsonReader(text);
		Object value = r.value();
		r.skipSpace();
		if (r.pos != text.length()) {
			throw r.error();
		}
		return value;
	}

	private static class JsonReader {
		final String s;
		int pos = 0;

		JsonReader(String s) {
			this.s = s;
		}

		IllegalArgumentException error() {
			return new IllegalArgumentException("Invalid JSON at " + pos);
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		char next() {
			skipSpace();
			if (pos >= s.length()) {
				throw error();
			}
			return s.charAt(pos);
		}

		void expect(char c) {
			if (next() != c) {
				throw error();
			}
			pos++;
		}

		Object value() {
			char c = next();
			if (c == '{') {
				pos++;
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				if (next() == '}') {
					pos++;
					return map;
				}
				do {
					String name = string();
					expect(':');
					map.put(name, value());
				} while (more('}'));
				return map;
			} else if (c == '[') {
				pos++;
				List<Object> list = new ArrayList<Object>();
				if (next() == ']') {
					pos++;
					return list;
				}
				do {
					list.add(value());
				} while (more(']'));
				return list;
			} else if (c == '"') {
				return string();
			} else if (s.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			} else if (s.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			} else if (s.startsWith("null", pos)) {
				pos += 4;
				return null;
			} else {
				int start = pos;
				while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
					pos++;
				}
				try {
					return Double.valueOf(s.substring(start, pos));
				} catch (NumberFormatException e) {
					throw error();
				}
			}
		}

		/** After a member: true for ',', false for the closing bracket. */
		boolean more(char close) {
			char c = next();
			pos++;
			if (c == ',') {
				return true;
			}
			if (c == close) {
				return false;
			}
			throw error();
		}

		String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= s.length()) {
					throw error();
				}
				char c = s.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= s.length()) {
					throw error();
				}
				char e = s.charAt(pos++);
				switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					if (pos + 4 > s.length()) {
						throw error();
					}
					try {
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
					} catch (NumberFormatException ex) {
						throw error();
					}
					pos += 4;
					break;
				default: sb.append(e);
				}
			}
		}
	}
}
