/*
 * Product list query filters and sort keys; an advert's mode carries one too.
 */
package com.norrilor.lib.logic.classes;

public class ProductListRequestConfig {
	public String cid1;
	public String cid2;
	public String cid3;
	public String bid;
	public String key;
	public String sorty;
	public String sortp;
	public String goodsid;
}
