/*
 * Stores app settings and objects in SharedPreferences, where each descriptor names a separate
 * preferences file and keys select values inside it. Typed private helpers read and write strings,
 * ints and booleans. Objects are Java-serialized, Base64-encoded and kept as strings. The public
 * methods pair a descriptor with a key for the area file info, the current user and the update
 * data: version, file path and init flag. Every write uses commit, which saves to disk before
 * returning.
 */
package com.norrilor.lib.base.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.norrilor.lib.base.system.Base64;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.EMArea;
import com.norrilor.lib.logic.classes.EMUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SystemData {
	/**
	 * Default returned for an int key that was never saved.
	 */
	public static final int VALUE_ZERO = 0;
	
	/**
	 * KEY_PATH, KEY_VERSION and KEY_IS_EVER_INITED all live in the same update file.
	 */
	private static final String KEY_PATH = "url";
	private static final String KEY_VERSION = "version";
	private static final String KEY_IS_EVER_INITED = "is_inited";
	private static final String DESCRIPTOR_USER = "user";
	private static final String DESCRIPTOR_UPDATE = "update";
	
	private static final String KEY_AREA_DEFAULT = "default_area";
	private static final String DESCRIPTOR_AREA = "area_file";
	private static final String PROVINCE_FILE_FPATH = "province_file_path";
	private static final String CITY_FILE_FPATH = "city_file_path";
	private static final String DIRECT_FILE_FPATH = "direct_file_path";
	
	private static final String DESCRIPTOR_VALUES = "values";
	
	private static final String KEY_CURRENT_USER = "currentUser";

	/**
	 * 存储地域文件信息
	 * 
	 * @param area
	 *            EMArea
	 */
	public static void saveAreaFileInfo(EMArea area) {
		saveData(DESCRIPTOR_AREA, KEY_AREA_DEFAULT, area);
	}
	
	public static EMArea getAreaFileInfo(){
		// Null when nothing is stored or the stored string cannot be decoded.
		return (EMArea) getObjectValueByKey(DESCRIPTOR_AREA,
				KEY_AREA_DEFAULT);
	}
	
	public static void saveCurrentUser(EMUser user){
		saveData(DESCRIPTOR_USER, KEY_CURRENT_USER, user); 
	}
	
	public static EMUser getCurrentUser(){
		return (EMUser)getObjectValueByKey(DESCRIPTOR_USER, KEY_CURRENT_USER);
	}
	
	public static void clearCurrentUser(){
		// Removes only the user key; other entries in the user file stay.
		removeData(DESCRIPTOR_USER,KEY_CURRENT_USER);
	}
	
	private static String getStringVauleByKey(String descriptorName, String key) {
		SharedPreferences sp = EMApplication.getInstance()
				.getSharedPreferences(descriptorName, Context.MODE_PRIVATE);
		if (null != sp) {
			// A key that was never saved gives null.
			return sp.getString(key, null);
		}
		return null;
	}
	
	private static int getIntValueByKey(String descriptorName, String key) {
		SharedPreferences sp = EMApplication.getInstance()
				.getSharedPreferences(descriptorName, Context.MODE_PRIVATE);
		if (null != sp) {
			return sp.getInt(key, VALUE_ZERO);
		}
		return VALUE_ZERO;
	}
	
	private static Boolean getBooleanValueByKey(String descriptorName, String key) {
		SharedPreferences sp = EMApplication.getInstance()
				.getSharedPreferences(descriptorName, Context.MODE_PRIVATE);
		if (null != sp) {
			return sp.getBoolean(key, false);
		}
		return false;
	}
	
	/**
	 * Overloads are chosen by the static type of value: a String path uses this one and an int
	 * version the int one. A boolean flag boxes to the Boolean one, and an EMArea or EMUser falls
	 * to the Object one.
	 */
	private static void saveData(String descriptorName, String key, String value){
		SharedPreferences sp = EMApplication.getInstance()
				.getSharedPreferences(descriptorName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	private static void removeData(String descriptorName, String key){
		SharedPreferences sp = EMApplication.getInstance()
				.getSharedPreferences(descriptorName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}
	
	private static void saveData(String descriptorName, String key, int value){
		SharedPreferences sp = EMApplication.getInstance()
				.getSharedPreferences(descriptorName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * putBoolean takes a primitive, so a null Boolean throws on unboxing.
	 */
	private static void saveData(String descriptorName, String key, Boolean value){
		SharedPreferences sp = EMApplication.getInstance()
				.getSharedPreferences(descriptorName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * obj must be Serializable, along with everything it references; otherwise writeObject throws,
	 * the exception is printed and nothing is saved.
	 */
	private static void saveData(String descriptorName, String key, Object obj){
		SharedPreferences mSharedPreferences = EMApplication.getInstance().getSharedPreferences(descriptorName,
				Context.MODE_PRIVATE); 
		try {  
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// Base64 turns the serialized bytes into text that a string preference can hold.
			String objBase64 = new String(Base64.encode(baos.toByteArray()));
			SharedPreferences.Editor editor = mSharedPreferences.edit();// 获取编辑器
			editor.putString(key, objBase64);
			editor.commit();
		} catch (Exception e) {  
		    e.printStackTrace();  
		}  
	}
	
	/**
	 * Any failure while decoding or reading the object, such as a class that no longer matches the
	 * stored form, is printed and gives null.
	 */
	private static Object getObjectValueByKey(String descriptorName, String key){
		SharedPreferences mSharedPreferences = EMApplication.getInstance().getSharedPreferences(descriptorName,
				Context.MODE_PRIVATE); 
		Object obj = null;
		try {  
            String objBase64 = mSharedPreferences.getString(key, "");
            // An empty string, the default for a missing key, stands for no object.
            if (objBase64.equals("")) {
            	obj = null;
            } else {
                byte[] base64Bytes = Base64.decode(objBase64);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
		return obj;
	}
	
	/***
	 * 存储下载APK文件版本信息
	 * 
	 * @param mVerCode
	 *            int值
	 */
	public static void saveCacheFileVersion(int mVerCode) {
		saveData(DESCRIPTOR_UPDATE, KEY_VERSION, mVerCode);
	}

	/***
	 * 存储已下载APK文件完全路径
	 * 
	 * @param mApkUrl
	 *            String值
	 */
	public static void saveCacheFilePath(String mApkUrl) {
		saveData(DESCRIPTOR_UPDATE, KEY_PATH, mApkUrl);
	}

	/***
	 * 获取之前存储的版本信息
	 * 
	 * @return int 版本号
	 */
	public static int getCacheFileVersion() {
		// Returns VALUE_ZERO when no version has been saved.
		return getIntValueByKey(DESCRIPTOR_UPDATE, KEY_VERSION);
	}

	/***
	 * 提取之前存储的下载APK完全路径
	 * 
	 * @return String 路径
	 */
	public static String getCacheFilePath() {
		// Null when no path has been saved.
		return getStringVauleByKey(DESCRIPTOR_UPDATE, KEY_PATH);
	}
	
	public static boolean isCacheIsEverInited(){
		// False until saveCacheIsEverInited stores true.
		return getBooleanValueByKey(DESCRIPTOR_UPDATE, KEY_IS_EVER_INITED);
	}
	
	/**
	 * 标识是否初始化过
	 */
	public static void saveCacheIsEverInited(boolean isInited){
		saveData(DESCRIPTOR_UPDATE, KEY_IS_EVER_INITED, isInited);
	}
	
}
