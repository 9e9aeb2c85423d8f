// Stands in for the app's servers: GET /api/checkconfig.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Stands in for the app's servers: the start-up config that models/BannerAndConfig reads. soft is
 * the newest version, for the framework's update check (version_code, version_name, description
 * with literal \n, must_update, url of the APK); promotion holds the deals the config names.
 */
final class CheckConfig {
	private CheckConfig() {
	}

	static Response answer(Request request) throws JSONException {
		JSONObject config = Data.ROOT.getJSONObject("config");
		JSONArray ids = config.getJSONArray("promotion_deal_ids");
		JSONArray promotions = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			promotions.put(Data.find("deals", "id", ids.getString(i)));
		}
		return Response.json(new JSONObject().put("soft", config.getJSONObject("soft"))
				.put("banner", config.getJSONArray("banner")).put("centerbanner", config.getJSONArray("centerbanner"))
				.put("promotion", promotions).put("recommend", config.getBoolean("recommend")));
	}
}
