/*
 * Darkens an image view while it is pressed and restores it on release or cancel. It keeps no
 * per-view state, so one shared instance serves every picture that installs it.
 */
package com.norrilor.ui.main.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;

public class MaskOnTouchListener implements View.OnTouchListener {

	private static MaskOnTouchListener mInstance = null;

	public synchronized static MaskOnTouchListener getInstance() {
		if (mInstance == null) {
			mInstance = new MaskOnTouchListener();
		}
		return mInstance;
	}

	private MaskOnTouchListener() {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.v("TEST", "Action:" + event.getAction());
		ImageView imageView = (ImageView) v;
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				drawable.setColorFilter(null);
				imageView.setImageDrawable(drawable);
				imageView.invalidate();
				// Because onTouch returns true, the view's own click detection never runs, so the
				// click is fired here on release.
				v.performClick();
				break;
			case MotionEvent.ACTION_DOWN:
				// SRC_OVER draws the translucent gray over the picture, which gives the pressed
				// look.
				drawable.setColorFilter(EMApplication.getInstance()
						.getResources().getColor(R.color.gray_translucent),
						PorterDuff.Mode.SRC_OVER);
				imageView.setImageDrawable(drawable);
				imageView.invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				drawable.setColorFilter(null);
				imageView.setImageDrawable(drawable);
				imageView.invalidate();
				break;
			}
		}
		return true;
	}

}
