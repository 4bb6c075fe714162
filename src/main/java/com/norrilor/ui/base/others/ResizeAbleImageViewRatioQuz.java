/*
 * An ImageView that measures itself like ResizeAbleImageView. With a drawable, the height follows
 * the drawable's intrinsic aspect ratio. Without one, it uses mRatio, which defaults to 1 and is
 * not read from XML, so the view is square unless setRatio is called.
 */
package com.norrilor.ui.base.others;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class  ResizeAbleImageViewRatioQuz extends ImageView {
	
	public   static final float  RATIO=1;
	private  float               mRatio=RATIO;

	
	public ResizeAbleImageViewRatioQuz(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public ResizeAbleImageViewRatioQuz(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public ResizeAbleImageViewRatioQuz(Context context) {
		super(context);
	}

	
	
	/**
	 * 设置宽高比例。
	 * @param mRatio
	 */
	public void setRatio(float mRatio) {
		this.mRatio = mRatio;
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d=this.getDrawable();
		if(d!=null){
			int  width=MeasureSpec.getSize(widthMeasureSpec);
			// For example, a 600 px width with a 200x100 drawable gives a height of 300.
			int  height=(int)Math.ceil((float)width*d.getIntrinsicHeight()/d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
			
		}else{
			int  width=MeasureSpec.getSize(widthMeasureSpec);
			// With the default ratio of 1, a 600 px width gives a 600 px height.
			int  height=(int)Math.ceil(width*mRatio);
			setMeasuredDimension(width,height);	
		}
	}
	

}
