/*
 * Compound view for the unselected look of a slide item. The constructors inflate a layout holding
 * an icon and a name, and the owner then calls setItemHome or setItemWork to fill both from
 * resources. Its name strings match the selected variant's; only the drawables differ.
 */
package com.didi.frame.realtime.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvidor.didi.psnger.R;

import x.ImageView;

public class SlideItemNormalView extends RelativeLayout{
	
	private ImageView mIcon;
	private TextView mName;
	
	public SlideItemNormalView(Context context) {
		super(context);
		init();
	}
	
	public SlideItemNormalView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	public SlideItemNormalView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init();
	}
	
	/**
	 * Binds the icon and label that both setters write to. Each constructor runs this first, so
	 * the setters can be called right after construction.
	 */
	private void init(){
		View v=LayoutInflater.from(getContext()).inflate(R.layout.realtime_slide_call_item_normal, this);
		mIcon=(ImageView) v.findViewById(R.id.slide_call_item_normal_icon);
		mName=(TextView) v.findViewById(R.id.slide_call_item_normal_name);
	}
	
	public void setItemHome(){
		mIcon.setImageResource(R.drawable.realtime_slide_call_item_home_normal);
		mName.setText(R.string.realtime_slide_call_home_name);
	}
	
	public void setItemWork(){
		mIcon.setImageResource(R.drawable.realtime_slide_call_item_work_normal);
		mName.setText(R.string.realtime_slide_call_work_name);
	}
}
