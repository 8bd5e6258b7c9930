/*
 * Compound view for the highlighted look of a slide item. It is built like the normal item but
 * from its own layout and selected drawables. SlideCallView keeps one per item and shows it only
 * while that item is chosen.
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

public class SlideItemSelectView extends RelativeLayout {
	
	private ImageView mIcon;
	private TextView mName;
	
	public SlideItemSelectView(Context context) {
		super(context);
		init();
	}
	
	public SlideItemSelectView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	public SlideItemSelectView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init();
	}
	
	/**
	 * Inflates the selected-state layout and binds its icon and label, so setItemHome and
	 * setItemWork can fill them.
	 */
	private void init(){
		View v=LayoutInflater.from(getContext()).inflate(R.layout.realltime_slide_call_item_select, this);
		mIcon=(ImageView) v.findViewById(R.id.slide_call_item_select_icon);
		mName=(TextView) v.findViewById(R.id.slide_call_item_select_name);
	}
	
	public void setItemHome(){
		mIcon.setImageResource(R.drawable.realtime_slide_call_item_home_select);
		mName.setText(R.string.realtime_slide_call_home_name);
	}
	
	public void setItemWork(){
		mIcon.setImageResource(R.drawable.realtime_slide_call_item_work_select);
		mName.setText(R.string.realtime_slide_call_work_name);
	}
}
