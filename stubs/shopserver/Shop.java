// Stands in for the shop's server, which can't be had: it answers each op that RequestManager sends,
// from the catalogue in stubs/shopserver/shop.json and the users, addresses, favourites, likes,
// coupons, orders, comments and questions that it keeps while it runs.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.norrilor.lib.base.system.DESCoder;
import com.norrilor.lib.base.system.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Shop {
	private static final String DATA_FILE = "stubs/shopserver/shop.json";
	private static final int CODE_OK = 0;
	private static final int CODE_NO_DATA = -1;
	private static final int CODE_ERROR = 1;
	/** Product keys the server keeps to itself. */
	private static final String[] SERVER_KEYS = { "cid", "bid", "stock", "hit", "added" };
	/** The three area lists of the data file, each served as the file of the same name + ".txt". */
	private static final String[] AREA_LISTS = { "provinces", "cities", "areas" };
	private static final String STATUS_OPEN = "Awaiting confirmation";
	private static final String STATUS_PAID = "Paid, being prepared";
	private static final String STATUS_CANCELLED = "Cancelled";

	private final String mFileUrl;
	private final JsonObject mData;
	private final Map<String, JsonObject> mProducts = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> mCategories = new HashMap<String, JsonObject>();
	private final Map<String, String> mParents = new HashMap<String, String>();
	private final Map<String, String> mAreaNames = new HashMap<String, String>();
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private final Set<String> mActivatedKeys = new HashSet<String>();
	private final List<JsonObject> mComments = new ArrayList<JsonObject>();
	private final List<JsonObject> mAsks = new ArrayList<JsonObject>();
	private final List<Map<String, String>> mFeedbacks = new ArrayList<Map<String, String>>();
	private final Map<String, Map<String, String>> mDevices = new HashMap<String, Map<String, String>>();
	private String mAreaTime;
	private int mNextId = 20001;

	private static class User {
		JsonObject info;
		List<JsonObject> addresses = new ArrayList<JsonObject>();
		List<JsonObject> coupons = new ArrayList<JsonObject>();
		List<JsonObject> orders = new ArrayList<JsonObject>();
		List<String> favourites = new ArrayList<String>();
		List<String> likes = new ArrayList<String>();
	}

	/** A request the shop turns down; its message goes to the app. */
	private static class Refusal extends RuntimeException {
		Refusal(String msg) {
			super(msg);
		}
	}

	/**
	 * Loads the data file and adds the area files and a detail and a feature page per product to
	 * files.
	 */
	Shop(String fileUrl, Map<String, byte[]> files) throws IOException {
		mFileUrl = fileUrl;
		Reader in = new InputStreamReader(new FileInputStream(DATA_FILE), "UTF-8");
		try {
			mData = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		mAreaTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new File(DATA_FILE).lastModified()));
		for (String list : AREA_LISTS) {
			for (JsonElement e : mData.getAsJsonArray(list)) {
				mAreaNames.put(text(e.getAsJsonObject(), "id"), text(e.getAsJsonObject(), "name"));
			}
			files.put(list + ".txt", mData.get(list).toString().getBytes("UTF-8"));
		}
		indexCategories(mData.getAsJsonArray("categories"), null);
		for (JsonElement e : mData.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject();
			mProducts.put(text(p, "goodsid"), p);
			String page = "<html><body><h2>" + text(p, "name") + "</h2><p>" + text(p, "feature") + "</p><img src=\""
					+ p.getAsJsonArray("picUrlsEnlarge").get(0).getAsString() + "\" width=\"100%\"/></body></html>";
			files.put("detail" + text(p, "goodsid") + ".html", page.getBytes("UTF-8"));
			page = "<html><body><p>" + text(p, "feature") + "</p></body></html>";
			files.put("feature" + text(p, "goodsid") + ".html", page.getBytes("UTF-8"));
		}
		for (JsonElement e : mData.getAsJsonArray("users")) {
			User u = new User();
			u.info = e.getAsJsonObject().deepCopy();
			for (JsonElement key : u.info.getAsJsonArray("coupons")) {
				activate(u, key.getAsString());
			}
			u.info.remove("coupons");
			mUsers.put(text(u.info, "uid"), u);
		}
		for (JsonElement e : mData.getAsJsonArray("comments")) {
			mComments.add(e.getAsJsonObject());
		}
		for (JsonElement e : mData.getAsJsonArray("asks")) {
			mAsks.add(e.getAsJsonObject());
		}
	}

	private void indexCategories(JsonArray categories, String parent) {
		for (JsonElement e : categories) {
			JsonObject c = e.getAsJsonObject();
			mCategories.put(text(c, "id"), c);
			mParents.put(text(c, "id"), parent);
			indexCategories(c.getAsJsonArray("child"), text(c, "id"));
		}
	}

	/**
	 * One request: op and its form fields; "params" holds the DES text of a JSON object.
	 */
	synchronized JsonObject handle(Map<String, String> form) {
		String op = form.get("op");
		try {
			JsonObject p = null;
			if (form.containsKey("params")) {
				String json = DESCoder.decrypt(form.get("params"));
				if (json == null) {
					throw new Refusal("The request can't be read");
				}
				p = JsonParser.parseString(json).getAsJsonObject();
			}
			if ("policy_advlist".equals(op)) {
				return advList(form.get("typ"));
			} else if ("goods_classlist".equals(op)) {
				return categoryList(form.get("pid"));
			} else if ("goods_brandlist".equals(op)) {
				return brandList(form.get("cid"));
			} else if ("goods_sharelist".equals(op)) {
				return shareList(form);
			} else if ("goods_list".equals(op)) {
				return productList(form);
			} else if ("goods_detail".equals(op)) {
				JsonObject product = findProduct(form.get("goodsid"));
				product.addProperty("hit", product.get("hit").getAsInt() + 1);
				// The lists show feature as a short intro; the product page loads it as a page.
				JsonObject detail = product(product);
				detail.addProperty("feature", url("feature" + text(product, "goodsid") + ".html"));
				return ok(detail);
			} else if ("goods_commentlist".equals(op)) {
				return postList(mComments, form);
			} else if ("member_pubcomment".equals(op)) {
				return publishComment(form);
			} else if ("member_reg".equals(op)) {
				return signUp(p);
			} else if ("member_tvreg".equals(op)) {
				return findTvUser(p);
			} else if ("member_login".equals(op)) {
				User u = findUser(text(p, "userName"));
				if (u == null || !text(u.info, "pwd").equals(text(p, "pwd"))) {
					throw new Refusal("Wrong user name or password");
				}
				return secret(login(u).toString());
			} else if ("member_logout".equals(op)) {
				User u = certified(form, "op=member_logout&uid=" + form.get("uid"));
				u.info.remove("dynamicKey");
				return done("You are logged out");
			} else if ("member_detail".equals(op)) {
				return secret(userInfo(certified(form, "op=member_detail&uid=" + form.get("uid"))).toString());
			} else if ("member_update".equals(op)) {
				User u = user(p);
				for (String key : new String[] { "realName", "tel", "email", "credentialsType", "credentialsNo" }) {
					if (text(p, key) != null) {
						u.info.add(key, p.get(key));
					}
				}
				return done("Your details are saved");
			} else if ("member_favoritylist".equals(op)) {
				return favourites(p);
			} else if ("member_orderlist".equals(op)) {
				List<JsonObject> orders = page(user(p).orders, text(p, "pageno"), text(p, "pagesize"));
				return orders.isEmpty() ? noData("No orders") : secret(array(orders).toString());
			} else if ("member_createorder".equals(op)) {
				return createOrder(p);
			} else if ("member_getorder".equals(op)) {
				return secret(payInfo(openOrder(user(p), text(p, "orderid"))));
			} else if ("member_checkorder".equals(op)) {
				return checkOrder(p);
			} else if ("member_updateorder".equals(op)) {
				return cancelOrder(p);
			} else if ("member_addrlist".equals(op)) {
				return addresses(p);
			} else if ("member_updateaddr".equals(op)) {
				return updateAddress(p);
			} else if ("normal_area".equals(op)) {
				JsonObject area = new JsonObject();
				area.addProperty("provinceurl", url("provinces.txt"));
				area.addProperty("cityurl", url("cities.txt"));
				area.addProperty("areaurl", url("areas.txt"));
				area.addProperty("provicefmtime", mAreaTime);
				area.addProperty("cityfmtime", mAreaTime);
				area.addProperty("areafmtime", mAreaTime);
				return ok(area);
			} else if ("goods_tvOnlineList".equals(op)) {
				return programmes(null);
			} else if ("goods_tvlist".equals(op)) {
				String date = form.get("date");
				return programmes("0".equals(date) ? day(0, "yyyy-MM-dd") : String.valueOf(date));
			} else if ("member_couponslist".equals(op)) {
				return coupons(p);
			} else if ("member_pubconsult".equals(op)) {
				return publishAsk(form);
			} else if ("goods_consultlist".equals(op)) {
				return postList(mAsks, form);
			} else if ("goods_price".equals(op)) {
				return prices(p);
			} else if ("goods_likenum".equals(op)) {
				User u = user(form.get("uid"));
				JsonObject product = findProduct(form.get("goodsid"));
				String id = text(product, "goodsid");
				if (u.likes.contains(id)) {
					throw new Refusal("You already like " + text(product, "name"));
				}
				u.likes.add(0, id);
				product.addProperty("likeNum", product.get("likeNum").getAsInt() + 1);
				return ok(product(product));
			} else if ("cart_sum".equals(op)) {
				JsonObject cart = JsonParser.parseString(form.get("cart")).getAsJsonObject();
				JsonObject sum = sum(user(cart), cart.getAsJsonArray("items"));
				sum.remove("goods");
				return ok(sum);
			} else if ("policy_clientinfo".equals(op)) {
				mDevices.put(form.get("imei"), form);
				return done("Device registered");
			} else if ("policy_appupdate".equals(op)) {
				JsonObject update = mData.getAsJsonObject("update").deepCopy();
				update.addProperty("appurl", url(text(update, "appurl")));
				return ok(update);
			} else if ("policy_feedback".equals(op)) {
				if (isEmpty(form.get("content"))) {
					throw new Refusal("Please write your feedback");
				}
				mFeedbacks.add(form);
				return done("Thank you for your feedback");
			}
			throw new Refusal("Unknown op: " + op);
		} catch (Refusal e) {
			return reply(CODE_ERROR, null, e.getMessage());
		} catch (RuntimeException e) {
			return reply(CODE_ERROR, null, "Bad request for " + op + ": " + e);
		}
	}

	private JsonObject advList(String typ) {
		JsonArray advs = new JsonArray();
		for (JsonElement e : mData.getAsJsonArray("advs")) {
			JsonObject adv = e.getAsJsonObject().deepCopy();
			if (adv.remove("typ").getAsString().equals(typ)) {
				adv.addProperty("advUrl", url(text(adv, "advUrl")));
				advs.add(adv);
			}
		}
		return list(advs, "No adverts");
	}

	/**
	 * The top categories with their sub-categories, or the sub-categories of pid.
	 */
	private JsonObject categoryList(String pid) {
		if (pid == null) {
			return list(mData.getAsJsonArray("categories"), "No categories");
		}
		JsonObject category = mCategories.get(pid);
		return list(category == null ? new JsonArray() : category.getAsJsonArray("child"), "No sub-categories");
	}

	/**
	 * The brands that have products in the category.
	 */
	private JsonObject brandList(String cid) {
		Set<String> bids = new HashSet<String>();
		for (JsonObject p : mProducts.values()) {
			if (inCategory(p, cid)) {
				bids.add(text(p, "bid"));
			}
		}
		JsonArray brands = new JsonArray();
		for (JsonElement e : mData.getAsJsonArray("brands")) {
			if (bids.contains(text(e.getAsJsonObject(), "id"))) {
				brands.add(e);
			}
		}
		return list(brands, "No brands");
	}

	/**
	 * hot: best sellers first; discovery: newest first; like_up: what the user liked, last first.
	 */
	private JsonObject shareList(Map<String, String> form) {
		String typ = form.get("typ");
		List<JsonObject> products = new ArrayList<JsonObject>(mProducts.values());
		if ("hot".equals(typ)) {
			sort(products, "saleNum", true);
		} else if ("discovery".equals(typ)) {
			sort(products, "added", true);
		} else if ("like_up".equals(typ)) {
			products.clear();
			for (String id : user(form.get("uid")).likes) {
				products.add(mProducts.get(id));
			}
		} else {
			throw new Refusal("Unknown list: " + typ);
		}
		return list(products(page(products, form.get("pageno"), form.get("pagesize"))), "No products");
	}

	/**
	 * Filters by category (cid1, cid2, cid3), brand (bid) and words in the name (key), sorts by
	 * sortby (hit, price or salenum) and sortyp (asc or desc) and gives page pageno.
	 */
	private JsonObject productList(Map<String, String> form) {
		String bid = form.get("bid");
		String key = form.get("key") == null ? "" : form.get("key").trim().toLowerCase();
		List<JsonObject> products = new ArrayList<JsonObject>();
		for (JsonObject p : mProducts.values()) {
			if (inCategory(p, form.get("cid1")) && inCategory(p, form.get("cid2")) && inCategory(p, form.get("cid3"))
					&& (isEmpty(bid) || bid.equals(text(p, "bid"))) && text(p, "name").toLowerCase().contains(key)) {
				products.add(p);
			}
		}
		String sortby = form.get("sortby");
		String field = "price".equals(sortby) ? "priceNorrilor" : "salenum".equals(sortby) ? "saleNum"
				: "hit".equals(sortby) ? "hit" : null;
		if (field != null) {
			sort(products, field, !"asc".equals(form.get("sortyp")));
		}
		return list(products(page(products, form.get("pageno"), form.get("pagesize"))), "No products found");
	}

	/**
	 * The comments or questions on one product, newest first.
	 */
	private JsonObject postList(List<JsonObject> posts, Map<String, String> form) {
		String goodsid = text(findProduct(form.get("goodsid")), "goodsid");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject post : posts) {
			if (text(post, "goodsid").equals(goodsid)) {
				found.add(post);
			}
		}
		JsonArray out = new JsonArray();
		for (JsonObject post : page(found, form.get("pageno"), form.get("pagesize"))) {
			JsonObject o = post.deepCopy();
			o.remove("goodsid");
			out.add(o);
		}
		return list(out, "Nothing yet");
	}

	/**
	 * A comment on a product of one of the user's orders, once per order line.
	 */
	private JsonObject publishComment(Map<String, String> form) {
		User u = certified(form, "op=member_pubcomment&goodsid=" + form.get("goodsid") + "&uid=" + form.get("uid")
				+ "&oid=" + form.get("oid") + "&star=" + form.get("star") + "&title=&content=" + form.get("content")
				+ "&imei=" + form.get("imei"));
		String goodsid = text(findProduct(form.get("goodsid")), "goodsid");
		if (isEmpty(form.get("content"))) {
			throw new Refusal("Please write your appraisal");
		}
		JsonObject order = findOrder(u, form.get("oid"));
		JsonObject line = null;
		for (JsonElement e : order.getAsJsonArray("goods")) {
			if (baseId(text(e.getAsJsonObject(), "goodsid")).equals(goodsid)) {
				line = e.getAsJsonObject();
			}
		}
		if (line == null || order.get("status").getAsInt() == -1) {
			throw new Refusal("Only goods you ordered can be appraised");
		}
		if (line.get("commented").getAsInt() == 1) {
			throw new Refusal("You have appraised this already");
		}
		line.addProperty("commented", 1);
		JsonObject comment = new JsonObject();
		comment.addProperty("goodsid", goodsid);
		comment.addProperty("userName", text(u.info, "userName"));
		comment.addProperty("detail", form.get("content"));
		comment.addProperty("date", day(0, "yyyy-MM-dd"));
		mComments.add(0, comment);
		return done("Thank you for your appraisal");
	}

	private JsonObject publishAsk(Map<String, String> form) {
		String goodsid = text(findProduct(form.get("goodsid")), "goodsid");
		if (isEmpty(form.get("name")) || isEmpty(form.get("content"))) {
			throw new Refusal("Please give your name and your question");
		}
		JsonObject ask = new JsonObject();
		ask.addProperty("goodsid", goodsid);
		ask.addProperty("ppt", form.get("name"));
		ask.addProperty("time", day(0, "yyyy-MM-dd HH:mm"));
		ask.addProperty("content", form.get("content"));
		mAsks.add(0, ask);
		return done("Your question is sent; the answer will show here");
	}

	/**
	 * Sign-up with a name, a password, an optional recommending user and, for a TV customer, the
	 * tvuid that member_tvreg found. The new user, with no name, phone, e-mail or ID number yet
	 * unless the TV customer's, is logged in.
	 */
	private JsonObject signUp(JsonObject p) {
		String name = text(p, "userName") == null ? "" : text(p, "userName").trim();
		if (name.length() == 0 || isEmpty(text(p, "pwd"))) {
			throw new Refusal("Please give a user name and a password");
		}
		if (findUser(name) != null) {
			throw new Refusal("The user name " + name + " is taken");
		}
		String recommend = text(p, "recommend");
		if (!isEmpty(recommend) && findUser(recommend) == null) {
			throw new Refusal("There is no user " + recommend + " to recommend you");
		}
		JsonObject tv = null;
		if (text(p, "tvuid") != null) {
			tv = tvUser(text(p, "tvuid"), null, null);
			if (tv == null) {
				throw new Refusal("There is no such TV customer");
			}
		}
		User u = new User();
		u.info = new JsonObject();
		u.info.addProperty("uid", String.valueOf(mNextId++));
		u.info.addProperty("userName", name);
		u.info.addProperty("pwd", text(p, "pwd"));
		u.info.addProperty("realName", tv == null ? null : text(tv, "realName"));
		u.info.addProperty("credentialsType", 1);
		u.info.addProperty("credentialsNo", tv == null ? null : text(tv, "identity"));
		u.info.addProperty("givemoney", 0);
		u.info.addProperty("vip", "0");
		if (tv != null) {
			u.info.addProperty("tvuid", text(tv, "tvuid"));
		}
		mUsers.put(text(u.info, "uid"), u);
		return secret(login(u).toString());
	}

	/**
	 * A TV customer, by real name and ID number, who has no account yet.
	 */
	private JsonObject findTvUser(JsonObject p) {
		JsonObject tv = tvUser(null, text(p, "realName"), text(p, "identity"));
		if (tv == null) {
			throw new Refusal("No TV customer has this name and ID number");
		}
		return secret(tv.toString());
	}

	/**
	 * The TV customer with this tvuid, or with this name and ID number; refused once bound.
	 */
	private JsonObject tvUser(String tvuid, String realName, String identity) {
		for (JsonElement e : mData.getAsJsonArray("tvusers")) {
			JsonObject tv = e.getAsJsonObject();
			if (text(tv, "tvuid").equals(tvuid)
					|| (text(tv, "realName").equals(realName) && text(tv, "identity").equals(identity))) {
				for (User u : mUsers.values()) {
					if (text(tv, "tvuid").equals(text(u.info, "tvuid"))) {
						throw new Refusal("This TV customer has an account already");
					}
				}
				return tv;
			}
		}
		return null;
	}

	private User findUser(String name) {
		for (User u : mUsers.values()) {
			if (text(u.info, "userName").equals(name)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject login(User u) {
		u.info.addProperty("dynamicKey", UUID.randomUUID().toString().replace("-", ""));
		return userInfo(u);
	}

	private JsonObject userInfo(User u) {
		JsonObject o = u.info.deepCopy();
		o.remove("pwd");
		o.remove("tvuid");
		int coupons = 0;
		for (JsonObject c : u.coupons) {
			coupons += c.get("isDelete").getAsInt() == 0 ? 1 : 0;
		}
		o.addProperty("ordernum", u.orders.size());
		o.addProperty("couponsnum", coupons);
		o.addProperty("favoritynum", u.favourites.size());
		return o;
	}

	private User user(JsonObject p) {
		return user(text(p, "uid"));
	}

	private User user(String uid) {
		User u = uid == null ? null : mUsers.get(uid);
		if (u == null) {
			throw new Refusal("Please log in first");
		}
		return u;
	}

	/**
	 * The user of form's uid, if its cert is the MD5 of sign, "&" and the user's dynamicKey.
	 */
	private User certified(Map<String, String> form, String sign) {
		User u = user(form.get("uid"));
		String key = text(u.info, "dynamicKey");
		if (key == null || !StringUtil.MD5EnCode(sign + "&" + key).equals(form.get("cert"))) {
			throw new Refusal("Your login has expired; please log in again");
		}
		return u;
	}

	/**
	 * {uid} lists, {uid, add:{fids}} adds, {uid, del:{fids}} removes.
	 */
	private JsonObject favourites(JsonObject p) {
		User u = user(p);
		if (p.has("add")) {
			for (JsonElement e : p.getAsJsonObject("add").getAsJsonArray("fids")) {
				String id = text(findProduct(e.getAsString()), "goodsid");
				u.favourites.remove(id);
				u.favourites.add(0, id);
			}
			return done("Added to your favourites");
		} else if (p.has("del")) {
			for (JsonElement e : p.getAsJsonObject("del").getAsJsonArray("fids")) {
				u.favourites.remove(baseId(e.getAsString()));
			}
			return done("Removed from your favourites");
		}
		JsonArray products = new JsonArray();
		for (String id : u.favourites) {
			products.add(product(mProducts.get(id)));
		}
		return list(products, "No favourites yet");
	}

	/**
	 * The goods' lines and totals, priced from the catalogue: FactSubTotal, the VIP discount, the
	 * user's points and how many of them the goods let be used.
	 */
	private JsonObject sum(User u, JsonArray items) {
		if (items == null || items.size() == 0) {
			throw new Refusal("There are no goods");
		}
		float rate = vipRate(u);
		float total = 0;
		float vip = 0;
		float canPoint = 0;
		int count = 0;
		JsonArray lines = new JsonArray();
		Map<String, Integer> wanted = new HashMap<String, Integer>();
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			JsonObject p = findProduct(text(item, "goodsid"));
			String id = text(p, "goodsid");
			int n = item.get("count").getAsInt();
			int all = n + (wanted.containsKey(id) ? wanted.get(id) : 0);
			wanted.put(id, all);
			if (n < 1) {
				throw new Refusal("Please take at least one " + text(p, "name"));
			}
			if (all > p.get("stock").getAsInt()) {
				throw new Refusal(p.get("stock").getAsInt() == 0 ? text(p, "name") + " is out of stock"
						: "Only " + p.get("stock").getAsInt() + " of " + text(p, "name") + " are left");
			}
			float price = p.get("priceNorrilor").getAsFloat();
			total += n * price;
			vip += n * money(price * (1 - rate));
			canPoint += n * pointCap(p);
			count += n;
			String[] choice = text(item, "goodsid").split("_");
			JsonObject line = new JsonObject();
			line.addProperty("goodsid", text(item, "goodsid"));
			line.addProperty("name", text(p, "name"));
			line.addProperty("itemCode", text(p, "itemCode"));
			line.addProperty("logoUrl", url(text(p, "logoUrl")));
			line.addProperty("count", n);
			line.addProperty("priceNorrilor", price);
			line.addProperty("FactSalePrice", price);
			line.addProperty("point", p.get("point").getAsFloat());
			line.addProperty("color", option(p, "colors", "color", choice.length > 1 ? choice[1] : text(item, "selectColorId")));
			line.addProperty("size", option(p, "sizes", "size", choice.length > 2 ? choice[2] : text(item, "selectSizeId")));
			line.addProperty("commented", 0);
			lines.add(line);
		}
		JsonObject sum = new JsonObject();
		sum.add("goods", lines);
		sum.addProperty("goodsNum", count);
		sum.addProperty("num", lines.size());
		sum.addProperty("FactSubTotal", money(total));
		sum.addProperty("vipDiscount", money(vip));
		sum.addProperty("totalDiscount", money(vip));
		sum.addProperty("VipDiscountTip", rate < 1 ? "VIP level " + text(u.info, "vip") + ": "
				+ Math.round((1 - rate) * 100) + "% off" : "VIP members save on every order");
		float own = u.info.get("givemoney").getAsFloat();
		sum.addProperty("OwnPoint", own);
		sum.addProperty("CanUsePoint", money(Math.min(own, canPoint)));
		sum.addProperty("payMoney", money(total - vip));
		return sum;
	}

	/**
	 * Prices the posted goods itself, takes the points and the coupon used, the delivery address
	 * given or the default one, and takes the goods from stock. Alipay orders (paytyp 0) answer
	 * with the pay text, DES-encoded.
	 */
	private JsonObject createOrder(JsonObject p) {
		User u = user(p);
		JsonObject order = sum(u, p.getAsJsonArray("goods"));
		JsonObject coupon = null;
		if (!isEmpty(text(p, "discountId"))) {
			for (JsonObject c : u.coupons) {
				if (text(c, "id").equals(text(p, "discountId")) && c.get("isDelete").getAsInt() == 0) {
					coupon = c;
				}
			}
			if (coupon == null) {
				throw new Refusal("This coupon can't be used");
			}
		}
		float used = p.has("usedPoint") ? p.get("usedPoint").getAsFloat() : 0;
		if (used < 0 || used > order.get("CanUsePoint").getAsFloat()) {
			throw new Refusal("At most " + order.get("CanUsePoint").getAsFloat() + " bonus points can pay for this order");
		}
		float discount = coupon == null ? 0 : coupon.get("money").getAsFloat();
		float pay = money(order.get("payMoney").getAsFloat() - discount - used);
		if (pay < 0) {
			throw new Refusal("The coupon is worth more than the order");
		}
		JsonObject address = null;
		String addrid = text(p.getAsJsonObject("addressList"), "addrid");
		for (JsonObject a : u.addresses) {
			if (addrid == null ? a.get("setAsDefault").getAsInt() == 1 : text(a, "addrid").equals(addrid)) {
				address = a;
			}
		}
		if (address == null) {
			throw new Refusal("Please add a delivery address");
		}
		for (JsonElement e : order.getAsJsonArray("goods")) {
			JsonObject product = findProduct(text(e.getAsJsonObject(), "goodsid"));
			int n = e.getAsJsonObject().get("count").getAsInt();
			product.addProperty("stock", product.get("stock").getAsInt() - n);
			product.addProperty("saleNum", product.get("saleNum").getAsInt() + n);
		}
		u.info.addProperty("givemoney", money(u.info.get("givemoney").getAsFloat() - used));
		if (coupon != null) {
			coupon.addProperty("isDelete", 1);
		}
		String id = String.valueOf(mNextId++);
		order.remove("OwnPoint");
		order.remove("CanUsePoint");
		order.remove("VipDiscountTip");
		order.addProperty("orderid", id);
		order.addProperty("orderNo", "NR" + day(0, "yyyyMMdd") + id);
		order.addProperty("uid", text(u.info, "uid"));
		order.addProperty("status", 0);
		order.addProperty("statusStr", STATUS_OPEN);
		order.addProperty("paystatus", 0);
		order.addProperty("paytyp", p.get("paytyp").getAsInt());
		order.addProperty("createDate", day(0, "yyyy-MM-dd HH:mm"));
		order.addProperty("usedPoint", used);
		order.addProperty("useDiscount", discount);
		order.addProperty("discountId", coupon == null ? null : text(coupon, "id"));
		order.addProperty("payMoney", pay);
		order.addProperty("dtime", p.has("dtime") ? p.get("dtime").getAsInt() : 0);
		order.addProperty("invoice", text(p, "invoice"));
		order.add("addressList", address.deepCopy());
		order.addProperty("ReceiverName", text(address, "userName"));
		order.addProperty("Address", text(address, "province") + text(address, "city") + text(address, "area")
				+ text(address, "address"));
		u.orders.add(0, order);
		if (order.get("paytyp").getAsInt() == 0) {
			return secret(payInfo(order));
		}
		return ok(new JsonPrimitive("Order " + text(order, "orderNo") + " is placed; pay $"
				+ String.format("%.2f", pay) + " on delivery"));
	}

	/**
	 * What the payment needs to know of an order, handed to the pay service as it is.
	 */
	private static String payInfo(JsonObject order) {
		return "out_trade_no=\"" + text(order, "orderNo") + "\"&subject=\"Order " + text(order, "orderNo")
				+ "\"&total_fee=\"" + String.format("%.2f", order.get("payMoney").getAsFloat()) + "\"";
	}

	private JsonObject findOrder(User u, String orderid) {
		for (JsonObject order : u.orders) {
			if (text(order, "orderid").equals(orderid)) {
				return order;
			}
		}
		throw new Refusal("There is no such order");
	}

	/**
	 * An order that still waits for its payment through Alipay.
	 */
	private JsonObject openOrder(User u, String orderid) {
		JsonObject order = findOrder(u, orderid);
		if (order.get("status").getAsInt() == -1) {
			throw new Refusal("This order is cancelled");
		} else if (order.get("paystatus").getAsInt() == 1) {
			throw new Refusal("This order is paid already");
		} else if (order.get("paytyp").getAsInt() != 0) {
			throw new Refusal("This order is paid on delivery");
		}
		return order;
	}

	/**
	 * The payment of an order: it is paid once payMoney covers it, which confirms it and credits
	 * the goods' bonus points.
	 */
	private JsonObject checkOrder(JsonObject p) {
		User u = user(p);
		JsonObject order = openOrder(u, text(p, "orderid"));
		if (!p.has("payMoney") || p.get("payMoney").getAsFloat() < order.get("payMoney").getAsFloat()) {
			throw new Refusal("The payment does not cover the order");
		}
		float points = 0;
		for (JsonElement e : order.getAsJsonArray("goods")) {
			points += e.getAsJsonObject().get("point").getAsFloat() * e.getAsJsonObject().get("count").getAsInt();
		}
		order.addProperty("paystatus", 1);
		order.addProperty("status", 1);
		order.addProperty("statusStr", STATUS_PAID);
		u.info.addProperty("givemoney", money(u.info.get("givemoney").getAsFloat() + points));
		return done("Order " + text(order, "orderNo") + " is paid");
	}

	/**
	 * Status -1 cancels an order that is not confirmed yet: the goods go back to stock and the
	 * points and the coupon back to the user.
	 */
	private JsonObject cancelOrder(JsonObject p) {
		User u = user(p);
		JsonObject order = findOrder(u, text(p, "orderid"));
		if (!p.has("status") || p.get("status").getAsInt() != -1) {
			throw new Refusal("An order can only be cancelled");
		}
		if (order.get("status").getAsInt() != 0) {
			throw new Refusal("Only an order that is not confirmed yet can be cancelled");
		}
		for (JsonElement e : order.getAsJsonArray("goods")) {
			JsonObject product = findProduct(text(e.getAsJsonObject(), "goodsid"));
			int n = e.getAsJsonObject().get("count").getAsInt();
			product.addProperty("stock", product.get("stock").getAsInt() + n);
			product.addProperty("saleNum", product.get("saleNum").getAsInt() - n);
		}
		u.info.addProperty("givemoney", money(u.info.get("givemoney").getAsFloat() + order.get("usedPoint").getAsFloat()));
		for (JsonObject c : u.coupons) {
			if (text(c, "id").equals(text(order, "discountId"))) {
				c.addProperty("isDelete", 0);
			}
		}
		order.addProperty("status", -1);
		order.addProperty("statusStr", STATUS_CANCELLED);
		return done("Order " + text(order, "orderNo") + " is cancelled");
	}

	/**
	 * {uid} lists, {uid, addrid:"default"} gives the default, {uid, addrid, setAsDefault:1} makes
	 * it the default, {uid, addrid} deletes it.
	 */
	private JsonObject addresses(JsonObject p) {
		User u = user(p);
		String addrid = text(p, "addrid");
		if (addrid == null) {
			return list(array(u.addresses), "No addresses yet");
		}
		for (JsonObject a : u.addresses) {
			if ("default".equals(addrid) && a.get("setAsDefault").getAsInt() == 1) {
				return ok(a);
			}
			if (text(a, "addrid").equals(addrid)) {
				if (p.has("setAsDefault") && p.get("setAsDefault").getAsInt() == 1) {
					makeDefault(u, a);
					return done("This is your default address now");
				}
				u.addresses.remove(a);
				if (a.get("setAsDefault").getAsInt() == 1 && !u.addresses.isEmpty()) {
					makeDefault(u, u.addresses.get(0));
				}
				return done("The address is deleted");
			}
		}
		if ("default".equals(addrid)) {
			return noData("No default address");
		}
		throw new Refusal("There is no such address");
	}

	/**
	 * Adds the contact, or edits the one with its addrid; names its province, city and district.
	 * The first address is the default.
	 */
	private JsonObject updateAddress(JsonObject p) {
		User u = user(p);
		if (isEmpty(text(p, "userName")) || isEmpty(text(p, "phone")) || isEmpty(text(p, "address"))) {
			throw new Refusal("Please give the name, the phone and the address");
		}
		String province = mAreaNames.get(text(p, "provinceId"));
		String city = mAreaNames.get(text(p, "cityId"));
		String area = mAreaNames.get(text(p, "areaId"));
		if (province == null || city == null || area == null) {
			throw new Refusal("Please choose the province, the city and the district");
		}
		JsonObject a = null;
		for (JsonObject old : u.addresses) {
			if (text(old, "addrid").equals(text(p, "addrid"))) {
				a = old;
			}
		}
		if (a == null) {
			a = new JsonObject();
			a.addProperty("addrid", String.valueOf(mNextId++));
			a.addProperty("setAsDefault", u.addresses.isEmpty() ? 1 : 0);
			u.addresses.add(a);
		}
		for (String key : new String[] { "uid", "userName", "phone", "address", "code", "provinceId", "cityId", "areaId" }) {
			a.addProperty(key, text(p, key));
		}
		a.addProperty("province", province);
		a.addProperty("city", city);
		a.addProperty("area", area);
		if (p.has("setAsDefault") && p.get("setAsDefault").getAsInt() == 1) {
			makeDefault(u, a);
		}
		return done("The address is saved");
	}

	private static void makeDefault(User u, JsonObject address) {
		for (JsonObject a : u.addresses) {
			a.addProperty("setAsDefault", a == address ? 1 : 0);
		}
	}

	/**
	 * The programmes of one day (yyyy-MM-dd) by time, or with date null the recommended ones.
	 */
	private JsonObject programmes(String date) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : mData.getAsJsonArray("tv")) {
			JsonObject tv = e.getAsJsonObject();
			String day = day(tv.get("day").getAsInt(), "yyyy-MM-dd");
			if (date == null ? tv.has("recommend") : day.equals(date)) {
				JsonObject o = tv.deepCopy();
				o.remove("day");
				o.remove("recommend");
				o.addProperty("time", day + " " + text(tv, "time"));
				o.addProperty("imgUrl", url(text(tv, "imgUrl")));
				o.addProperty("videoUrl", url(text(tv, "videoUrl")));
				if (tv.has("goodsid")) {
					o.addProperty("price", mProducts.get(text(tv, "goodsid")).get("priceNorrilor").getAsFloat());
				}
				found.add(o);
			}
		}
		sort(found, "time", false);
		return list(array(found), "No programmes");
	}

	/**
	 * {uid} lists the user's coupons, {uid, productList} those that can pay for these goods,
	 * {uid, cardPassWord} activates the coupon with that code.
	 */
	private JsonObject coupons(JsonObject p) {
		User u = user(p);
		if (p.has("cardPassWord")) {
			return ok(activate(u, text(p, "cardPassWord").trim()));
		}
		List<JsonObject> found = new ArrayList<JsonObject>(u.coupons);
		if (p.has("productList")) {
			float total = 0;
			for (JsonElement e : p.getAsJsonArray("productList")) {
				JsonObject item = e.getAsJsonObject();
				total += findProduct(text(item, "goodsid")).get("priceNorrilor").getAsFloat() * item.get("count").getAsInt();
			}
			found.clear();
			for (JsonObject c : u.coupons) {
				if (c.get("isDelete").getAsInt() == 0 && c.get("money").getAsFloat() < total) {
					found.add(c);
				}
			}
		}
		return list(array(found), "No coupons");
	}

	private JsonObject activate(User u, String key) {
		for (JsonElement e : mData.getAsJsonArray("coupons")) {
			JsonObject c = e.getAsJsonObject();
			if (text(c, "key").equalsIgnoreCase(key)) {
				if (!mActivatedKeys.add(text(c, "key"))) {
					throw new Refusal("This code is activated already");
				}
				JsonObject coupon = c.deepCopy();
				coupon.addProperty("date", day(coupon.remove("days").getAsInt(), "yyyy-MM-dd"));
				coupon.addProperty("isDelete", 0);
				u.coupons.add(0, coupon);
				return coupon;
			}
		}
		throw new Refusal("No coupon has this code");
	}

	/**
	 * {uid, goodsid} gives the checkout prices of one product, {uid, goodsid:[products]} of each.
	 * goodsid comes back as it was sent.
	 */
	private JsonObject prices(JsonObject p) {
		User u = user(p);
		JsonArray items = p.get("goodsid").isJsonArray() ? p.getAsJsonArray("goodsid") : null;
		if (items == null) {
			return secret(price(u, text(p, "goodsid")).toString());
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			out.add(price(u, text(e.getAsJsonObject(), "goodsid")));
		}
		return secret(out.toString());
	}

	private JsonObject price(User u, String goodsid) {
		JsonObject p = findProduct(goodsid);
		if (p.get("stock").getAsInt() <= 0) {
			throw new Refusal(text(p, "name") + " is out of stock");
		}
		float price = p.get("priceNorrilor").getAsFloat();
		JsonObject o = new JsonObject();
		o.addProperty("goodsid", goodsid);
		o.addProperty("FactSalePrice", price);
		o.addProperty("FactPoint", p.get("point").getAsFloat());
		o.addProperty("Discount", money(p.get("priceMaket").getAsFloat() - price));
		o.addProperty("VipDiscount", money(price * (1 - vipRate(u))));
		o.addProperty("CanPointPrice", pointCap(p));
		return o;
	}

	private float vipRate(User u) {
		JsonArray rates = mData.getAsJsonArray("vipRates");
		int level = Math.min(Integer.parseInt(text(u.info, "vip")), rates.size() - 1);
		return rates.get(level).getAsFloat();
	}

	/** How much of one piece's price bonus points may pay. */
	private float pointCap(JsonObject p) {
		return money(p.get("priceNorrilor").getAsFloat() * mData.get("pointRate").getAsFloat());
	}

	/**
	 * The product as the app reads it: absolute file URLs, bCart 0 when out of stock.
	 */
	private JsonObject product(JsonObject p) {
		JsonObject o = p.deepCopy();
		for (String key : SERVER_KEYS) {
			o.remove(key);
		}
		o.addProperty("logoUrl", url(text(p, "logoUrl")));
		for (String key : new String[] { "picUrls", "picUrlsEnlarge", "videoUrls" }) {
			JsonArray urls = new JsonArray();
			for (JsonElement e : p.getAsJsonArray(key)) {
				urls.add(url(e.getAsString()));
			}
			o.add(key, urls);
		}
		o.addProperty("detail", url("detail" + text(p, "goodsid") + ".html"));
		o.addProperty("prc", p.get("priceNorrilor").getAsFloat());
		o.addProperty("salepricename", "Our price");
		o.addProperty("marketpricename", "Market price");
		o.addProperty("bCart", p.get("stock").getAsInt() > 0 ? 1 : 0);
		return o;
	}

	private JsonArray products(List<JsonObject> products) {
		JsonArray out = new JsonArray();
		for (JsonObject p : products) {
			out.add(product(p));
		}
		return out;
	}

	/**
	 * The product of a goodsid, which may name a colour and a size after it ("id_colorId_sizeId").
	 */
	private JsonObject findProduct(String goodsid) {
		JsonObject p = goodsid == null ? null : mProducts.get(baseId(goodsid));
		if (p == null) {
			throw new Refusal("There is no such product");
		}
		return p;
	}

	private static String baseId(String goodsid) {
		int cut = goodsid.indexOf('_');
		return cut < 0 ? goodsid : goodsid.substring(0, cut);
	}

	/**
	 * The name of the colour or size chosen by id, else the product's only one.
	 */
	private static String option(JsonObject p, String list, String key, String id) {
		if (p.has(list)) {
			for (JsonElement e : p.getAsJsonArray(list)) {
				if (text(e.getAsJsonObject(), "id").equals(id)) {
					return text(e.getAsJsonObject(), key);
				}
			}
		}
		return text(p, key);
	}

	private boolean inCategory(JsonObject p, String cid) {
		if (isEmpty(cid)) {
			return true;
		}
		for (String c = text(p, "cid"); c != null; c = mParents.get(c)) {
			if (c.equals(cid)) {
				return true;
			}
		}
		return false;
	}

	private String url(String name) {
		return mFileUrl + name;
	}

	private static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private static float money(double value) {
		return Math.round(value * 100) / 100f;
	}

	private static void sort(List<JsonObject> list, final String key, final boolean desc) {
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				JsonPrimitive x = a.getAsJsonPrimitive(key);
				JsonPrimitive y = b.getAsJsonPrimitive(key);
				int c = x.isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble())
						: x.getAsString().compareTo(y.getAsString());
				return desc ? -c : c;
			}
		});
	}

	/**
	 * Page pageno (from 1; below 1 counts as 1) of pagesize items.
	 */
	private static List<JsonObject> page(List<JsonObject> all, String pageno, String pagesize) {
		int size = Math.max(integer(pagesize, 10), 1);
		int from = (Math.max(integer(pageno, 1), 1) - 1) * size;
		return from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(from + size, all.size()));
	}

	private static int integer(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static JsonArray array(List<JsonObject> items) {
		JsonArray out = new JsonArray();
		for (JsonObject o : items) {
			out.add(o);
		}
		return out;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static JsonObject reply(int code, JsonElement info, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		if (info != null) {
			r.add("info", info);
		}
		r.addProperty("msg", msg);
		return r;
	}

	private static JsonObject ok(JsonElement info) {
		return reply(CODE_OK, info, "OK");
	}

	/** Success with the text under "msg". */
	private static JsonObject done(String msg) {
		return reply(CODE_OK, null, msg);
	}

	/** Success with the DES text of the payload under "info". */
	private static JsonObject secret(String payload) {
		return ok(new JsonPrimitive(DESCoder.encrypt(payload)));
	}

	private static JsonObject noData(String msg) {
		return reply(CODE_NO_DATA, null, msg);
	}

	private static JsonObject list(JsonArray items, String none) {
		return items.size() == 0 ? noData(none) : ok(items);
	}
}
