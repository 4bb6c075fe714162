package com.norrilor.lib.logic.classes;

public class EMAdv {
	/**
	 * "1" opens the product mode.goodsid, "2" the product list that mode describes.
	 */
	public String act;
	public String advUrl;
	public String title;
	public String info;
	public ProductListRequestConfig mode;
}
