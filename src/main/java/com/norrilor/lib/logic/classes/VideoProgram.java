package com.norrilor.lib.logic.classes;

public class VideoProgram {
	public String goodsid;
	public String name;
	public String theme;
	public String time;
	public float price;
	public String imgUrl;
	public String videoUrl;
	/**
	 * 1 when the product is on sale in the phone shop.
	 */
	public int inphonesale;
}
