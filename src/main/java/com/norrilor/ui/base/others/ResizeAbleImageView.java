/*
 * An ImageView whose height follows from its measured width. If a drawable is set, the drawable's
 * intrinsic aspect ratio is used. Otherwise a height-to-width ratio is used, which defaults to
 * 0.5625 and can be set from the XML ratio attribute or from setRatio.
 */
package com.norrilor.ui.base.others;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norrilor.R;

/**
 * 在正常情况下使用。
 *
 */
public class   ResizeAbleImageView  extends ImageView {
	
	
	public   static final float  RATIO=0.5625f;
	private  float               mRatio=RATIO;

	
	public ResizeAbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configViewByAttr(context, attrs);
	}

	
	public ResizeAbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configViewByAttr(context, attrs);
	}

	
	public ResizeAbleImageView(Context context) {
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
			// Only the width spec is used; the height spec is ignored in both branches.
			int  width=MeasureSpec.getSize(widthMeasureSpec);
			// For example, a 1080 px width with a 400x300 drawable gives 1080*300/400 = 810.
			int  height=(int)Math.ceil((float)width*d.getIntrinsicHeight()/d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
			
		}else{
			int  width=MeasureSpec.getSize(widthMeasureSpec);
			// For example, 1080 * 0.5625 = 607.5, which is rounded up to 608.
			int  height=(int)Math.ceil(width*mRatio);
			setMeasuredDimension(width,height);	
		}
	}


	private void configViewByAttr(Context  context , AttributeSet  attrs) {
		TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.img_view);
		int   count=array.getIndexCount();
		for(int i=0;i<count;++i){
			int attr=array.getIndex(i);
			switch (attr) {
			case R.styleable.img_view_ratio:
				// If the attribute cannot be read as a float, the 0.5625 default is used.
				mRatio=array.getFloat(attr, RATIO);
				break;

			}
		}
		array.recycle();
	}
	

}
