// Stands in for the app's servers: a shop's detail, comments, error reports (on a shop or a brand), photos by tag,
// recommended dishes, discount finds, and the photos a user uploaded.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Stands in for the app's servers: the paths of a shop's page and of what users add to a shop.
 * Comments, shop_images, favorite_cases and discoveries of data.json are the records; what users
 * post is added to them in memory (with the poster's name), and uploaded pictures are kept and
 * served from /upload/. Posting needs a logged-in user; reports (feedback) don't.
 */
final class Shops {
	private static final String SHOP = "/v1/android/shops/(\\w+)";
	private static final List<byte[]> UPLOADS = new ArrayList<byte[]>();

	private Shops() {
	}

	static void routes() {
		StubServer.route(SHOP + "/detail\\.json", Shops::detail);
		StubServer.route(SHOP + "/comments\\.json", Shops::comments);
		StubServer.route("/v1/android/shop/feedback\\.json", Shops::feedback);
		StubServer.route(SHOP + "/images\\.json", Shops::images);
		StubServer.route(SHOP + "/images/favorite_cases\\.json", Shops::dishes);
		StubServer.route(SHOP + "/discoveries\\.json", Shops::discoveries);
		StubServer.route("/v1/android/users/mine/images\\.json", Shops::mine);
		StubServer.route("/upload/(\\d+)_[bs]\\.jpg", Shops::picture);
	}

	/**
	 * Adds what a shop record carries beside its own fields: its latest comment, its latest
	 * discount find, and how its praise compares with the mean of its category in its district and
	 * in its city (rank_infos).
	 */
	static void extras(JSONObject shop) throws JSONException {
		List<JSONObject> comments = of("comments", shop.getString("id")), finds = of("discoveries", shop.getString("id"));
		shop.put("comments", new JSONArray(comments.subList(0, Math.min(1, comments.size()))));
		shop.put("discoveries", new JSONArray(finds.subList(0, Math.min(1, finds.size()))));
		String category = Data.category(shop.getString("category_code")).getString("name");
		JSONObject city = Data.find("cities", "id", shop.getString("city_id"));
		shop.put("rank_infos", new JSONArray().put(compare(shop, "district_id", Data.district(shop.getInt("district_id")).optString("name"), category))
				.put(compare(shop, "city_id", city == null ? "" : city.getString("name"), category)));
	}

	private static JSONObject compare(JSONObject shop, String field, String area, String category) throws JSONException {
		double sum = 0;
		int n = 0;
		for (JSONObject other : Data.SHOPS) {
			if (other.optString(field).equals(shop.optString(field)) && other.optString("category_code").equals(shop.optString("category_code"))) {
				sum += other.optDouble("praise");
				n++;
			}
		}
		double offset = Math.round((shop.optDouble("praise") - sum / n) * 1000) / 1000.0;
		return new JSONObject().put("area_name", area).put("category_name", category).put("offset", offset);
	}

	private static synchronized Response detail(Request request) throws JSONException {
		JSONObject shop = Data.find("shops", "id", request.match.group(1));
		if (shop == null) {
			return notFound();
		}
		JSONObject out = Data.shop(shop, request.getDouble("latitude"), request.getDouble("longitude"), Data.dealsOf(shop));
		return Response.json(new JSONObject().put("shop", out));
	}

	/** GET: the shop's comments, newest first, by page. POST content: a logged-in user's comment. */
	private static synchronized Response comments(Request request) throws JSONException {
		String shopId = request.match.group(1);
		if (Data.find("shops", "id", shopId) == null) {
			return notFound();
		}
		if (!isPost(request)) {
			return Response.json(page(request, "comments", of("comments", shopId)));
		}
		String user = user(request);
		if (user == null) {
			return status(401, "请先登录");
		}
		if (request.get("content").isEmpty()) {
			return status(422, "评论内容不能为空");
		}
		Data.add("comments", new JSONObject().put("id", "c" + Data.list("comments").size()).put("shop_id", shopId)
				.put("user_name", name(user)).put("create_time", now()).put("content", request.get("content")));
		return status(201, "created");
	}

	/** An error report on a shop, or on the brand of a coupon without a shop: shopid and content. */
	private static synchronized Response feedback(Request request) throws JSONException {
		boolean shop = Data.find("shops", "id", request.get("shopid")) != null;
		if (!shop && Data.find("brands", "id", request.get("shopid")) == null) {
			return status(404, "no such shop or brand");
		}
		if (request.get("content").isEmpty()) {
			return status(422, "内容不能为空");
		}
		Data.add("feedbacks", new JSONObject().put(shop ? "shop_id" : "brand_id", request.get("shopid")).put("content", request.get("content")).put("created_at", now()));
		return status(200, "ok");
	}

	/** GET: the shop's photos with that tag_id (all without one). POST tag_id, description, image. */
	private static synchronized Response images(Request request) throws JSONException {
		String shopId = request.match.group(1);
		if (Data.find("shops", "id", shopId) == null) {
			return notFound();
		}
		if (!isPost(request)) {
			List<JSONObject> images = new ArrayList<JSONObject>();
			for (JSONObject image : of("shop_images", shopId)) {
				if (request.get("tag_id").isEmpty() || request.get("tag_id").equals(image.optString("tag_id"))) {
					images.add(image);
				}
			}
			return Response.json(page(request, "image_urls", images));
		}
		Map<String, Object> form = multipart(request);
		String user = user(request);
		if (user == null) {
			return status(401, "请先登录");
		}
		if (!(form.get("image") instanceof byte[])) {
			return status(422, "没有图片");
		}
		String description = String.valueOf(form.get("description"));
		JSONObject image = upload((byte[]) form.get("image"), user).put("shop_id", shopId).put("tag_id", String.valueOf(form.get("tag_id")))
				.put("description", "hui800_upload_picture".equals(description) ? "" : description);
		Data.add("shop_images", image);
		Data.add("uploads", image);
		return status(201, "created");
	}

	/** GET: the shop's recommended dishes with their pictures. POST name, image: a dish's picture. */
	private static synchronized Response dishes(Request request) throws JSONException {
		String shopId = request.match.group(1);
		List<JSONObject> dishes = new ArrayList<JSONObject>();
		for (JSONObject dish : Data.list("favorite_cases")) {
			if (dish.optString("shop_id").equals(shopId)) {
				dishes.add(dish);
			}
		}
		if (Data.find("shops", "id", shopId) == null) {
			return notFound();
		}
		if (!isPost(request)) {
			return Response.json(new JSONObject().put("favorite_cases", new JSONArray(dishes)));
		}
		Map<String, Object> form = multipart(request);
		String user = user(request);
		if (user == null) {
			return status(401, "请先登录");
		}
		for (JSONObject dish : dishes) {
			if (dish.getString("name").equals(form.get("name")) && form.get("image") instanceof byte[]) {
				JSONObject image = upload((byte[]) form.get("image"), user).put("description", dish.getString("name"));
				Data.add("uploads", image);
				JSONArray pictures = new JSONArray().put(image);
				for (int i = 0; i < dish.getJSONArray("image_urls").length(); i++) {
					pictures.put(dish.getJSONArray("image_urls").get(i));
				}
				dish.put("image_urls", pictures);
				return status(201, "created");
			}
		}
		return status(422, "没有这道菜或没有图片");
	}

	/** GET: the shop's discount finds, newest first, by page. POST label, description, images[]. */
	private static synchronized Response discoveries(Request request) throws JSONException {
		String shopId = request.match.group(1);
		if (Data.find("shops", "id", shopId) == null) {
			return notFound();
		}
		if (!isPost(request)) {
			return Response.json(page(request, "discoveries", of("discoveries", shopId)));
		}
		Map<String, Object> form = multipart(request);
		String user = user(request);
		if (user == null) {
			return status(401, "请先登录");
		}
		String description = String.valueOf(form.get("description")).trim();
		if (description.length() < 5 || description.length() > 80) {
			return status(422, "优惠的详情内容该在5到80个字之间");
		}
		JSONArray pictures = new JSONArray();
		if (form.get("images[]") instanceof byte[]) {
			JSONObject image = upload((byte[]) form.get("images[]"), user).put("shop_id", shopId).put("description", description);
			Data.add("uploads", image);
			pictures.put(new JSONObject().put("s", image.get("s")).put("b", image.get("b")));
		}
		Data.add("discoveries", new JSONObject().put("id", "d" + Data.list("discoveries").size()).put("shop_id", shopId)
				.put("label", String.valueOf(form.get("label"))).put("description", description).put("created_at", now())
				.put("image_urls", pictures).put("user", new JSONObject().put("name", name(user))));
		return status(201, "created");
	}

	/** The logged-in user's uploaded photos (shop photos, dish photos and finds' pictures), newest first. */
	private static synchronized Response mine(Request request) throws JSONException {
		String user = user(request);
		if (user == null) {
			return status(401, "请先登录");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject image : Data.list("uploads")) {
			if (user.equals(image.optString("phone"))) {
				mine.add(0, image);
			}
		}
		return Response.json(page(request, "image_urls", mine));
	}

	private static synchronized Response picture(Request request) {
		int n = Integer.parseInt(request.match.group(1));
		return n < UPLOADS.size() ? new Response(200, "image/jpeg", UPLOADS.get(n)) : notFound();
	}

	/** The logged-in user's phone number, or null. */
	private static String user(Request request) {
		return Accounts.phone(request);
	}

	/** The name others see of a user: the phone number with its middle digits hidden. */
	private static String name(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	/** Keeps an uploaded picture and returns its record: b, s, created_at, user (and the phone). */
	private static JSONObject upload(byte[] picture, String user) throws JSONException {
		UPLOADS.add(picture);
		String url = "http://img.deals.example/upload/" + (UPLOADS.size() - 1);
		return new JSONObject().put("b", url + "_b.jpg").put("s", url + "_s.jpg").put("created_at", now())
				.put("user", new JSONObject().put("name", name(user))).put("phone", user);
	}

	/** The records of that list for the shop, newest first. */
	private static List<JSONObject> of(String key, String shopId) {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject record : Data.list(key)) {
			if (record.optString("shop_id").equals(shopId)) {
				records.add(record);
			}
		}
		records.sort(Comparator.comparing((JSONObject r) -> r.optString(r.has("created_at") ? "created_at" : "create_time")).reversed());
		return records;
	}

	private static JSONObject page(Request request, String key, List<JSONObject> all) throws JSONException {
		int page = Math.max(1, request.getInt("page", 1)), perpage = Math.max(1, request.getInt("perpage", 10));
		int from = Math.min(all.size(), (page - 1) * perpage), to = Math.min(all.size(), from + perpage);
		return new JSONObject().put(key, new JSONArray(all.subList(from, to))).put("total", all.size()).put("page", page)
				.put("perpage", perpage).put("has_next_page", to < all.size());
	}

	private static boolean isPost(Request request) {
		return !request.type.isEmpty();
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static Response status(int status, String message) throws JSONException {
		return Response.json(status, new JSONObject().put("respond", new JSONObject().put("status", status).put("message", message)).toString());
	}

	private static Response notFound() {
		return Response.json(404, "{\"error\":\"not found\"}");
	}

	/** The fields of a multipart/form-data body: text as String, files as byte[]. */
	private static Map<String, Object> multipart(Request request) {
		Map<String, Object> form = new HashMap<String, Object>();
		String type = request.type;
		if (!type.contains("boundary=")) {
			return form;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		// ISO-8859-1 keeps every byte as one char, so parts can be cut as text and turned back.
		String body = new String(request.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split) {
				continue;
			}
			String head = part.substring(0, split);
			byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String field = head.substring(name + 6, head.indexOf('"', name + 6));
			form.put(field, head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
		}
		return form;
	}
}
