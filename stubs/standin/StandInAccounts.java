/*
 * Part of the plain stand-in of the app's servers for runs and tests: the account service that
 * fi.caltetra.activity.profile.net.MyProfileSignIn calls. Users live in memory for the run.
 *   POST users {"email","password"}  registers: 200, 409 when the e-mail exists, 422 for an empty value
 *   POST login {"email","password"}  200 for a registered e-mail with its password, 422 otherwise
 *   POST password_reset {"email"}    200 for a registered e-mail, 422 otherwise
 * Replies are JSON, {"error":"text"} when not 200.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class StandInAccounts implements HttpHandler {

	private final Map<String, String> passwords = new HashMap<String, String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// the part after the prefix, whichever way the base and the name were joined
		String op = path.substring(path.indexOf('/', 1)).replaceAll("^/+|/+$", "");
		if (!op.equals("users") && !op.equals("login") && !op.equals("password_reset")) {
			reply(exchange, 404, "Not found");
			return;
		}
		if (!exchange.getRequestMethod().equals("POST")) {
			reply(exchange, 405, "Method not allowed");
			return;
		}
		Map<?, ?> body;
		try {
			body = new Gson().fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
		} catch (JsonSyntaxException e) {
			body = null;
		}
		if (body == null) {
			reply(exchange, 400, "Request body is not a JSON object");
			return;
		}
		String email = body.get("email") instanceof String ? (String) body.get("email") : "";
		String password = body.get("password") instanceof String ? (String) body.get("password") : "";
		synchronized (passwords) {
			if (op.equals("users")) {
				if (email.isEmpty() || password.isEmpty()) {
					reply(exchange, 422, "email and password are required");
				} else if (passwords.containsKey(email)) {
					reply(exchange, 409, "email is already registered");
				} else {
					passwords.put(email, password);
					ok(exchange, email);
				}
			} else if (op.equals("login")) {
				if (!email.isEmpty() && password.equals(passwords.get(email))) {
					ok(exchange, email);
				} else {
					reply(exchange, 422, "invalid email or password");
				}
			} else {
				if (passwords.containsKey(email)) {
					ok(exchange, email);
				} else {
					reply(exchange, 422, "email is not registered");
				}
			}
		}
	}

	private static void ok(HttpExchange exchange, String email) throws IOException {
		StandInHttp.send(exchange, 200, "application/json; charset=utf-8", "{\"email\":" + StandInHttp.quote(email) + "}");
	}

	private static void reply(HttpExchange exchange, int status, String error) throws IOException {
		StandInHttp.send(exchange, status, "application/json; charset=utf-8", "{\"error\":" + StandInHttp.quote(error) + "}");
	}
}
