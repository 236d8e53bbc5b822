/*
 * Part of the plain stand-in of the app's servers for runs and tests: the geocoding service
 * (fi.caltetra.arcgis.ArcGisAuthenticate, ArcGisTools). The token endpoint hands a token to any
 * client; suggest, find and reverseGeocode answer from a small gazetteer of streets
 * (data/gazetteer.csv: name,city,city_sv,lat,lon). Errors come, as from the public service, as
 * HTTP 200 with an {"error":{...}} body, which is what the app reads.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class StandInGeocoder {

	/** reverseGeocode finds no address farther than this from the nearest street point. */
	private static final double NEAR_METERS = 1000;
	/** The public service's default number of suggestions. */
	private static final int MAX_SUGGESTIONS = 5;
	private static final String WGS84 = "{\"wkid\":4326,\"latestWkid\":4326}";

	private static class Row {
		String name;
		String city;
		String citySv;
		double lat;
		double lon;
		String magicKey;

		String label() {
			return name + ", " + city;
		}
	}

	private final List<Row> rows = new ArrayList<Row>();
	private final Set<String> tokens = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();

	StandInGeocoder(File csv) throws IOException {
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		// the first line names the columns
		for (int i = 1; i < lines.size(); i++) {
			String[] f = lines.get(i).split(",", -1);
			if (f.length < 5) {
				continue;
			}
			Row r = new Row();
			r.name = f[0].trim();
			r.city = f[1].trim();
			r.citySv = f[2].trim();
			r.lat = Double.parseDouble(f[3].trim());
			r.lon = Double.parseDouble(f[4].trim());
			r.magicKey = "gz" + rows.size();
			rows.add(r);
		}
	}

	/** Any client gets a new token, valid for the run. */
	void handleToken(HttpExchange exchange) throws IOException {
		String token = String.format("%032x", new java.math.BigInteger(128, random));
		synchronized (tokens) {
			tokens.add(token);
		}
		StandInHttp.send(exchange, 200, "application/json",
				"{\"access_token\":" + StandInHttp.quote(token) + ",\"expires_in\":7200}");
	}

	void expireTokens() {
		synchronized (tokens) {
			tokens.clear();
		}
	}

	void handleGeocode(HttpExchange exchange) throws IOException {
		String op = exchange.getRequestURI().getPath().substring("/arcgis/geocode/".length());
		Map<String, String> q = StandInHttp.query(exchange);
		String token = q.get("token");
		boolean known;
		synchronized (tokens) {
			known = tokens.contains(token);
		}
		String body;
		if (token != null && !known) {
			body = error(498, "Invalid token.", "[]");
		} else if (op.equals("suggest")) {
			body = suggest(q);
		} else if (op.equals("find")) {
			body = find(q);
		} else if (op.equals("reverseGeocode")) {
			body = reverse(q);
		} else {
			StandInHttp.send(exchange, 404, "text/plain", "Not found: " + op);
			return;
		}
		StandInHttp.send(exchange, 200, "application/json; charset=utf-8", body);
	}

	private static String error(int code, String message, String details) {
		return "{\"error\":{\"code\":" + code + ",\"message\":" + StandInHttp.quote(message)
				+ ",\"details\":" + details + "}}";
	}

	/** Parses the x,y (longitude,latitude) of a location parameter, or null. */
	private static double[] location(String value) {
		if (value == null) {
			return null;
		}
		String[] xy = value.split(",");
		try {
			return new double[] { Double.parseDouble(xy[1]), Double.parseDouble(xy[0]) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double round(double degrees) {
		return Math.round(degrees * 1e6) / 1e6;
	}

	private static double meters(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Every word of the text (house numbers aside) must begin a word of the row's street or city
	 * names, case ignored.
	 */
	private List<Row> match(String text) {
		List<Row> ret = new ArrayList<Row>();
		String[] words = text == null ? new String[0] : text.toLowerCase(Locale.ROOT).split("[\\s,]+");
		boolean any = false;
		for (String w : words) {
			if (!w.isEmpty() && !w.matches("\\d+\\w?")) {
				any = true;
			}
		}
		if (!any) {
			return ret;
		}
		for (Row r : rows) {
			String[] own = (r.name + " " + r.city + " " + r.citySv).toLowerCase(Locale.ROOT).split("[\\s,-]+");
			boolean all = true;
			for (String w : words) {
				if (w.isEmpty() || w.matches("\\d+\\w?")) {
					continue;
				}
				boolean found = false;
				for (String o : own) {
					if (o.startsWith(w)) {
						found = true;
					}
				}
				all &= found;
			}
			if (all) {
				ret.add(r);
			}
		}
		return ret;
	}

	/** Matches of text within distance meters of location, nearest first. */
	private String suggest(Map<String, String> q) {
		List<Row> found = match(q.get("text"));
		final double[] at = location(q.get("location"));
		if (at != null) {
			double max = Double.MAX_VALUE;
			try {
				max = Double.parseDouble(q.get("distance"));
			} catch (RuntimeException e) {
				// no distance given: no limit
			}
			List<Row> near = new ArrayList<Row>();
			for (Row r : found) {
				if (meters(at[0], at[1], r.lat, r.lon) <= max) {
					near.add(r);
				}
			}
			found = near;
			Collections.sort(found, Comparator.comparingDouble(r -> meters(at[0], at[1], r.lat, r.lon)));
		}
		StringBuilder sb = new StringBuilder("{\"suggestions\":[");
		for (int i = 0; i < found.size() && i < MAX_SUGGESTIONS; i++) {
			Row r = found.get(i);
			if (i > 0) {
				sb.append(',');
			}
			sb.append("{\"text\":").append(StandInHttp.quote(r.label()))
				.append(",\"magicKey\":").append(StandInHttp.quote(r.magicKey))
				.append(",\"isCollection\":false}");
		}
		return sb.append("]}").toString();
	}

	/** The row of the magicKey, or without one the rows matching text. */
	private String find(Map<String, String> q) {
		List<Row> found = new ArrayList<Row>();
		String key = q.get("magicKey");
		if (key != null) {
			for (Row r : rows) {
				if (r.magicKey.equals(key)) {
					found.add(r);
				}
			}
		} else {
			found = match(q.get("text"));
		}
		StringBuilder sb = new StringBuilder("{\"spatialReference\":" + WGS84 + ",\"locations\":[");
		for (int i = 0; i < found.size(); i++) {
			Row r = found.get(i);
			if (i > 0) {
				sb.append(',');
			}
			sb.append("{\"name\":").append(StandInHttp.quote(r.label()))
				.append(",\"extent\":{\"xmin\":").append(round(r.lon - 0.005)).append(",\"ymin\":").append(round(r.lat - 0.005))
				.append(",\"xmax\":").append(round(r.lon + 0.005)).append(",\"ymax\":").append(round(r.lat + 0.005)).append('}')
				.append(",\"feature\":{\"geometry\":{\"x\":").append(r.lon).append(",\"y\":").append(r.lat)
				.append("},\"attributes\":{\"Score\":100,\"Addr_Type\":\"StreetName\"}}}");
		}
		return sb.append("]}").toString();
	}

	/** The nearest row's street and city (the Swedish city name for langCode=SV where known). */
	private String reverse(Map<String, String> q) {
		double[] at = location(q.get("location"));
		Row nearest = null;
		double best = Double.MAX_VALUE;
		if (at != null) {
			for (Row r : rows) {
				double d = meters(at[0], at[1], r.lat, r.lon);
				if (d < best) {
					best = d;
					nearest = r;
				}
			}
		}
		if (nearest == null || best > NEAR_METERS) {
			return error(400, "Cannot perform query. Invalid query parameters.",
					"[\"Unable to find address for the specified location.\"]");
		}
		String city = nearest.city;
		if ("SV".equalsIgnoreCase(q.get("langCode")) && !nearest.citySv.isEmpty()) {
			city = nearest.citySv;
		}
		String match = nearest.name + ", " + city;
		return "{\"address\":{\"Match_addr\":" + StandInHttp.quote(match)
				+ ",\"Address\":" + StandInHttp.quote(nearest.name)
				+ ",\"City\":" + StandInHttp.quote(city) + "}"
				+ ",\"location\":{\"x\":" + nearest.lon + ",\"y\":" + nearest.lat
				+ ",\"spatialReference\":" + WGS84 + "}}";
	}
}
