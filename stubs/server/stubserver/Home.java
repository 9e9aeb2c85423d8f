// Stands in for the app's servers: GET /media/recommend/<list>/<platform>.json and POST /user/feedback.
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Stands in for the app's servers: what the settings screens call. The recommended apps are those
 * of data.json for the platform the path names. Feedback is taken (status 0) when it has a content
 * and a contact and its key is the MD5 of the key prefix followed by platform, product, version,
 * contact, content and extinfo, and kept in memory (data's user_feedbacks); otherwise the status is 1.
 */
final class Home {
	private Home() {
	}

	static void routes() {
		StubServer.route("/media/recommend/[\\w-]+/(\\w+)\\.json", Home::apps);
		StubServer.route("/user/feedback", Home::feedback);
	}

	private static Response apps(Request request) {
		JSONArray apps = new JSONArray();
		for (JSONObject app : Data.list("apps")) {
			if (app.optString("platform").equals(request.match.group(1))) {
				apps.put(app);
			}
		}
		return Response.json(apps);
	}

	private static Response feedback(Request request) throws Exception {
		String signed = "YOUR_FEEDBACK_KEY_PREFIX_" + request.get("platform") + request.get("product") + request.get("version")
				+ request.get("contact") + request.get("content") + request.get("extinfo");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
		boolean ok = !request.get("content").isEmpty() && !request.get("contact").isEmpty()
				&& String.format("%032x", new BigInteger(1, md5)).equals(request.get("key"));
		if (ok) {
			Data.add("user_feedbacks", new JSONObject().put("contact", request.get("contact")).put("content", request.get("content")));
		}
		return Response.json(new JSONObject().put("status", ok ? 0 : 1));
	}
}
