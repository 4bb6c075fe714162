package com.norrilor.lib.logic.classes;

import java.io.Serializable;

/**
 * One province, city or district; the area reply also names the three area files, their times
 * and where they were saved.
 */
public class EMArea implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String parentId;
	public String name;
	public String postCode;
	public String provinceurl;
	public String cityurl;
	public String areaurl;
	public String provicefmtime;
	public String cityfmtime;
	public String areafmtime;
	public String provinceFilePath;
	public String cityurlFilePath;
	public String areaurlFilePath;
}
