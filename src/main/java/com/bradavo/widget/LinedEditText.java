/*
 * An EditText that draws grey ruled lines beneath its text, drawing enough lines to fill the
 * view's height even when the text has fewer lines.
 */
package com.bradavo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {
	private Paint mPaint;

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xffC9C9C9);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = 5;
		int right = 5;

		int count = getLineCount();
		int width = getWidth() - right;
		// Whole lines that fit minus one; e.g. height 300 and line height 30 give 9, and the loop
		// then draws 10 lines.
		int height = getHeight() / getLineHeight() - 1;
		if(height >count){
			count = height;
		}
		int startY = getLineHeight() + 8;
		mPaint.setColor(0xffC9C9C9);				
		for (int i = 0; i < count+1; i++) {
			canvas.drawLine(left, startY + 3, width, startY + 3, mPaint);
			startY += getLineHeight();
		}
		// Called after the lines are drawn so the text paints over them.
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int w, int h) {
		super.onMeasure(w, h);
	}
}
