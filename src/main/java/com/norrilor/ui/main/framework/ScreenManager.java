/*
 * Tag strings that identify screens. EMScreen.equals compares only these tags, so two screens
 * built with the same string count as equal.
 */
package com.norrilor.ui.main.framework;

public class ScreenManager {

	public static final String TAG_BUY_SCREEN = null;
	public static final String TAG_DETAIL_SCREEN = "screen_detail";
	public static final String TAG_CART_SCREEN = "screen_cart";
	/**
	 * Same string as TAG_MY_EM in EMBaseActivity, as TAG_LOGIN_SCREEN matches TAG_LOGIN, so
	 * screens built with either constant of a pair compare equal.
	 */
	public static final String TAG_MY_EM_SCREEN = "screen_my_em";
	/**
	 * Holds the same value as TAG_SCREEN_PRODUCT_INFO; onVideoResult builds its ProductInfoScreen
	 * with this one.
	 */
	public static final String TAG_PRODUCT_INFO = "screen_product_info";
	// 用户信息
	public static final String TAG_USER_INFO_SCREEN = "screen_user_info";
	// 我的优惠券
	public static final String TAG_COUPON_SCREEN = "screen_coupon";
	// 订单
	public static final String TAG_ORDER_SCREEN = "screen_order";
	// 我的提问
	public static final String TAG_ASK_SCREEN = "screen_ask";
	// 我的收藏
	public static final String TAG_COLLECT_SCREEN = "screen_collect";
	public static final String TAG_VIDEO_NOTICE_SCREEN = "screen_notice";
	// 商品评价
	public static final String TAG_APPRAISE_SCREEN = "scree_appraise";
	// 订单详细
	public static final String TAG_ORDER_DETAIL_SCREEN = "screen_order_detail";
	// 登录
	public static final String TAG_LOGIN_SCREEN = "screen_login";
	// 注册
	public static final String TAG_SIGN_UP_SCREEN = "screen_sign_up";
	// 关联提问
	public static final String TAG_SCREEN_RELATE_ASK = "sreen_relate_ask";
	// 地址管理
	public static final String TAG_ADDRESS_MAN_SCREEN = "screen_address_manger";
	//商品关联listview
	public static final String TAG_SCREEN_PRODUCT_LIST = "product_list_view";
	// 提交订单
	public static final String TAG_SCREEN_CONFIT_ORDER = "screen_config_order";
	// H5
	public static final String TAG_HTML_SREEN = "screen_html";
	// 新商品评价
	public static final String TAG_NEW_APPRAISE_SCREEN = "screen_new_appraise";
	// 商品信息
	public static final String TAG_SCREEN_PRODUCT_INFO = "screen_product_info";
	// 反馈
	public static final String TAG_FEED_BACK_SREEN = "screen_feed_back";
	// 更多
	public static final String TAG_MORE_SCREEN = "screen_more";
	// 新增地址
	public static final String TAG_SCREEN_CREATE_ADDRESS = "screen_create_address";
	// TV用户登录注册
	public static final String TAG_TV_USER_SIGN_SCREEN = "screen_tv_user_sign_up";
}
