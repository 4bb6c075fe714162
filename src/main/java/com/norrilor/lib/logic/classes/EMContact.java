/*
 * One address with receiver and phone; province, city and area are each kept both by name and by
 * id.
 */
package com.norrilor.lib.logic.classes;

public class EMContact {
	public String addrid;
	public String uid;
	public String userName;
	public String phone;
	public String address;
	public String code;
	public String province;
	public String city;
	public String area;
	public String provinceId;
	public String cityId;
	public String areaId;
	/**
	 * 1 for the default address.
	 */
	public int setAsDefault;
}
