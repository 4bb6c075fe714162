/*
 * Static helpers over a SQLite cache database holding two tables: cached images keyed by url, and
 * cart products. Each method builds a new helper on the application context, opens the database,
 * does one query or write and closes it again, so no connection is kept between calls. Cart rows
 * map to EMProduct fields, with the picture stored as PNG bytes and decoded back to a Bitmap on
 * read. Only image inserts are serialized through a lock.
 */
package com.norrilor.lib.base.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.classes.ImageCache;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class CacheDataBase {
	public static final String TAG = "CacheDataBase";
	private static final String SQL_GET_CART_COUNT = "select count(*) from cart_caches";
	private static final String SQL_GET_CART_INFOS = "select * from cart_caches limit ?,?";
	private static final String FIND_IMG_BY_URL = "url = ?";
	private static final String FIND_CART_BY_ID = "id = ?";
	private static final String FIND_CART_BY_INDEX = "indexs = ?";
	private static final String FIND_CART_PRODUCT_BY_INDEX = " limit ?,?";
	/**
	 * Shared by all threads so that image cache inserts run one at a time.
	 */
	private static Object mImageCacheLock = new Object();
	
	/**
	 * Counts all cart rows through a compiled statement whose single long result is cast to int.
	 */
	public static int getCartCount(){
		CacheDataBaseHelper dbHelper = new CacheDataBaseHelper(EMApplication.getInstance());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int count = (int)db.compileStatement(SQL_GET_CART_COUNT).simpleQueryForLong();
		Log.v(TAG,"The count of the record is:"+count);
		db.close();
		return count;
	}
	
	/**
	 * Pages through the cart: startIndx 20 with count 10 skips 20 rows and returns up to the next
	 * 10, in the order SQLite yields them. An empty page gives an empty list.
	 */
	public static ArrayList<EMProduct> getCartInfos(int startIndx,int count){
		ArrayList<EMProduct> results = new ArrayList<EMProduct>();
		CacheDataBaseHelper dbHelper = new CacheDataBaseHelper(EMApplication.getInstance());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// LIMIT takes an offset and a row count
		Cursor cur = db.rawQuery(SQL_GET_CART_INFOS,new String[]{String.valueOf(startIndx), String.valueOf(count)});
		if(cur.moveToFirst()){
			do{
				EMProduct pro = new EMProduct();
				// Columns are resolved by name for each row, so their order in the table does not
				// matter.
				pro.index = cur.getInt(cur.getColumnIndex("indexs"));
				pro.name = cur.getString(cur.getColumnIndex("name"));
				pro.goodsid = cur.getString(cur.getColumnIndex("id"));
				pro.itemCode = cur.getString(cur.getColumnIndex("item_code"));
				pro.point = cur.getFloat(cur.getColumnIndex("feed_coupons"));
				pro.priceNorrilor = cur.getFloat(cur.getColumnIndex("price"));
				pro.color = cur.getString(cur.getColumnIndex("color"));
				pro.size = cur.getString(cur.getColumnIndex("size"));
				pro.count = cur.getInt(cur.getColumnIndex("count"));
				byte[] buf = cur.getBlob(cur.getColumnIndex("pic"));
				// A row without a stored picture leaves pro.pic null.
				if(null != buf){
					pro.pic = BitmapFactory.decodeByteArray(buf, 0, buf.length);
				}
				pro.logoUrl = cur.getString(cur.getColumnIndex("pic_url"));
				results.add(pro);
			}while(cur.moveToNext());
		}
		cur.close();
		db.close();
		return results;
	}
	
	public static void delCartProduct(Integer[] indexs){
		CacheDataBaseHelper dbHelper = new CacheDataBaseHelper(EMApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Builds "(3,7,9)" from {3,7,9}: the trailing comma is cut before the closing parenthesis
		// is added. An empty array gives "()", which deletes nothing.
		String indexsStr = "(";
		// Unboxes each Integer, so a null element throws here before anything is deleted.
		for(int i : indexs){
			indexsStr = indexsStr + i + ",";
		}
		if(indexs.length > 0)indexsStr = indexsStr.substring(0,indexsStr.length()-1);
		indexsStr = indexsStr + ")";
		SQLiteStatement statemnt = db.compileStatement("delete from cart_caches where indexs in " + indexsStr);
		statemnt.execute();
		db.delete("cart_caches", FIND_CART_BY_ID, new String[]{});
		db.close();
	}
	
	/**
	 * Sets the count on every row whose id equals proId; when no such row exists, nothing changes
	 * and no error is raised.
	 */
	public static void updateCartProductCount(String proId, int count){
		CacheDataBaseHelper dbHelper = new CacheDataBaseHelper(EMApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("count", count);
		db.updateWithOnConflict("cart_caches", values, FIND_CART_BY_ID, new String[]{proId}, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}
	
	public static void updateCartProductuPic(String proId, Bitmap pic){
		// A null bitmap returns before the database is opened.
		if(null == pic)return;
		CacheDataBaseHelper dbHelper = new CacheDataBaseHelper(EMApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the stored bytes.
		pic.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] buf = baos.toByteArray();
		values.put("pic", buf);
		db.updateWithOnConflict("cart_caches", values, FIND_CART_BY_ID, new String[]{proId}, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}
	
	/**
	 * Adds a product to the cart, merging by goodsid. If a row with that id exists, the stored
	 * count is added to product.count, which changes the caller's object, and the row is
	 * overwritten: a stored 2 plus a new 3 writes 5. Otherwise a new row is inserted with the next
	 * autoincrement index.
	 */
	public static void insertCartCache(EMProduct product){
		CacheDataBaseHelper dbHelper = new CacheDataBaseHelper(EMApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", product.name);
		values.put("id", product.goodsid);
		values.put("item_code", product.itemCode);
		values.put("feed_coupons", product.point);
		values.put("price", product.priceNorrilor);
		values.put("count", product.count);
		values.put("pic_url", product.logoUrl);
		values.put("color", product.color);
		values.put("size", product.size);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Without a bitmap the pic column is left out of values, so an existing row keeps its old
		// picture.
		if(null != product.pic){
			product.pic.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] buf = baos.toByteArray();
			values.put("pic", buf);
		}
		Cursor cur = db.query("cart_caches", null, FIND_CART_BY_ID, new String[]{product.goodsid}, null, null, null);
		if(cur.moveToFirst()){
			//update
			product.count += cur.getInt(cur.getColumnIndex("count"));
			values.put("count", product.count);
			db.updateWithOnConflict("cart_caches", values, FIND_CART_BY_ID, new String[]{product.goodsid}, SQLiteDatabase.CONFLICT_REPLACE);
		}else{
			//insert
			db.insertWithOnConflict("cart_caches", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		cur.close();
		db.close();
	}
	
	/**
	 * The url column has no unique constraint and indexs is autoincremented, so each call adds a
	 * new row, even for a url already stored.
	 */
	public static void insertImageCache(ImageCache cache){
		synchronized (mImageCacheLock) {
			Log.v(TAG, "insertImageCache...!");
			CacheDataBaseHelper dbHelper = new CacheDataBaseHelper(EMApplication.getInstance());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("url", cache.url);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			cache.img.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] buf = baos.toByteArray();
			values.put("img", buf);
			db.insertWithOnConflict("img_caches", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			db.close(); 
			Log.v(TAG, "insertImageCache... Over!");
		}
	}
	
	/**
	 * Returns the decoded image of the first row found for url, or null when none is stored.
	 */
	public static Bitmap getImageCache(String url){
		CacheDataBaseHelper dbHelper = new CacheDataBaseHelper(EMApplication.getInstance());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.query("img_caches", null, FIND_IMG_BY_URL, new String[]{url}, null, null, null);
		Bitmap bmp = null;
		if(cur.moveToFirst()){
			byte[] buf = cur.getBlob(cur.getColumnIndex("img"));
			bmp = BitmapFactory.decodeByteArray(buf, 0, buf.length);
		}
		cur.close();
		db.close();
		return bmp;
	}
	
	/**
	 * onCreate runs only when the database file does not yet exist, and it builds both tables.
	 */
	private static class CacheDataBaseHelper extends SQLiteOpenHelper {

		private static final String TABLE_NAME_IMAGE_CACHES = "img_caches";
		private static final String TABLE_NAME_CART_CACHES = "cart_caches";
		private static final String DATABASE_NAME = "db_caches";
		private static final int DATABASE_VERSION = 1;

		public CacheDataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.v(TAG, "Create Tables....!");
			createImageCacheTable(db);
			createCartCacheTable(db);
		}
		
		private void createImageCacheTable(SQLiteDatabase db){
			// Image rows hold an autoincrement key, the source url and the PNG bytes.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_IMAGE_CACHES
					+ " (indexs INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "url TEXT," + "img BLOB" + ");");
		}
		
		private void createCartCacheTable(SQLiteDatabase db){
			// Cart rows hold the autoincrement indexs used for deletion and the product id used
			// for merging and updates. Prices are stored as REAL and the picture as a PNG blob.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CART_CACHES
					+ " (indexs INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "name TEXT,"
					+ "id TEXT,"
					+ "item_code TEXT,"
					+ "feed_coupons REAL,"
					+ "price REAL,"
					+ "count INTEGER,"
					+ "pic_url TEXT,"
					+ "size TEXT,"
					+ "color TEXT,"
					+ "pic BLOB" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
}
