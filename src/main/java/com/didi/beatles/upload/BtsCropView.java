/*
 * Draws the crop overlay: a translucent dark mask over everything outside a centred square of side
 * width − 2·BORDERDISTANCE, plus a 2 px white outline around that square. The square uses the same
 * formula as the crop window in BtsCropImageView.
 */
package com.didi.beatles.upload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BtsCropView extends View{
	public static final int BORDERDISTANCE = 50;
	private Paint mPaint;
	public BtsCropView(Context context) {
		this(context,null);
	}
	
	public BtsCropView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BtsCropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int maxX  = getWidth();
		int maxY  = getHeight();
		// Example: a 600×1000 view gives a 500 px square spanning x 50–550 and y 250–750.
		int borderLength = maxX - BORDERDISTANCE * 2;
		// The partial alpha dims the image beneath instead of hiding it.
		mPaint.setColor(0xAA000000);
		// Four strips (top, bottom, left and right) cover the area outside the square without
		// overlapping.
		canvas.drawRect(0, 0, maxX, (maxY - borderLength)/2, mPaint);
		canvas.drawRect(0, (maxY + borderLength)/2, maxX, maxY, mPaint);
		canvas.drawRect(0, (maxY - borderLength)/2, BORDERDISTANCE, 
				(maxY + borderLength)/2, mPaint);
		canvas.drawRect(BORDERDISTANCE + borderLength, (maxY - borderLength)/2,
				maxX, (maxY + borderLength)/2, mPaint);
		mPaint.setColor(0xffffffff);
		mPaint.setStrokeWidth(2);
		canvas.drawLine(BORDERDISTANCE,(maxY - borderLength)/2,maxX - BORDERDISTANCE,
				(maxY - borderLength)/2, mPaint);
		canvas.drawLine(BORDERDISTANCE,(maxY + borderLength)/2,maxX - BORDERDISTANCE,
				(maxY + borderLength)/2, mPaint);
		canvas.drawLine(BORDERDISTANCE,(maxY - borderLength)/2,BORDERDISTANCE,
				(maxY + borderLength)/2, mPaint);
		canvas.drawLine(maxX - BORDERDISTANCE,(maxY - borderLength)/2,maxX - BORDERDISTANCE,
				(maxY + borderLength)/2, mPaint);
	}
}
