/*
 * Shows one saved contact address as a list row, filling labels from an EMContact. The
 * four-argument bindData picks the img_status icon from the edit and selection flags, and the
 * one-argument bindData shows that icon only for the default contact. changeSelectStatus later
 * swaps the same icon between the red hook and a transparent image without rebinding the row.
 * onImageLoaded sets img_pic and passes the bitmap to CacheDataBase under mProId.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.io.CacheDataBase;
import com.norrilor.lib.intf.OnImageLoadListener;
import com.norrilor.lib.logic.classes.EMContact;

public class AddressCellView extends RelativeLayout implements OnImageLoadListener {
	private static final String TAG_PIC = "DEFAULT_PIC";
	private String mProId;
	private boolean mSelectMode;
	
	
	public AddressCellView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.view_adress_cell, this);
	}
	
	public void setSelectMode(){
		mSelectMode = true;
	}
	
	/**
	 * In edit mode the icon is a checkbox that follows isSelected. Otherwise only the default
	 * contact (setAsDefault == 1) gets the red hook, and all others get an arrow.
	 */
	public void bindData(EMContact contact, boolean isEdited, boolean isSelected) {
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(contact.userName);
		
		TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvPhone.setText(contact.phone);
		
		TextView tvAddr = (TextView) findViewById(R.id.tv_address);
		// The three region parts are joined with no separator, and by Java string concatenation a
		// null part appears as the text "null".
		tvAddr.setText(contact.province+contact.city+contact.area);
		
		TextView tvAddrDetail = (TextView) findViewById(R.id.tv_addr_detail);
		tvAddrDetail.setText(contact.address);
		
		TextView tvCode = (TextView) findViewById(R.id.tv_code);
		tvCode.setText(contact.code);
		
		ImageView img_selected = (ImageView) findViewById(R.id.img_status);
		if (isEdited){
			if (isSelected)
				img_selected.setImageResource(R.drawable.img_box_select);
			else
				img_selected.setImageResource(R.drawable.img_box);
		}else {
			// Only the value 1 counts as default, so any other number shows the arrow.
			if (contact.setAsDefault == 1){
				img_selected.setImageResource(R.drawable.img_red_hook);
			}else 
				img_selected.setImageResource(R.drawable.img_my_arrow);
		}
	}
	
	/**
	 * Display-only variant with no edit mode: the default contact shows the red hook, and every
	 * other contact hides the icon but keeps its space.
	 */
	public void bindData(EMContact contact) {
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(contact.userName);
		
		TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvPhone.setText(contact.phone);
		
		TextView tvAddr = (TextView) findViewById(R.id.tv_address);
		tvAddr.setText(contact.province+contact.city+contact.area);
		
		TextView tvAddrDetail = (TextView) findViewById(R.id.tv_addr_detail);
		tvAddrDetail.setText(contact.address);
		
		TextView tvCode = (TextView) findViewById(R.id.tv_code);
		tvCode.setText(contact.code);
		
		ImageView img_selected = (ImageView) findViewById(R.id.img_status);
		if (contact.setAsDefault == 1){
			img_selected.setImageResource(R.drawable.img_red_hook);
			// Made visible again because a reused row may have been hidden by an earlier bind of a
			// non-default contact.
			img_selected.setVisibility(VISIBLE);
		}else {
			// INVISIBLE rather than GONE, so the other views in the row keep their positions.
			img_selected.setVisibility(INVISIBLE);
		}
	}

	public void onImageLoaded(String tag, Bitmap bmp) {
		ImageView imgView = (ImageView) findViewById(R.id.img_pic);
		imgView.setImageBitmap(bmp);
		
		CacheDataBase.updateCartProductuPic(mProId, bmp);
	}
	
	/**
	 * Flips only the icon, without rebinding the text; a transparent image stands for "not
	 * selected".
	 */
	public void changeSelectStatus(boolean isSelected) {
		ImageView imgView = (ImageView) findViewById(R.id.img_status);
		if (isSelected)
			imgView.setImageResource(R.drawable.img_red_hook);
		else
			imgView.setImageResource(R.drawable.bg_transparency);
	}
}
