/*
 * A plain stand-in of the app's servers for runs and tests. The real servers are outside and not
 * reachable here, so one small HTTP server on 127.0.0.1 answers for all of them, each under its own
 * path prefix:
 *   /storage/         the app's static storage (kill-switch file, POI file), files from data/storage
 *   /poi/api/         the POI service (api.php?action=add)
 *   /csa              the analytics collector that com.ixmefen.android.AndroidCSA talks to
 *   /arcgis/token/    the geocoding service's token endpoint
 *   /arcgis/geocode/  the geocoding service (suggest, find, reverseGeocode) on data/gazetteer.csv
 *   /profile/ and /profile-test/  the account service (users, login, password_reset)
 * Every answer is computed from the request and the data; nothing is canned.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

	/** The system properties the app reads its server base URLs from. */
	public static final String[] PROPERTY_NAMES = {
		"KILL_SWITCH_SERVER_URL", "POI_SERVER_URL", "path", "gcServerPath", "server",
		"CELEBRUS_COLLECTION_URL", "SERVER_BASE", "TEST_SERVER_BASE" };

	/** One place the POI service was given. */
	public static class AddedPoi {
		public final String lang;
		public final double lat;
		public final double lng;

		AddedPoi(String lang, double lat, double lng) {
			this.lang = lang;
			this.lat = lat;
			this.lng = lng;
		}

		@Override
		public String toString() {
			return "AddedPoi [lang=" + lang + ", lat=" + lat + ", lng=" + lng + "]";
		}
	}

	/** One analytics event as AndroidCSA queued it: the session and index of its leader, then its attributes. */
	public static class AnalyticsEvent {
		public final long session;
		public final int index;
		public final Map<String, String> attributes;

		AnalyticsEvent(long session, int index, Map<String, String> attributes) {
			this.session = session;
			this.index = index;
			this.attributes = attributes;
		}

		@Override
		public String toString() {
			return "AnalyticsEvent [session=" + session + ", index=" + index + ", attributes=" + attributes + "]";
		}
	}

	private static StandInServer shared = null;

	private final File dataDir;
	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Long> fileTimes = new ConcurrentHashMap<String, Long>();
	private final List<AddedPoi> pois = new ArrayList<AddedPoi>();
	private final StandInCollector collector = new StandInCollector();
	private final StandInGeocoder geocoder;

	private StandInServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		geocoder = new StandInGeocoder(new File(dataDir, "gazetteer.csv"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StandInServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/storage/", this::handleStorage);
		server.createContext("/poi/api/", this::handlePoi);
		server.createContext("/csa/", collector);
		server.createContext("/arcgis/token/", geocoder::handleToken);
		server.createContext("/arcgis/geocode/", geocoder::handleGeocode);
		server.createContext("/profile/", new StandInAccounts());
		server.createContext("/profile-test/", new StandInAccounts());
		server.start();
	}

	/**
	 * Starts on a free port with the data folder named by the system property standin.data, or
	 * stubs/standin/data under the working directory.
	 */
	public static StandInServer start() throws IOException {
		return start(new File(System.getProperty("standin.data", "stubs/standin/data")));
	}

	public static StandInServer start(File dataDir) throws IOException {
		return new StandInServer(dataDir);
	}

	/**
	 * One server for the whole JVM, started on the first call with its system properties set. The
	 * app reads the properties once per class load, so code that loads the app more than once
	 * (tests) keeps its URLs valid by sharing this server.
	 */
	public static synchronized StandInServer shared() throws IOException {
		if (shared == null) {
			shared = start();
			shared.setSystemProperties();
		}
		return shared;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Points every server base URL the app reads at this server. Must run before the app's classes
	 * that hold them are loaded.
	 */
	public void setSystemProperties() {
		String base = baseUrl();
		System.setProperty("KILL_SWITCH_SERVER_URL", base + "/storage/");
		System.setProperty("path", base + "/storage/poidata/");
		System.setProperty("POI_SERVER_URL", base + "/poi/api/");
		System.setProperty("CELEBRUS_COLLECTION_URL", base + "/csa");
		System.setProperty("server", base + "/arcgis/token/");
		System.setProperty("gcServerPath", base + "/arcgis/geocode/");
		System.setProperty("SERVER_BASE", base + "/profile/");
		System.setProperty("TEST_SERVER_BASE", base + "/profile-test/");
	}

	/**
	 * Serves text in place of the storage file at path (relative to data/storage, e.g.
	 * "app_switch/app_switch.json"), modified now.
	 */
	public void putFile(String path, String text) {
		files.put(path, text.getBytes(StandardCharsets.UTF_8));
		fileTimes.put(path, System.currentTimeMillis());
	}

	/** Serves the storage files from the data folder again. */
	public void clearFiles() {
		files.clear();
		fileTimes.clear();
	}

	/** The places the POI service has recorded, in the order they arrived. */
	public List<AddedPoi> addedPois() {
		synchronized (pois) {
			return new ArrayList<AddedPoi>(pois);
		}
	}

	/** The geocoding service forgets the tokens it handed out, as when they expire. */
	public void expireTokens() {
		geocoder.expireTokens();
	}

	/** The analytics events that arrived, in the order they arrived. */
	public List<AnalyticsEvent> analyticsEvents() {
		return collector.events();
	}

	/**
	 * A name ending in .gz that exists only without .gz is served from that file uncompressed,
	 * since the app reads the body as text.
	 */
	private void handleStorage(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/storage/".length());
		String method = exchange.getRequestMethod();
		if (!method.equals("GET") && !method.equals("HEAD")) {
			StandInHttp.send(exchange, 405, "text/plain", "Method not allowed");
			return;
		}
		String name = path;
		byte[] body = readStorage(name);
		if (body == null && path.endsWith(".gz")) {
			name = path.substring(0, path.length() - 3);
			body = readStorage(name);
		}
		if (body == null) {
			StandInHttp.send(exchange, 404, "text/plain", "Not found: " + path);
			return;
		}
		Long time = fileTimes.get(name);
		long modified = time != null ? time : new File(new File(dataDir, "storage"), name).lastModified();
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(modified)));
		String type = name.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
		StandInHttp.send(exchange, 200, type, body);
	}

	private byte[] readStorage(String name) throws IOException {
		byte[] body = files.get(name);
		if (body == null) {
			File root = new File(dataDir, "storage").getCanonicalFile();
			File file = new File(root, name).getCanonicalFile();
			if (file.toPath().startsWith(root.toPath()) && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		return body;
	}

	/**
	 * POST api.php?action=add&lang&lat&lng records the place; added is false for a place at the
	 * same coordinates that it already has.
	 */
	private void handlePoi(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/poi/api/".length());
		Map<String, String> query = StandInHttp.query(exchange);
		if (!path.equals("api.php")) {
			StandInHttp.send(exchange, 404, "application/json", "{\"ok\":false,\"added\":false}");
			return;
		}
		if (!exchange.getRequestMethod().equals("POST")) {
			StandInHttp.send(exchange, 405, "application/json", "{\"ok\":false,\"added\":false}");
			return;
		}
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(query.get("lat"));
			lng = Double.parseDouble(query.get("lng"));
		} catch (RuntimeException e) {
			lat = Double.NaN;
			lng = Double.NaN;
		}
		if (!"add".equals(query.get("action")) || Double.isNaN(lat) || Double.isNaN(lng)) {
			StandInHttp.send(exchange, 400, "application/json", "{\"ok\":false,\"added\":false}");
			return;
		}
		boolean added = true;
		synchronized (pois) {
			for (AddedPoi p : pois) {
				if (p.lat == lat && p.lng == lng) {
					added = false;
				}
			}
			if (added) {
				pois.add(new AddedPoi(query.get("lang"), lat, lng));
			}
		}
		StandInHttp.send(exchange, 200, "application/json", "{\"ok\":true,\"added\":" + added + "}");
	}
}
