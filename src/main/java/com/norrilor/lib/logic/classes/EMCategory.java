/*
 * Category tree node; child starts null, not empty, until it is assigned.
 */
package com.norrilor.lib.logic.classes;

import java.util.ArrayList;

public class EMCategory {
	public String id;
	public String name;
	public String logoUrl;
	public ArrayList<EMCategory> child;
}
