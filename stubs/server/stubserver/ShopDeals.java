// Stands in for the app's servers: GET /v1/android/shops/{id}/deals.json.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Stands in for the app's servers: the deals of one shop (those whose shop_ids name it), of the
 * asked discount_type (0 coupons, 1 promotions, 2 group deals, 3 credit-card offers; absent, ""
 * or -1 means all), paged by page and perpage. An unknown shop gets 404.
 */
final class ShopDeals {
	private ShopDeals() {
	}

	static Response answer(Request request) throws JSONException {
		JSONObject shop = Data.find("shops", "id", request.match.group(1));
		if (shop == null) {
			return Response.json(404, "{\"error\":\"no shop " + request.match.group(1) + "\"}");
		}
		int type = request.getInt("discount_type", -1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject deal : Data.dealsOf(shop)) {
			if (type < 0 || deal.optInt("deal_type_mobile") == type) {
				found.add(deal);
			}
		}
		int page = Math.max(1, request.getInt("page", 1)), perpage = Math.max(0, request.getInt("perpage", 10));
		int from = Math.min(found.size(), (page - 1) * perpage), to = Math.min(found.size(), from + perpage);
		return Response.json(new JSONObject().put("deals", new JSONArray(found.subList(from, to))).put("total_deals", found.size())
				.put("page", page).put("perpage", perpage).put("has_next_page", to < found.size()));
	}
}
