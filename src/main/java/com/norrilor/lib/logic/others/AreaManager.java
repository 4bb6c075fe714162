/*
 * Keeps the province, city and district lists for the app, backed by three JSON files that are
 * downloaded and kept on disk. Creating the singleton asks RequestManager for the current file
 * info, with itself as listener. onBaseDataLoaded stores that record in mCurrentArea, and
 * getAreaData compares it with the record saved in SystemData, queuing a DownLoadRunable for each
 * file that is missing or changed. Each finished download writes its path into mCurrentArea and
 * saves the record again. The getters parse a file on first use, so its path in mCurrentArea must
 * already be set.
 */
package com.norrilor.lib.logic.others;

import android.util.Log;

import com.norrilor.lib.base.io.FileManagerUtil;
import com.norrilor.lib.base.io.SystemData;
import com.norrilor.lib.base.network.OnDownLoadListener;
import com.norrilor.lib.intf.IWebServicesUtil;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.logic.classes.EMArea;
import com.norrilor.lib.logic.webservices.DownLoadRunable;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.FileReader;
import java.util.ArrayList;

public class AreaManager implements OnDownLoadListener,
		OnBasicDataLoadListener<EMArea> {
	private static final String TAG = "AreaManager";
	/**
	 * These codes double as download tags. Each is turned into a string for DownLoadRunable and
	 * parsed back in onDownLoadFinish to choose which path field to fill; TYPE_ALL is only sent
	 * with the file info request.
	 */
	private static final int TYPE_ALL = 0;
	private static final int TYPE_PROVINCES = 1;
	private static final int TYPE_CITY = 2;
	private static final int TYPE_DIRECT = 3;
	private static final String PROVINCES_FLIE_URL = "http://203.0.113.10/apiclient/asset/files/provinces.txt";
	private static final String CITY_FLIE_URL = "http://203.0.113.10/apiclient/asset/files/cities.txt";
	private static final String DIRECT_FLIE_URL = "http://203.0.113.10/apiclient/asset/files/areas.txt";
	private static AreaManager mInstance;
	private ArrayList<EMArea> mProvinces;
	private ArrayList<EMArea> mCitys;
	private ArrayList<EMArea> mDirects;
	private EMArea mCurrentArea;

	/**
	 * The first call also starts the file info request from the constructor.
	 */
	public static synchronized AreaManager getInstance() {
		if (mInstance == null) {
			mInstance = new AreaManager();
		}
		return mInstance;
	}

	/**
	 * The province file is parsed only while mProvinces is null. If parsing fails, the field stays
	 * null and null is returned, so the next call tries again.
	 */
	public ArrayList<EMArea> getProvinces() {
		if (mProvinces == null) {
			getProvinceDataFormLoacal();
		}
		return mProvinces;
	}

	public ArrayList<EMArea> getCity(String id) {
		return getCityDataFormLoacal(id);
	}

	public ArrayList<EMArea> getDirect(String id) {
		return getDirectDataFormLoacal(id);
	}

	private AreaManager() {
		getAreaDataFileInfo();
	}

	private void getAreaDataFileInfo() {
		RequestManager.getAreaInfo(this, TYPE_ALL);
	}

	/**
	 * With no saved record, all three files are fetched. Otherwise each file is handled on its
	 * own: if its modification time differs from the saved one, the old file is deleted and a new
	 * download is queued. If the times match, the saved path is copied into mCurrentArea, the same
	 * object as area, so the getters can read the existing file. For example, if only cityfmtime
	 * changed, only the city file is downloaded.
	 */
	private void getAreaData(EMArea area) {
		EMArea areaLocal = SystemData.getAreaFileInfo();
		if (areaLocal == null) {
			requestAreaData(area);
		} else {
			IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
			if (!areaLocal.provicefmtime.equals(area.provicefmtime)) {
				FileManagerUtil.deletFile(areaLocal.provinceFilePath);
				DownLoadRunable req = new DownLoadRunable(area.provinceurl,
						String.valueOf(TYPE_PROVINCES));
				req.setOnDownLoadListener(this);
				util.addRequestTast(req);
			} else {
				mCurrentArea.provinceFilePath = areaLocal.provinceFilePath;
			}
			if (!areaLocal.cityfmtime.equals(area.cityfmtime)) {
				FileManagerUtil.deletFile(areaLocal.cityurlFilePath);
				DownLoadRunable req = new DownLoadRunable(area.cityurl,
						String.valueOf(TYPE_CITY));
				req.setOnDownLoadListener(this);
				util.addRequestTast(req);
			} else {
				mCurrentArea.cityurlFilePath = areaLocal.cityurlFilePath;
			}
			if (!areaLocal.areafmtime.equals(area.areafmtime)) {
				FileManagerUtil.deletFile(areaLocal.areaurlFilePath);
				DownLoadRunable req = new DownLoadRunable(area.areaurl,
						String.valueOf(TYPE_DIRECT));
				req.setOnDownLoadListener(this);
				util.addRequestTast(req);
			} else {
				mCurrentArea.areaurlFilePath = areaLocal.areaurlFilePath;
			}
		}
	}

	/**
	 * The whole district file is read into mDirects once, then filtered by parentId on every call.
	 * For entries with parentIds "1", "1" and "2", an id of "1" gives a new two-item list. Any
	 * failure, such as an unset path or an unreadable file, is printed, and whatever was collected
	 * so far is returned, possibly an empty list.
	 */
	private ArrayList<EMArea> getDirectDataFormLoacal(String id) {
		ArrayList<EMArea> areas = new ArrayList<EMArea>();
		try {
			if (mDirects == null) {
				Gson gs = new Gson();
				JsonReader reader = new JsonReader(new FileReader(
						mCurrentArea.areaurlFilePath));
				java.lang.reflect.Type type = new TypeToken<ArrayList<EMArea>>() {
				}.getType();
				mDirects = gs.fromJson(reader, type);
				reader.close();
			}
			for (EMArea area : mDirects) {
				if (area.parentId.equals(id)) {
					areas.add(area);
				}
			}
			return areas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return areas;
	}

	/**
	 * Uses the same read-once-then-filter scheme as the district lookup, over the city file and
	 * mCitys.
	 */
	private ArrayList<EMArea> getCityDataFormLoacal(String id) {
		ArrayList<EMArea> areas = new ArrayList<EMArea>();
		try {
			if (mCitys == null) {
				Gson gs = new Gson();
				JsonReader reader = new JsonReader(new FileReader(
						mCurrentArea.cityurlFilePath));
				java.lang.reflect.Type type = new TypeToken<ArrayList<EMArea>>() {
				}.getType();
				mCitys = gs.fromJson(reader, type);
				reader.close();
			}
			for (EMArea area : mCitys) {
				if (area.parentId.equals(id)) {
					areas.add(area);
				}
			}
			return areas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return areas;
	}

	private void getProvinceDataFormLoacal() {
		try {
			Gson gs = new Gson();
			JsonReader reader = new JsonReader(new FileReader(
					mCurrentArea.provinceFilePath));
			java.lang.reflect.Type type = new TypeToken<ArrayList<EMArea>>() {
			}.getType();
			mProvinces = gs.fromJson(reader, type);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All three downloads are queued, each tagged with its type code so onDownLoadFinish can tell
	 * the results apart.
	 */
	private void requestAreaData(EMArea area) {
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		DownLoadRunable provinceReq = new DownLoadRunable(area.provinceurl,
				String.valueOf(TYPE_PROVINCES));
		provinceReq.setOnDownLoadListener(this);
		util.addRequestTast(provinceReq);
		DownLoadRunable cityReq = new DownLoadRunable(area.cityurl,
				String.valueOf(TYPE_CITY));
		cityReq.setOnDownLoadListener(this);
		util.addRequestTast(cityReq);
		DownLoadRunable directReq = new DownLoadRunable(area.areaurl,
				String.valueOf(TYPE_DIRECT));
		directReq.setOnDownLoadListener(this);
		util.addRequestTast(directReq);
	}

	@Override
	public void onDownLoadStart(String id, long fileSize) {

	}

	@Override
	public void onProgressUpdate(String id, long size) {

	}

	/**
	 * id is the tag given to DownLoadRunable, so "2" selects TYPE_CITY and sets the city path. A
	 * code outside the three types sets nothing but still saves the record, which keeps the new
	 * times and paths for the next comparison in getAreaData.
	 */
	@Override
	public void onDownLoadFinish(String id, String path) {
		Log.v(TAG, "The file path is:" + path);
		switch (Integer.valueOf(id)) {
		case TYPE_PROVINCES:
			mCurrentArea.provinceFilePath = path;
			break;
		case TYPE_CITY:
			mCurrentArea.cityurlFilePath = path;
			break;
		case TYPE_DIRECT:
			mCurrentArea.areaurlFilePath = path;
			break;
		}
		SystemData.saveAreaFileInfo(mCurrentArea);
	}

	/**
	 * Drops the parsed lists so the next lookups read the files from disk again; mCurrentArea is
	 * kept.
	 */
	public void release() {
		mProvinces = null;
		mCitys = null;
		mDirects = null;
	}

	/**
	 * The record must be stored before getAreaData runs, because getAreaData writes reused paths
	 * into mCurrentArea.
	 */
	@Override
	public void onBaseDataLoaded(EMArea data) {
		mCurrentArea = data;
		getAreaData(data);
	}

	@Override
	public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg) {

	}
}
