/*
 * Plain holder of public text fields: ppt, time, content and reply.
 */
package com.norrilor.lib.logic.classes;

public class EMAsk {
	public String ppt;
	public String time;
	public String content;
	public String reply;
}
