package com.norrilor.lib.logic.classes;

public class EMCoupon {
	public String id;
	public String name;
	public String key;
	public float money;
	public String date;
	/**
	 * 0 while the coupon can still be used.
	 */
	public int isDelete;
}
