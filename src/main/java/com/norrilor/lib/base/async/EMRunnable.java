/*
 * Base for Runnable tasks that carry an int type code, such as the TYPE_ constants.
 */
package com.norrilor.lib.base.async;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class EMRunnable implements Runnable{
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_HEAVY = 1;
	public static final int TYPE_DOWNLOAD = 2;
	
	protected EMRunnable(int type){
		this.type = type;
	}
	
	/**
	 * Private, so every subclass must pass a type to the protected constructor.
	 */
	private EMRunnable(){}
	
	public int type;
	private ArrayList<HashMap<String,String>> mDatas;
}
