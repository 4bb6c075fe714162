/*
 * Plain holder pairing a brand's id with its display name.
 */
package com.norrilor.lib.logic.classes;

public class EMBrand {
	public String id;
	public String name;
}
