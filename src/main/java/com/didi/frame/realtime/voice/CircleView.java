/*
 * Draws one filled circle whose radius follows a volume level in dB. init must run first: it
 * centers the circle on half the screen width and half the given height and fixes the smallest
 * radius. Each drawCircle call then maps a new level to a radius and redraws. onDraw clamps again,
 * keeping the radius between the minimum and the smaller center coordinate.
 */
package com.didi.frame.realtime.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.didi.common.util.LogUtil;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

public class CircleView extends View {
	
	private float x;
	private float y;
	private final static float VOLUME_MAX=40;
	private float minRadius;
	private float radius;
	
	public CircleView(Context context) {
		super(context);
	}
	
	public CircleView(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public CircleView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		
	}
	
	/**
	 * Scales linearly so that VOLUME_MAX dB reaches the center y, then clamps to [minRadius, y].
	 * Example: y=100, minRadius=20 and db=20 give r=50, while db=4 gives 10, which is raised to
	 * 20.
	 */
	private void setRadius(double db){
		LogUtil.d("voice="+db);
		float r=y*(float)db/VOLUME_MAX;
		
		if(r<minRadius){
			radius=minRadius;
		}else if(r>y){
			radius=y;
		}else{
			radius=r;
		}
	}
	
	/**
	 * Caps the radius at the smaller center coordinate, so the circle doesn't cross x=0 or y=0. It
	 * then raises the radius to minRadius, which wins if it is the larger.
	 */
	private void checkRadius(){
		if(radius>x||radius>y){
			if(x>y){
				radius=y;
			}else{
				radius=x;
			}
		}
		
		if(radius<minRadius){
			radius=minRadius;
		}
	}
	
	private void setMultiple(){
		WindowManager wm= MainActivity.getActivity().getWindowManager();
		int width=wm.getDefaultDisplay().getWidth();
		x=width/2;
	}
	
	/**
	 * Integer division rounds odd values down: a height of 301 gives center y 150, and a
	 * minDiameter of 45 gives minRadius 22.
	 */
	public void init(int height,int minDiameter,int containerMarginBottom){
		setMultiple();
		y=height/2;	
		minRadius=minDiameter/2;
		LogUtil.d("minRadius="+minRadius);
	}

	/**
	 * Clamps on every draw, so the initial radius of 0, before any drawCircle, is raised to
	 * minRadius.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint pt=new Paint();
		pt.setAntiAlias(true);
		pt.setStrokeWidth(2);
		pt.setColor(getResources().getColor(R.color.realtime_voice_call_volume_bg));
		checkRadius();
		canvas.drawCircle(x, y,radius, pt);
	}
	
	/**
	 * Sets the radius from the level, then invalidates so onDraw runs with it.
	 */
	public void drawCircle(double db){
		setRadius(db);
		invalidate();
	}
	
	public float getRadius(){
		return radius;
	}

}
