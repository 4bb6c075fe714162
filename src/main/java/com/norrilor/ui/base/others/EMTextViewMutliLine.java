/*
 * A TextView that draws its own text, wrapping character by character up to a maximum number of
 * lines (2 by default). When the text needs more lines than that, the last allowed line ends with
 * "...". onDraw adds up per-character widths and starts a new line when the sum exceeds the view
 * width. Each line's baseline is the text-bounds height times the line number, plus 0.1 of that
 * height for each earlier line.
 */
package com.norrilor.ui.base.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public  class  EMTextViewMutliLine  extends TextView  {

	
	private  static  final  java.lang.String  TAG="EMTextViewMutliLine";
	private  static final float  SPACE_FACT= 0.100f;
	private  static  final     int DEFAULT_MAX_LINE=2;
	private  int                     mMaxLine;
	private   static final java.lang.String    DEFAULT_ELLIPSIZE="...";
	
	
	public EMTextViewMutliLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView ();
	}


	/**
	 * 初始化默认的View。
	 */
	private void initView() {
		this.mMaxLine=DEFAULT_MAX_LINE;
		
	}
	
	/**
	 * 设置最大行数。
	 * @param maxLines
	 */
	public void setEMMaxLines(int maxLines) {
		this.mMaxLine=maxLines;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint  paint= getPaint();
		paint.setColor(getTextColors().getDefaultColor());
		 String   str=(String) this.getText();
		 Rect   bounds=new Rect(); 
		 float  [] widths=new float[str.length()];
		 paint.getTextWidths(str, 0, str.length(), widths);
		 float     width=0;
		 paint.measureText(str, 0, str.length());
		 paint.getTextBounds(str, 0, str.length(), bounds);
		 int  line=0;
		 int   lineStart=0;
		for(int  i=0;i<widths.length;++i){
			width+=widths[i];
			// A line breaks as soon as the summed character widths exceed the view width, and the
			// width count restarts with the character that did not fit.
			if(width>getWidth()){
				++line;
				width=widths[i];
				
				//当大于最大的行数分行数的时候，则截取。 
				if(line>=mMaxLine){
					String  ellipse=(String)this.getText();
					// The substring ends 3 characters before the break and "..." brings it back to
					// length i, so the draw from lineStart to i shows the last three visible
					// characters replaced by dots.
					ellipse=ellipse.substring(0,(i-DEFAULT_ELLIPSIZE.length()));
					ellipse=ellipse+DEFAULT_ELLIPSIZE;
					canvas.drawText(ellipse, lineStart, i, 0,  (line - 1)*SPACE_FACT*bounds.height() +line *bounds.height(), paint); 
					return ;
				}else{
					//当小于最大的行数的时候
					canvas.drawText((String)this.getText(), lineStart, i, 0,  (line - 1)*SPACE_FACT*bounds.height() + line *bounds.height(), paint); 
					lineStart=i;
				}
			}
		}
		
		//绘制最后一行。
		canvas.drawText((String)this.getText(), lineStart, str.length(), 0,(line+1)*bounds.height()+line*SPACE_FACT*bounds.height(), paint);

	}
	


}
