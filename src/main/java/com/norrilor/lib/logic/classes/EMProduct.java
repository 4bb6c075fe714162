package com.norrilor.lib.logic.classes;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class EMProduct {
	public String goodsid;
	public String name;
	public String itemCode;
	public String logoUrl;
	/**
	 * The loaded logo; transient, so it never goes into the JSON sent to the server.
	 */
	public transient Bitmap pic;
	public float priceNorrilor;
	public float priceMaket;
	public float point;
	public float coupons;
	public String salepricename;
	public String marketpricename;
	public int count;
	/**
	 * The row index in the local cart.
	 */
	public int index;
	public String color;
	public String size;
	public ArrayList<MutilColor> colors;
	public ArrayList<MutilSize> sizes;
	public String selectColorId;
	public String selectSizeId;
	public float FactSalePrice;
	public float FactPoint;
	public float Discount;
	public float VipDiscount;
	public float CanPointPrice;
	public int commented;
	public int likeNum;
	public int saleNum;
	public float prc;
	public String feature;
	public String detail;
	public int bCart;
	public ArrayList<String> picUrls;
	public ArrayList<String> picUrlsEnlarge;
	public ArrayList<String> videoUrls;
	public ArrayList<String> promotionInfo;
	private transient String baseGoodsid;

	/**
	 * Names the chosen colour and size in goodsid, as "base_colorId_sizeId" (an id left unchosen
	 * stays empty), so the cart keeps one row per choice. Calling it again replaces the choice.
	 */
	public void setGoodsId() {
		if (baseGoodsid == null) {
			baseGoodsid = goodsid;
		}
		goodsid = baseGoodsid + "_" + (selectColorId == null ? "" : selectColorId) + "_"
				+ (selectSizeId == null ? "" : selectSizeId);
	}

	public static class MutilColor {
		public String id;
		public String color;

		@Override
		public String toString() {
			return color;
		}
	}

	public static class MutilSize {
		public String id;
		public String size;

		@Override
		public String toString() {
			return size;
		}
	}
}
