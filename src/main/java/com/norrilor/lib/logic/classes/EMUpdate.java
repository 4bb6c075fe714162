/*
 * Plain holder of an update reply: appver, appurl, notice and needupdate.
 */
package com.norrilor.lib.logic.classes;

public class EMUpdate {
	public int appver;
	public String appurl;
	public String notice;
	public int needupdate;
}
