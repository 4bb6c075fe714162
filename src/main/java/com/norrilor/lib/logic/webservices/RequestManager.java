/*
 * Builds web-service requests for a shopping client and queues them, with one static method per
 * server operation. Each method gets the shared IWebServicesUtil from stub.getInstance(), creates
 * a request named by an operation string, adds parameters, attaches the caller's listener and
 * passes the request to addRequestTast. ListInfoRequest delivers lists, BasicInfoRequest delivers
 * one object, StringInfoRequest delivers one string field named by its second constructor
 * argument, and EMImageRequestRunnable loads images. Many methods pack their arguments as JSON
 * into a single "params" value passed through DESCoder.encrypt, and a few add a "cert" built from
 * the current user's dynamicKey. No method returns a result; results reach the caller only through
 * the listener.
 */
package com.norrilor.lib.logic.webservices;

import android.util.Log;

import com.norrilor.lib.base.system.DESCoder;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.StringUtil;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.base.webservices.EMImageRequestRunnable;
import com.norrilor.lib.intf.IWebServicesUtil;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.intf.OnImageLoadListener;
import com.norrilor.lib.intf.OnListDataLoadListener;
import com.norrilor.lib.logic.classes.Appraise;
import com.norrilor.lib.logic.classes.EMAdv;
import com.norrilor.lib.logic.classes.EMArea;
import com.norrilor.lib.logic.classes.EMAsk;
import com.norrilor.lib.logic.classes.EMBrand;
import com.norrilor.lib.logic.classes.EMCategory;
import com.norrilor.lib.logic.classes.EMContact;
import com.norrilor.lib.logic.classes.EMCoupon;
import com.norrilor.lib.logic.classes.EMOrder;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.classes.EMUpdate;
import com.norrilor.lib.logic.classes.EMUser;
import com.norrilor.lib.logic.classes.ProductListRequestConfig;
import com.norrilor.lib.logic.classes.VideoProgram;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
	/**
	 * Log tag used by the Log.v calls in the favourite and address methods.
	 */
	protected static final String TAG = "RequestManager";
	public static final int ERROR_CODE_NO_DATA = -1;
	
	/**
	 * Requests the advertisement list for one type, sent as its decimal string, so type 3 becomes
	 * "typ=3". Items are read under "info" as EMAdv.
	 */
	public static void getAdvInfo(OnListDataLoadListener<EMAdv> lis, int type){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMAdv> lq = new ListInfoRequest<EMAdv>("policy_advlist");
		lq.addParam("typ", String.valueOf(type));
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMAdv.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Top-level category request. typ is fixed at "0" and no pid is sent; getCatergoryTypeInfo
	 * adds one.
	 */
	public static void getCatergoryInfo(OnListDataLoadListener<EMCategory> lis){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMCategory> lq = new ListInfoRequest<EMCategory>("goods_classlist");
		lq.addParam("typ", String.valueOf(0));
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMCategory.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Same goods_classlist operation and typ as getCatergoryInfo, plus "pid" so the server answers
	 * for the children of categoryId.
	 */
	public static void getCatergoryTypeInfo(OnListDataLoadListener<EMCategory> lis, String categoryId){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMCategory> lq = new ListInfoRequest<EMCategory>("goods_classlist");
		lq.addParam("typ", String.valueOf(0));
		lq.addParam("pid", categoryId);
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMCategory.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Brand list filtered by category id "cid". The id is passed through as given, with no checks.
	 */
	public static void getBrandInfo(OnListDataLoadListener<EMBrand> lis, String cid){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMBrand> lq = new ListInfoRequest<EMBrand>("goods_brandlist");
		lq.addParam("cid", cid);
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMBrand.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * type is used twice: as the "typ" value and as the switch for adding the current user's uid.
	 * type must be non-null because equals is called on it.
	 */
	public static void getPopularGoodsInfo(OnListDataLoadListener<EMProduct> lis, String type, int startIndex, int count){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMProduct> lq = new ListInfoRequest<EMProduct>("goods_sharelist");
		lq.addParam("typ", type);
		// Only "like_up" needs the user, so only that case reads getCurrentUser(). For example,
		// ("like_up", 1, 20) sends typ=like_up, uid, pageno=1 and pagesize=20, while ("hot", 1,
		// 20) sends no uid.
		if (type.equals("like_up")){
			lq.addParam("uid", EMApplication.getInstance().getCurrentUser().uid);
		}
		lq.addParam("pageno", String.valueOf(startIndex));
		lq.addParam("pagesize", String.valueOf(count));
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMProduct.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Copies each filter field of config into its own parameter, then adds paging. Field and
	 * parameter names differ for sorting: config.sorty goes out as "sortby" and config.sortp as
	 * "sortyp". startIndex is sent as "pageno", not as an item offset.
	 */
	public static void getProductList(OnListDataLoadListener<EMProduct> lis, ProductListRequestConfig config, int startIndex, int count){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMProduct> lq = new ListInfoRequest<EMProduct>("goods_list");
		lq.addParam("cid1", config.cid1);
		lq.addParam("cid2", config.cid2);
		lq.addParam("cid3", config.cid3);
		lq.addParam("bid", config.bid);
		lq.addParam("key", config.key);
		lq.addParam("sortby", config.sorty);
		lq.addParam("sortyp", config.sortp);
		lq.addParam("pageno", String.valueOf(startIndex));
		lq.addParam("pagesize", String.valueOf(count));
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMProduct.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Single-product detail by "goodsid". BasicInfoRequest hands one EMProduct read from "info" to
	 * the listener.
	 */
	public static void getProductInfo(OnBasicDataLoadListener<EMProduct> lis, String id){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMProduct> lq = new BasicInfoRequest<EMProduct>("goods_detail");
		lq.addParam("goodsid", id);
		lq.setOnBasicDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMProduct.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Paged comment list for one product, with the same pageno/pagesize pair as the other list
	 * methods.
	 */
	public static void getAppraiseList(OnListDataLoadListener<Appraise> lis,  String id, int startIndex, int count){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<Appraise> lq = new ListInfoRequest<Appraise>("goods_commentlist");
		lq.addParam("goodsid", id);
		lq.addParam("pageno", String.valueOf(startIndex));
		lq.addParam("pagesize", String.valueOf(count));
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", Appraise.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Posts a product comment as plain parameters and expects a string under "msg". The current
	 * user's uid is read twice, so a user must be logged in before the call.
	 */
	public static void sendAppraise(OnStringDataLoadListener lis, String orderId, String goodsid, String content, int star){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_pubcomment", "msg");
		lq.addParam("goodsid", goodsid);
		lq.addParam("uid", EMApplication.getInstance().getCurrentUser().uid);
		lq.addParam("oid", orderId);
		lq.addParam("star", String.valueOf(star));
		lq.addParam("content", content);
		lq.addParam("imei", SystemUtil.getImei());
		lq.addParam("title", "");
		
		// Generate the cert
		String sign = "op=member_pubcomment&goodsid="+goodsid+"&uid="+EMApplication.getInstance().getCurrentUser().uid+
					"&oid="+orderId+"&star="+star+"&title=&content="+content+"&imei="+SystemUtil.getImei()+
					"&"+EMApplication.getInstance().getCurrentUser().dynamicKey;
		// The signed string repeats every sent value in a fixed order and ends with "&" plus
		// dynamicKey: op, goodsid, uid, oid, star, an empty title, content, imei. Adding, renaming
		// or reordering a parameter above without changing this string gives a cert over different
		// data. Values are joined raw, so with goodsid "g1" and star 5 it begins
		// "op=member_pubcomment&goodsid=g1&uid=...".
		sign = StringUtil.MD5EnCode(sign);
		lq.addParam("cert", sign);
		
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Identical to getCacheImageFromUrl except that the second EMImageRequestRunnable argument is
	 * false here. tag is passed through to the runnable unchanged.
	 */
	public static void getNoCacheImageFromUrl(OnImageLoadListener lis, String url, String tag){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		EMImageRequestRunnable req = new EMImageRequestRunnable(url,  false, tag);
		req.setOnDataLoadListener(lis);
		util.addRequestTast(req);
	}
	
	/**
	 * Passes true as the second EMImageRequestRunnable argument; listener and tag handling match
	 * getNoCacheImageFromUrl.
	 */
	public static void getCacheImageFromUrl(OnImageLoadListener lis, String url, String tag){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		EMImageRequestRunnable req = new EMImageRequestRunnable(url, true, tag);
		req.setOnDataLoadListener(lis);
		util.addRequestTast(req);
	}
	
	/**
	 * Registration sends the whole EMUser as Gson JSON, passed through DESCoder.encrypt, as one
	 * "params" value, and marks the request with setNeedDecode(true).
	 */
	public static void signUp(OnBasicDataLoadListener<EMUser> lis, String userName, String pwd, String recommend, String tvuid){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMUser> lq = new BasicInfoRequest<EMUser>("member_reg");
		lq.setNeedDecode(true);
		
		EMUser user = new EMUser(userName, pwd, recommend);
		// tvuid is assigned only when given. Otherwise the field keeps whatever the three-argument
		// EMUser constructor left, and by Gson's default a null field is left out of the JSON.
		if (tvuid != null){
			user.tvuid = tvuid;
		}
		String params = new Gson().toJson(user);
		params = DESCoder.encrypt(params);
		lq.addParam("params", params);
		
		lq.setOnBasicDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMUser.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Starts from an empty EMUser and fills only realName and identity. Gson's default of skipping
	 * null fields keeps the JSON to those two plus any fields the no-argument constructor sets.
	 */
	public static void bindUser(OnBasicDataLoadListener<EMUser> lis, String userName, String id){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMUser> lq = new BasicInfoRequest<EMUser>("member_tvreg");
		lq.setNeedDecode(true);
		
		EMUser user = new EMUser();
		user.realName = userName;
		user.identity = id;
		String params = new Gson().toJson(user);
		params = DESCoder.encrypt(params);
		lq.addParam("params", params);
		
		lq.setOnBasicDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMUser.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Login credentials go out the same way as signUp: EMUser JSON, encrypted, under "params",
	 * with the decode flag set.
	 */
	public static void login(OnBasicDataLoadListener<EMUser> lis, String userName, String pwd){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMUser> lq = new BasicInfoRequest<EMUser>("member_login");
		lq.setNeedDecode(true);
		
		EMUser user = new EMUser(userName, pwd);
		String params = new Gson().toJson(user);
		params = DESCoder.encrypt(params);
		lq.addParam("params", params);
		
		lq.setOnBasicDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMUser.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Logout sends only the uid plus a cert. For uid "42" and dynamicKey "k" the signed string is
	 * "op=member_logout&uid=42&k" before MD5EnCode.
	 */
	public static void loginOut(OnStringDataLoadListener lis){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_logout", "msg");
		lq.addParam("uid", EMApplication.getInstance().getCurrentUser().uid);
		
		String sign = "op=member_logout&uid="+EMApplication.getInstance().getCurrentUser().uid+"&"+EMApplication.getInstance().getCurrentUser().dynamicKey;
		sign = StringUtil.MD5EnCode(sign);
		lq.addParam("cert", sign);
		
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * The uid asked for is the id argument, but the cert uses the current user's dynamicKey. For
	 * example, id "7" signs "op=member_detail&uid=7&" followed by that key.
	 */
	public static void getUserInfo(OnBasicDataLoadListener<EMUser> lis, String id){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMUser> lq = new BasicInfoRequest<EMUser>("member_detail");
		lq.setNeedDecode(true);
		lq.addParam("uid", id);
		String sign = "op=member_detail&uid="+id+"&"+EMApplication.getInstance().getCurrentUser().dynamicKey;
		sign = StringUtil.MD5EnCode(sign);
		lq.addParam("cert", sign);
		lq.setOnBasicDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMUser.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Favourites list. The only payload is {"uid": current uid}, encrypted into "params".
	 */
	public static void getCollectList(OnListDataLoadListener<EMProduct> lis ){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMProduct> lq = new ListInfoRequest<EMProduct>("member_favoritylist");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMProduct.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * The add and delete calls use the same member_favoritylist operation as getCollectList. The
	 * server tells them apart by an "add" or "del" object. Here the payload is
	 * {"uid":U,"add":{"fids":[id]}}.
	 */
	public static void collectProduct(OnStringDataLoadListener lis, String id){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_favoritylist", "msg");
		JSONObject jo = new JSONObject();
		// If a put throws JSONException, the trace is printed and the object as built so far is
		// still encrypted and sent.
		try {
			JSONObject add = new JSONObject();
			jo.put("uid", EMApplication.getInstance().getCurrentUser().uid);
			add.put("fids", new JSONArray().put(id));
			jo.put("add", add);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "The params before encode:"+jo.toString());
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * List form of collectProduct. Every id in order goes into one "fids" array, and an empty list
	 * sends "fids":[].
	 */
	public static void collectProduct(OnStringDataLoadListener lis, ArrayList<String> ids){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_favoritylist", "msg");
		JSONObject jo = new JSONObject();
		try {
			JSONObject add = new JSONObject();
			jo.put("uid", EMApplication.getInstance().getCurrentUser().uid);
			JSONArray fids = new JSONArray();
			for (String id:ids){
				fids.put(id);
			}
			add.put("fids", fids);
			jo.put("add", add);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "The params before encode:"+jo.toString());
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Same payload shape as the list form of collectProduct, but under "del" instead of "add".
	 */
	public static void delCollectProduct(OnStringDataLoadListener lis, ArrayList<String> ids){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_favoritylist", "msg");
		JSONObject jo = new JSONObject();
		try {
			JSONObject del = new JSONObject();
			jo.put("uid", EMApplication.getInstance().getCurrentUser().uid);
			JSONArray fids = new JSONArray();
			for (String id:ids){
				fids.put(id);
			}
			del.put("fids", fids);
			jo.put("del", del);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Unlike the plain-parameter list methods, pageno and pagesize go inside the encrypted JSON.
	 * addProperty with an int writes them as JSON numbers, for example
	 * {"uid":U,"pageno":1,"pagesize":10}.
	 */
	public static void getOrderList(OnListDataLoadListener<EMOrder> lis, int pageno, int pagesize){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMOrder> lq = new ListInfoRequest<EMOrder>("member_orderlist");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		jo.addProperty("pageno", pageno);
		jo.addProperty("pagesize", pagesize);
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setNeedDecode(true);
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMOrder.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Writes the current uid into the caller's order before serializing, so the change is still
	 * there after the call. The reply string is read from "info", not "msg".
	 */
	public static void createOrder(OnStringDataLoadListener lis, EMOrder order){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_createorder", "info");
		order.uid = EMApplication.getInstance().getCurrentUser().uid;
		String params = new Gson().toJson(order);
		params = DESCoder.encrypt(params);
		lq.addParam("params", params);
		// setNeedDecode(true) is set only for paytyp 0. Every other pay type leaves the flag at
		// the request's default.
		if (order.paytyp == 0){
			lq.setNeedDecode(true);
		}
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Same payload as createOrder, including the uid written into order, but under member_getorder
	 * and with setNeedDecode(true) set for every pay type.
	 */
	public static void getPayInfo(OnStringDataLoadListener lis, EMOrder order){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_getorder", "info");
		order.uid = EMApplication.getInstance().getCurrentUser().uid;
		String params = new Gson().toJson(order);
		params = DESCoder.encrypt(params);
		lq.addParam("params", params);
		lq.setNeedDecode(true);
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Address list for the current user, using the uid-only encrypted payload.
	 */
	public static void getContactList(OnListDataLoadListener<EMContact> lis){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMContact> lq = new ListInfoRequest<EMContact>("member_addrlist");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMContact.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Same member_addrlist operation as getContactList. The literal addrid "default" and a
	 * BasicInfoRequest turn it into a request for one EMContact.
	 */
	public static void getDefaultList(OnBasicDataLoadListener<EMContact> lis){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMContact> lq = new BasicInfoRequest<EMContact>("member_addrlist");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		jo.addProperty("addrid", "default");
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnBasicDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMContact.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * The payload {"uid","addrid"} differs from setDefaultContact's only by the missing
	 * setAsDefault key. The reply is read as a "msg" string.
	 */
	public static void delContactList(OnStringDataLoadListener lis, String addrId){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_addrlist", "msg");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		jo.addProperty("addrid", addrId);
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Adds "setAsDefault":1 to the same uid/addrid payload that delContactList sends.
	 */
	public static void setDefaultContact(OnStringDataLoadListener lis, String addrId){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_addrlist", "msg");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		jo.addProperty("addrid", addrId);
		jo.addProperty("setAsDefault", 1);
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * The contact is serialized as given. No current-user uid is added here, unlike the order
	 * methods.
	 */
	public static void updateNewAddress(OnStringDataLoadListener lis, EMContact contact){
		Log.v(TAG, "add address...........");
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_updateaddr", "msg");
		String params = new Gson().toJson(contact);
		params = DESCoder.encrypt(params);
		lq.addParam("params", params);
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Area data for one type, returned as a single EMArea object rather than a list.
	 */
	public static void getAreaInfo(OnBasicDataLoadListener<EMArea> lis , int type){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMArea> lq = new BasicInfoRequest<EMArea>("normal_area");
		lq.addParam("typ", String.valueOf(type));
		lq.setOnBasicDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMArea.class);
		util.addRequestTast(lq);
	}
	
	public static void getRecommendVedioList(OnListDataLoadListener<VideoProgram> lis, int num){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<VideoProgram> lq = new ListInfoRequest<VideoProgram>("goods_tvOnlineList");
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", VideoProgram.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * date is sent exactly as passed, with no formatting or check.
	 */
	public static void getVedioList(OnListDataLoadListener<VideoProgram> lis, String date){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<VideoProgram> lq = new ListInfoRequest<VideoProgram>("goods_tvlist");
		lq.addParam("date", date);
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", VideoProgram.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Coupon list for the current user. The same member_couponslist operation also serves the next
	 * two methods, chosen by the payload keys.
	 */
	public static void getCouponList(OnListDataLoadListener<EMCoupon> lis){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMCoupon> lq = new ListInfoRequest<EMCoupon>("member_couponslist");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMCoupon.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Adds "productList": the Gson tree of every EMProduct in products, each holding its non-null
	 * fields, next to the uid.
	 */
	public static void getAvailableCouponList(OnListDataLoadListener<EMCoupon> lis, ArrayList<EMProduct> products){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMCoupon> lq = new ListInfoRequest<EMCoupon>("member_couponslist");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		jo.add("productList", new Gson().toJsonTree(products));
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMCoupon.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Sends key as "cardPassWord" inside the encrypted payload and expects one EMCoupon back under
	 * "info".
	 */
	public static void activeCouponList(OnBasicDataLoadListener<EMCoupon> lis, String key){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMCoupon> lq = new BasicInfoRequest<EMCoupon>("member_couponslist");
		lq.setResponseDataFormat("info", EMCoupon.class);
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		jo.addProperty("cardPassWord", key);
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setOnBasicDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * The only method here that checks for a current user. Without one, no "uid" parameter is sent
	 * and the question goes out with name, content and imei only. No cert or encryption is used.
	 */
	public static void sendAsk(OnStringDataLoadListener lis, String name, String goodsid, String content){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_pubconsult", "msg");
		lq.addParam("goodsid", goodsid);
		if(EMApplication.getInstance().getCurrentUser() !=null)
		lq.addParam("uid", EMApplication.getInstance().getCurrentUser().uid);
		lq.addParam("name", name);
		lq.addParam("content", content);
		lq.addParam("imei", SystemUtil.getImei());
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Paged question list for one product. The parameters match getAppraiseList, under
	 * goods_consultlist.
	 */
	public static void getRelateAskList( OnListDataLoadListener<EMAsk> lis,String id, int startIndex, int count){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMAsk> lq = new ListInfoRequest<EMAsk>("goods_consultlist");
		lq.addParam("goodsid", id);
		lq.addParam("pageno", String.valueOf(startIndex));
		lq.addParam("pagesize", String.valueOf(count));
		lq.setOnListDataLoadListener(lis);
		lq.setResponseDataFormat("info", EMAsk.class);
		util.addRequestTast(lq);
	}
	
	/**
	 * Serializes the caller's EMUser as given, with no uid injected and no cert, and reads the
	 * reply from "msg".
	 */
	public static void updateUserInfo(OnStringDataLoadListener lis, EMUser user){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_update", "msg");
		String params = new Gson().toJson(user);
		params = DESCoder.encrypt(params);
		lq.addParam("params", params);
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Price and configuration for one product. goodsid is a plain string inside the encrypted
	 * payload, and setNeedDecode(true) is set.
	 */
	public static void getOrderConfigInfo(OnBasicDataLoadListener<EMProduct> lis, String productId){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMProduct> lq = new BasicInfoRequest<EMProduct>("goods_price");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid",EMApplication.getInstance().getCurrentUser().uid);
		jo.addProperty("goodsid", productId);
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setNeedDecode(true);
		lq.setResponseDataFormat("info", EMProduct.class);
		lq.setOnBasicDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Unlike getOrderConfigInfo, "goodsid" here holds an array of whole serialized EMProduct
	 * objects, not ids. The reply is a list of EMProduct.
	 */
	public static void getOrderConfigInfoList(OnListDataLoadListener<EMProduct> lis, ArrayList<EMProduct> products){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		ListInfoRequest<EMProduct> lq = new ListInfoRequest<EMProduct>("goods_price");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		jo.add("goodsid", new Gson().toJsonTree(products));
		String params = DESCoder.encrypt(jo.toString());
		lq.addParam("params", params);
		lq.setNeedDecode(true);
		lq.setResponseDataFormat("info", EMProduct.class);
		lq.setOnListDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Plain uid and goodsid parameters with no encryption. The updated product comes back as one
	 * EMProduct.
	 */
	public static void like(OnBasicDataLoadListener<EMProduct> lis, String productId){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMProduct> lq = new BasicInfoRequest<EMProduct>("goods_likenum");
		lq.addParam("uid", EMApplication.getInstance().getCurrentUser().uid);
		lq.addParam("goodsid", productId);
		lq.setResponseDataFormat("info", EMProduct.class);
		lq.setOnBasicDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * The cart JSON {"uid":U,"items":[...products]} is sent as plain text under "cart". It is not
	 * passed through DESCoder or put under "params". The total comes back as an EMOrder.
	 */
	public static void getOrderSumInfo(OnBasicDataLoadListener<EMOrder> lis, ArrayList<EMProduct> products){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMOrder> lq = new BasicInfoRequest<EMOrder>("cart_sum");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		jo.add("items", new Gson().toJsonTree(products));
		lq.addParam("cart", jo.toString());
		lq.setResponseDataFormat("info", EMOrder.class);
		lq.setOnBasicDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Sets status -1 and the current uid on the caller's order before serializing. Both changes
	 * remain on that object after the call.
	 */
	public static void cancelOrder(OnStringDataLoadListener lis, EMOrder order){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_updateorder", "msg");
		order.status = -1;
		order.uid = EMApplication.getInstance().getCurrentUser().uid;
		String params = new Gson().toJson(order);
		params = DESCoder.encrypt(params);
		lq.addParam("params", params);
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Collects device and app details from SystemUtil. Screen width, height and version code are
	 * converted with String.valueOf, and the other values are added as returned.
	 */
	public static void sumbitDevInfo(OnStringDataLoadListener lis){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("policy_clientinfo", "msg");
		lq.addParam("imei", SystemUtil.getImei());
		lq.addParam("channelId", SystemUtil.getChannelId());
		lq.addParam("number", SystemUtil.getPhoneNum());
		lq.addParam("imsi", SystemUtil.getImsi());
		lq.addParam("sysver", SystemUtil.getSDK());
		lq.addParam("md", SystemUtil.getPhoneModel());
		lq.addParam("sw", String.valueOf(SystemUtil.getPhoneWidth()));
		lq.addParam("sh", String.valueOf(SystemUtil.getPhoneHeight()));
		lq.addParam("appver", String.valueOf(SystemUtil.getVerCode(EMApplication.getInstance())));
		lq.addParam("appverName", SystemUtil.getVerName());
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Sends the installed version code and channel id. The reply is parsed as one EMUpdate.
	 */
	public static void getUpdateInfo(OnBasicDataLoadListener<EMUpdate> lis){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		BasicInfoRequest<EMUpdate> lq = new BasicInfoRequest<EMUpdate>("policy_appupdate");
		lq.addParam("appver", String.valueOf(SystemUtil.getVerCode(EMApplication.getInstance())));
		lq.addParam("channelid", SystemUtil.getChannelId());
		lq.setResponseDataFormat("info", EMUpdate.class);
		lq.setOnBasicDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Plain feedback post with title fixed to the empty string.
	 */
	public static void feedBack(OnStringDataLoadListener lis, String email, String content){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("policy_feedback", "msg");
		lq.addParam("email", email);
		lq.addParam("title", "");
		lq.addParam("content", content);
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
	
	/**
	 * Reports a payment with uid, orderid and payMoney taken from order.FactSubTotal. The JSON
	 * type of each value follows the addProperty overload chosen by the field's Java type.
	 */
	public static void submitPayResult(OnStringDataLoadListener lis, EMOrder order){
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		StringInfoRequest lq = new StringInfoRequest("member_checkorder", "msg");
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", EMApplication.getInstance().getCurrentUser().uid);
		jo.addProperty("orderid", order.orderid);
		jo.addProperty("payMoney", order.FactSubTotal);
		lq.addParam("params", DESCoder.encrypt(jo.toString()));
		lq.setOnStringDataLoadListener(lis);
		util.addRequestTast(lq);
	}
}
