// Stand-in of Facebook's servers (a sign-in service, not rebuilt here), for tests and the
// example: it answers the SDK's Graph API requests to graph.facebook.com in-process, from a
// small in-memory graph read from a data file, and answers the login, feed and apprequests
// dialog pages with the redirect that the page would send.
package com.fentalix.standin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Answers HTTPS requests to graph.facebook.com inside the process instead of over the network.
 * install loads a JSON graph and takes over the JVM's https handling. Each request becomes a
 * Connection that buffers its body and, on getResponseCode, decodes gzip, multipart or form fields
 * and any batch, then passes each request to answer. page makes the dialog redirects and fills the
 * tokens and granted permissions that answer checks, so an oauth page has to come before any Graph
 * call with a token.
 */
public class GraphStandIn {

	private static final List<String> FEED_PARTS = Arrays.asList(
			"message", "to", "name", "caption", "description", "picture", "link", "privacy");

	private static boolean installed;
	private static JSONObject me;
	private static JSONArray friends;
	private static final Set<String> tokens = new HashSet<String>();
	private static final Set<String> granted = new LinkedHashSet<String>();
	private static final AtomicInteger nextId = new AtomicInteger(100);

	/** What was posted, by edge: feed, photos, og.likes, scores, apprequests. */
	public static final Map<String, List<JSONObject>> posted = new HashMap<String, List<JSONObject>>();
	/** Each Graph path asked, in order. */
	public static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

	/** Loads the graph from the data file, forgetting what was posted; hooks https once per JVM. */
	public static synchronized void install(String dataFile) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		me = data.getJSONObject("me");
		friends = data.getJSONArray("friends");
		tokens.clear();
		granted.clear();
		posted.clear();
		asked.clear();
		if (!installed) {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return "https".equals(protocol) ? new URLStreamHandler() {
						@Override
						protected URLConnection openConnection(URL url) throws IOException {
							// Any other https host fails here with an IOException, whereas a real
							// https URL would open a network connection.
							if (!"graph.facebook.com".equals(url.getHost())) {
								throw new IOException("no network here: " + url);
							}
							return new Connection(url);
						}
					} : null;
				}
			});
			installed = true;
		}
	}

	/**
	 * The redirect that a dialog page (oauth, feed or apprequests) sends once the person accepts,
	 * or its cancel.
	 */
	public static synchronized String page(String dialogUrl, boolean accept) throws JSONException {
		Uri uri = Uri.parse(dialogUrl);
		if (!accept) {
			return "fbconnect://cancel";
		}
		String dialog = uri.getLastPathSegment();
		if ("oauth".equals(dialog)) {
			String token = "T" + nextId.incrementAndGet();
			tokens.add(token);
			granted.add("public_profile");
			String scope = uri.getQueryParameter("scope");
			if (!TextUtils.isEmpty(scope)) {
				granted.addAll(Arrays.asList(scope.split(",")));
			}
			return "fbconnect://success#access_token=" + token + "&expires_in=5000&granted_scopes=" + TextUtils.join(",", granted);
		}
		JSONObject record = new JSONObject();
		for (String key : "feed".equals(dialog) ? FEED_PARTS : Arrays.asList("message", "suggestions", "link")) {
			record.putOpt(key, uri.getQueryParameter(key));
		}
		return "fbconnect://success?" + ("feed".equals(dialog) ? "post_id=" : "request=") + post(dialog, record);
	}

	private static String post(String edge, JSONObject record) throws JSONException {
		String id = String.valueOf(nextId.incrementAndGet());
		if (!posted.containsKey(edge)) {
			posted.put(edge, new ArrayList<JSONObject>());
		}
		posted.get(edge).add(record.put("id", id));
		return id;
	}

	private static JSONObject error(String message, int code) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message)
				.put("type", "OAuthException").put("code", code));
	}

	private static JSONObject list(List<?> items) throws JSONException {
		return new JSONObject().put("data", new JSONArray(items));
	}

	/** Answers one Graph request; an answer with "error" goes with HTTP 400. */
	static synchronized JSONObject answer(String method, String path, Map<String, String> fields)
			throws JSONException {
		asked.add(method + " " + path);
		String[] parts = path.split("/");
		if (parts.length == 1 && !"me".equals(path) && fields.containsKey("fields")) {
			return new JSONObject(); // the SDK's app settings: none
		}
		if (!tokens.contains(fields.get("access_token"))) {
			return error("Invalid OAuth access token.", 190);
		}
		List<JSONObject> scores = posted.containsKey("scores") ? posted.get("scores") : new ArrayList<JSONObject>();
		if ("GET".equals(method)) {
			if ("me".equals(path)) {
				return me;
			} else if ("me/friends".equals(path)) {
				return new JSONObject().put("data", friends);
			} else if ("me/permissions".equals(path)) {
				List<JSONObject> permissions = new ArrayList<JSONObject>();
				for (String scope : granted) {
					permissions.add(new JSONObject().put("permission", scope).put("status", "granted"));
				}
				return list(permissions);
			} else if (parts.length == 2 && "scores".equals(parts[1])) {
				List<JSONObject> answer = new ArrayList<JSONObject>();
				for (JSONObject score : scores) {
					if (!"me".equals(parts[0]) || score.getJSONObject("user").getString("id").equals(me.getString("id"))) {
						answer.add(new JSONObject(score.toString()));
					}
				}
				return list(answer);
			}
		} else if ("me/feed".equals(path)) {
			JSONObject record = new JSONObject();
			for (String key : FEED_PARTS) {
				record.putOpt(key, fields.get(key));
			}
			return new JSONObject().put("id", post("feed", record));
		} else if ("me/photos".equals(path)) {
			if (TextUtils.isEmpty(fields.get("picture"))) {
				return error("(#324) Requires upload file", 324);
			}
			return new JSONObject().put("id", post("photos", new JSONObject().putOpt("name", fields.get("name"))));
		} else if ("me/og.likes".equals(path)) {
			return new JSONObject().put("id", post("og.likes", new JSONObject().put("object", fields.get("object"))));
		} else if ("me/scores".equals(path)) {
			JSONObject user = new JSONObject().put("id", me.getString("id")).put("name", me.getString("name"));
			for (JSONObject score : new ArrayList<JSONObject>(scores)) {
				if (score.getJSONObject("user").getString("id").equals(me.getString("id"))) {
					scores.remove(score);
				}
			}
			post("scores", new JSONObject().put("user", user).put("score", Integer.parseInt(fields.get("score"))));
			return new JSONObject().put("success", true);
		}
		return error("Unknown path components: /" + path, 2500);
	}

	/** A URL path without its leading slash and API version: /v2.2/me/feed gives me/feed. */
	private static String graphPath(String urlPath) {
		return urlPath.replaceFirst("^/(v\\d+\\.\\d+/?)?", "");
	}

	/** The fields of a query string or form body. */
	private static void readForm(String form, Map<String, String> fields) throws IOException {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** An HttpURLConnection answered by the stand-in, with no network. */
	private static class Connection extends HttpURLConnection {

		private final ByteArrayOutputStream body = new ByteArrayOutputStream();
		private byte[] answer;

		Connection(URL url) {
			super(url);
		}

		@Override
		public void connect() {
			// Unlike a real HttpURLConnection, this opens no socket and only marks the connection
			// as open; the answer is built later, on the first getResponseCode.
			connected = true;
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		@Override
		public OutputStream getOutputStream() {
			// Unlike the JDK's HttpURLConnection, this hands out the buffer even when doOutput is
			// false and leaves a GET as GET instead of turning it into POST, so answer sees the
			// method as the caller set it.
			return body;
		}

		@Override
		public int getResponseCode() throws IOException {
			if (answer == null) {
				try {
					Object json = respond();
					responseCode = json.toString().startsWith("{\"error\"") ? 400 : 200;
					answer = json.toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
			return responseCode;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			// For a 400 answer this returns null, where the JDK's HttpURLConnection throws an
			// IOException; the error body comes only from getErrorStream, which gives null until
			// getResponseCode has run.
			return getResponseCode() == 200 ? new ByteArrayInputStream(answer) : null;
		}

		@Override
		public InputStream getErrorStream() {
			return responseCode == 400 ? new ByteArrayInputStream(answer) : null;
		}

		private Object respond() throws IOException, JSONException {
			Map<String, String> fields = new HashMap<String, String>();
			readForm(getURL().getQuery(), fields);
			byte[] bytes = body.toByteArray();
			if (bytes.length > 0 && "gzip".equals(getRequestProperty("Content-Encoding"))) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
				for (int n; (n = in.read()) >= 0; ) {
					out.write(n);
				}
				bytes = out.toByteArray();
			}
			String text = new String(bytes, StandardCharsets.ISO_8859_1);
			String type = String.valueOf(getRequestProperty("Content-Type"));
			if (type.contains("boundary=")) {
				for (String part : text.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
					Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
					int start = part.indexOf("\r\n\r\n");
					if (name.find() && start >= 0) {
						String value = part.substring(start + 4, part.lastIndexOf("\r\n"));
						fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
					}
				}
			} else {
				readForm(text, fields);
			}
			String path = graphPath(getURL().getPath());
			if (path.isEmpty() && fields.containsKey("batch")) {
				JSONArray batch = new JSONArray(fields.get("batch"));
				JSONArray answers = new JSONArray();
				for (int i = 0; i < batch.length(); i++) {
					Uri relative = Uri.parse("/" + batch.getJSONObject(i).getString("relative_url"));
					Map<String, String> batchFields = new HashMap<String, String>(fields);
					readForm(relative.getEncodedQuery(), batchFields);
					readForm(batch.getJSONObject(i).optString("body", null), batchFields);
					JSONObject one = answer(batch.getJSONObject(i).getString("method"),
							graphPath(relative.getPath()), batchFields);
					answers.put(new JSONObject().put("code", one.has("error") ? 400 : 200).put("body", one.toString()));
				}
				return answers;
			}
			return answer(getRequestMethod(), path, fields);
		}
	}
}
