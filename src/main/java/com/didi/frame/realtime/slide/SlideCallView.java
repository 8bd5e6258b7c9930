/*
 * Turns a finger drag that started elsewhere into a choice between a home item and a work item.
 * The owner forwards move events to onMove and the final event to onUp. onMove hit-tests the raw
 * touch point against this view's vertical band and the normal items' horizontal spans.
 * homeSelect, workSelect and unSelect then swap which normal and selected child is visible and
 * record the choice in mItem. A fast enough lift can still pick an item when none is chosen, a tap
 * on a normal item selects it, and getSelectItem exposes the result.
 */
package com.didi.frame.realtime.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.didi.common.util.LogUtil;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

public class SlideCallView extends RelativeLayout{
	
	/**
	 * Length in milliseconds of both scale animations, so the grow and shrink are nearly instant.
	 */
	public static final int SCALE_ANIMATION_DURATION=20;
	
	private SlideItemNormalView mHomeNormal;
	private SlideItemNormalView mWorkNormal;
	private SlideItemSelectView mHomeSelect;
	private SlideItemSelectView mWorkSelect;
	private VelocityTracker mVelocityTracker;
	/**
	 * Current choice, one of the REALTIME_SLIDE_CALL constants below; it starts at 0, the
	 * unselected value.
	 */
	private int mItem;
	
	public static final int REALTIME_SLIDE_CALL_UN_SELECT=0;
	public static final int REALTIME_SLIDE_CALL_HOME_SELECT=1;
	public static final int REALTIME_SLIDE_CALL_WORK_SELECT=2;
	
	/**
	 * True while a selected item is shrinking back; it keeps unSelect from showing the normal
	 * items before onAnimationEnd does.
	 */
	private boolean isAnimating;

	public SlideCallView(Context context) {
		super(context);
		init();
	}
	
	public SlideCallView(Context context,AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public SlideCallView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init();
	}

	/**
	 * Edges are exclusive, and a point between or outside both items clears the choice. x is a raw
	 * screen coordinate, while getLeft and getRight are relative to the item's parent.
	 */
	private void select(float x){
		if(x>mHomeNormal.getLeft()&&x<mHomeNormal.getRight()){
            homeSelect();
		}else if(x>mWorkNormal.getLeft()&&x<mWorkNormal.getRight()){
            workSelect();
		}else{
            unSelect();
		}
	}
	
	/**
	 * Used on lift. With nothing chosen, an x left of the home item's right edge picks home;
	 * otherwise an x right of the work item's left edge picks work. Example: with home spanning
	 * 0–200 and work 400–600, x=150 picks home and x=300 picks nothing.
	 */
	private void selectOnVelocity(float x){
		if(getSelectItem()==REALTIME_SLIDE_CALL_UN_SELECT){
			if(x<mHomeNormal.getRight()){
                homeSelect();
			}else if(x>mWorkNormal.getLeft()){
                workSelect();
			}
		}
	}
	
	/**
	 * Shows the selected home item and the normal work item. The grow animation runs only on a
	 * change, so repeated moves over the same item don't restart it.
	 */
	private void homeSelect(){
		setGone(mHomeNormal);
		setVisible(mWorkNormal);
		setVisible(mHomeSelect);
		setGone(mWorkSelect);
		if(mItem!=REALTIME_SLIDE_CALL_HOME_SELECT){
			scaleToSelectAnimation(mHomeSelect);
		}
		mItem=REALTIME_SLIDE_CALL_HOME_SELECT;
	}
	
	/**
	 * Mirror of homeSelect for the work item.
	 */
	private void workSelect(){
		setVisible(mHomeNormal);
		setGone(mWorkNormal);
		setGone(mHomeSelect);
		setVisible(mWorkSelect);
		if(mItem!=REALTIME_SLIDE_CALL_WORK_SELECT){
			scaleToSelectAnimation(mWorkSelect);
		}	
		mItem=REALTIME_SLIDE_CALL_WORK_SELECT;
	}
	
	/**
	 * When an item was selected, its selected view shrinks and the normal items reappear only when
	 * that animation ends. When nothing was selected, the normal items show at once unless a
	 * shrink is still running. Both selected views are hidden in every case.
	 */
	private void unSelect(){
		if(mItem==REALTIME_SLIDE_CALL_HOME_SELECT){
			scaleToNormalAnimation(mHomeSelect);
		}else if(mItem==REALTIME_SLIDE_CALL_WORK_SELECT){
			scaleToNormalAnimation(mWorkSelect);
		}else{
			if(!isAnimating){
				setVisible(mHomeNormal);
				setVisible(mWorkNormal);
			}
		}
		setGone(mHomeSelect);
		setGone(mWorkSelect);
		
		mItem=REALTIME_SLIDE_CALL_UN_SELECT;
	}

	
	/**
	 * Inflates the layout into this view, binds the four children by id and gives each its home or
	 * work look; every other method assumes these fields are set.
	 */
	private void init(){
		View v=LayoutInflater.from(getContext()).inflate(R.layout.realtime_slide_call, this);
		
		mHomeNormal=(SlideItemNormalView) v.findViewById(R.id.slide_item_home_normal);
		mHomeNormal.setItemHome();
		mWorkNormal=(SlideItemNormalView) v.findViewById(R.id.slide_item_work_normal);
		mWorkNormal.setItemWork();
		mHomeSelect=(SlideItemSelectView) v.findViewById(R.id.slide_item_home_select);
		mHomeSelect.setItemHome();
		mWorkSelect=(SlideItemSelectView) v.findViewById(R.id.slide_item_work_select);
		mWorkSelect.setItemWork();
		setListener();
	}
	
	private void setListener(){
		mHomeNormal.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
                homeSelect();
			}			
		});
		
		mWorkNormal.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
                workSelect();
			}
		});
	}
	
	/**
	 * Hides with INVISIBLE rather than GONE, so the view keeps its space and siblings don't shift.
	 */
	private void setGone(View v){
		if(v.getVisibility()==View.VISIBLE){
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setVisible(View v){
		if(v.getVisibility()!=View.VISIBLE){
			v.setVisibility(View.VISIBLE);			
		}
	}
	
	private void scaleToSelectAnimation(final View v){
		// Grows from 87% to full size about the view's center.
		ScaleAnimation anim=new ScaleAnimation(0.87f,1,0.87f,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		anim.setDuration(SCALE_ANIMATION_DURATION);
		v.startAnimation(anim);
	}
	
	private void scaleToNormalAnimation(final View v){
		isAnimating=true;
		// Shrinks from full size to 87% about the center; the listener then restores the normal
		// items and clears isAnimating.
		ScaleAnimation anim=new ScaleAnimation(1,0.87f,1,0.87f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		anim.setDuration(SCALE_ANIMATION_DURATION);
		anim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisible(mHomeNormal);
				setVisible(mWorkNormal);
				isAnimating=false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}			
		});
		v.startAnimation(anim);
	}
	
	public int getSelectItem(){
		return mItem;
	}
	
	/**
	 * Feeds each move into a lazily obtained VelocityTracker and recomputes velocity in pixels per
	 * second. It selects by x while raw y lies inside this view's band and clears the choice
	 * otherwise.
	 */
	public void onMove(MotionEvent evt){
		if(mVelocityTracker==null){
			mVelocityTracker=VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(evt);
		mVelocityTracker.computeCurrentVelocity(1000);
		
		float x=evt.getRawX();
		float y=evt.getRawY();
		// Raw Y includes the space above the content view, so both bounds are pushed down by
		// that offset.
		if(y>getTop()+getStateHeight()&&y<getBottom()+getStateHeight()){
			select(x);			
		}else{
			unSelect();
		}
	}
	
	/**
	 * A null event, or a lift at or below this view's bottom edge, only frees the tracker.
	 * Otherwise the y velocity from the last onMove computation is read. A speed of at most 100
	 * pixels per second keeps the current choice, and a faster lift with nothing chosen falls back
	 * to selectOnVelocity. Example: vt=-250 passes, vt=80 returns.
	 */
	public void onUp(MotionEvent evt){
		if(evt==null||evt.getRawY()>=getBottom()+getStateHeight()){
			releaseVelocityTracker();
			return ;
		}
		// Lets onUp without a preceding onMove still have a tracker to read.
		if(mVelocityTracker==null){
			mVelocityTracker=VelocityTracker.obtain();
		}
		float vt=mVelocityTracker.getYVelocity();
		// Released before the checks, so every path out of onUp leaves no tracker behind for the
		// next gesture.
		releaseVelocityTracker();
		LogUtil.d("vt="+vt);
		LogUtil.d("vtitem="+mItem);
		if(Math.abs(vt)<=100){
			return;
		}
		if(getSelectItem()==REALTIME_SLIDE_CALL_UN_SELECT){
			selectOnVelocity(evt.getRawX());
		}
	}
	
	private void releaseVelocityTracker(){
		if(mVelocityTracker!=null){
			mVelocityTracker.recycle();
			mVelocityTracker=null;
		}
	}
	
	/**
	 * Top offset of the window's content area, taken from the activity MainActivity.getActivity
	 * returns; it is queried on every move and lift.
	 */
	private int getStateHeight(){
		int top= MainActivity.getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		Log.d("VoiceCallView","statusBarHeight="+top);
		return top;
	}
}
