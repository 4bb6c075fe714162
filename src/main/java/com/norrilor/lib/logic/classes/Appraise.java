/*
 * Plain holder of one review: its author's user name, text and date.
 */
package com.norrilor.lib.logic.classes;

public class Appraise {
	public String userName;
	public String detail;
	public String date;
}
