/*
 * Places a map marker whose info window plays the current order's recorded voice and shows a fare.
 * Tapping the lower part of the window toggles playback; tapping elsewhere opens
 * CarEstimatePriceActivity when allowed. Playback and a three-frame icon animation share the
 * isPlay flag. voicePlay starts the player and schedules handler message 1 every 500 ms, and each
 * message advances mNumber to the next frame until isPlay turns false. setMarker must run first,
 * because it creates the marker and, through showInfoWindow, the adapter; without them
 * setWindowUnClick and updateVoiceTextFare return early.
 */
package com.didi.map.marker;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.didi.car.ui.activity.CarEstimatePriceActivity;
import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.model.MarkerFare;
import com.didi.common.ui.component.VoicePlayer;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.map.MapController;
import com.didi.map.marker.adapter.VoiceFareMarkerAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * @Description: 动画展示声音Marker
 * 
 * 
 */
public class VoiceFareMarker extends BaseMarker {
	/**
	 * Created lazily in showInfoWindow, so it is null until the first call there.
	 */
	private VoiceFareMarkerAdapter mAdapter;
	
	private static final int ANIMATION_DURATION = 500; // 动画播放时间
	/**
	 * Each message 1 moves mNumber 0→1→2→0 and sets frames 1, 2, 3, so a full cycle takes 1500 ms;
	 * the chain ends once isPlay is false or the marker is gone, since no further message is sent.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (isPlay == false || marker == null) {
					return;
				}
				
				if (mNumber == 0) {
					mNumber++;
					mAdapter.setPlayImage(R.drawable.confirm_icn_speechsound1);
				} else if (mNumber == 1) {
					mNumber++;
					mAdapter.setPlayImage(R.drawable.confirm_icn_speechsound2);
				} else if (mNumber == 2) {
					mNumber = 0;
					mAdapter.setPlayImage(R.drawable.confirm_icn_speechsound3);
				}
				
				// The window is shown again after each frame change, then the next tick is
				// scheduled.
				marker.showInfoWindow();
				startAnimate();
			}
		}
	};
	
	private boolean isPlay;
	private VoicePlayer.VoiceListener mVoiceListener = new VoicePlayer.VoiceListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onComplete() {
			// Clearing isPlay first sends voicePlay into its stop branch, which stops the player
			// and resets the icon to frame 3.
			isPlay = false;
			voicePlay();
		}
	};
	private int mNumber;

	public VoiceFareMarker() {
		
	}

	/**
	 * 设置语音返回主动播放 
	 */
	private void setPlayState() {
		// Flips the flag: the first tap starts playback and the next tap stops it.
		isPlay = !isPlay ? true : false;
		voicePlay();
	}

	@Override
	public void onInfoWindowClick(Marker aMarker) {
		super.onInfoWindowClick(aMarker);
	}

	@Override
	protected void showInfoWindow() {
		if (mAdapter == null) {
			mAdapter = new VoiceFareMarkerAdapter();
		}
		MapController.getMap().setInfoWindowAdapter(mAdapter);
		// Runs after 1000 ms, so the marker is checked again because it may have been removed in
		// the meantime.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (marker == null) {
					return;
				}
				marker.showInfoWindow();
				MapController.getMapListener().setCurrentMarker(marker);
				mAdapter.setPlayImage(R.drawable.confirm_icn_speechsound3);
			}
		}, 1000);
		super.showInfoWindow();
	}
	
    @Override
    public void onMapClick(LatLng latLng) {
        if (isRemove()) {
            return;
        }
        showInfoWindow();
    }

	/***
	 * 开始播放动画
	 */
	private void startAnimate() {
		// Dropping any pending message 1 keeps a single tick chain, so repeated starts do not
		// speed up the animation.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, ANIMATION_DURATION);
	}

	/**
	 * 停止动画
	 */
	private void stopAnimate() {
		// Returns while playing so that an active playback keeps animating.
		if (isPlay) {
			return;
		}
		mNumber = 0;
		mAdapter.setPlayImage(R.drawable.confirm_icn_speechsound3);
		if (marker != null) {
			marker.showInfoWindow();
		}
	}

	/***
	 * 播放语音
	 */
	private void voicePlay() {
		LogUtil.d("Play=" + isPlay);
		// With no activity nothing happens, although isPlay keeps its new value.
		if (MainActivity.getActivity() == null) {
			return;
		}
		if (isPlay) {
			// 开始播放
			startAnimate();
			VoicePlayer voicePlayer = VoicePlayer.getInstance(MainActivity.getActivity());
			// The audio path comes from the current order's common attributes.
			voicePlayer.setVoicePath(OrderHelper.getSendable().getCommonAttri().voiceFilePath);
			voicePlayer.playOrderVoice(mVoiceListener);
		} else {
			// 停止播放
			VoicePlayer voicePlayer = VoicePlayer.getInstance(MainActivity.getActivity());
			voicePlayer.stop();
			stopAnimate();
		}
	}

    @Override
    public void onInfoWindowClickLocation(int x, int y, int width, int density) {
        super.onInfoWindowClickLocation(x, y, width, density);
        // Integer division picks the area; with density 3, y = 6 gives 2 and toggles playback,
        // while y = 5 gives 1 and falls to the estimate-page branch.
        if (y / density >= 2) {
            setPlayState();
        } else if (isUnClick == false
                && (OrderHelper.getBusiness() != Business.Car || CityListHelper.isCarAvailable())
                && (OrderHelper.getBusiness() != Business.Flier || Preferences
                        .getInstance().isFlierAbility())) {
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "pg0call03_ck");
            Intent intent = new Intent(MainActivity.getActivity(), CarEstimatePriceActivity.class);
            // The flag is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("display_type", 1);
            BaseApplication.getAppContext().startActivity(intent);
            MainActivity.getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }


	@Override
	public void setMarker(double latitude, double longitude) {
	    setMarker(latitude, longitude, R.drawable.ic_map_location);
	}
	
	@Override
	public void setMarker(double latitude, double longitude, int iconResId) {
		// The marker is built only once; later calls ignore the coordinates and only redisplay the
		// info window.
		if (marker == null) {
			MarkerOptions markerOptions = new MarkerOptions().title("voice")
					.position(new LatLng(latitude, longitude)).icon(
							BitmapDescriptorFactory.fromResource(iconResId));
            show(markerOptions, 0);
		}
		showInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		MapController.getMap().setInfoWindowAdapter(mAdapter);
		return super.onMarkerClick(marker);
	}

	@Override
	public void remove() {
		// Clearing the flag ends any pending animation ticks.
		isPlay = false;
		super.remove();
	}
	
	// 展示预估价语音Marker
	private boolean isUnClick;
	/**
	 * Does nothing before setMarker has created the marker and adapter, and in that case the flag
	 * is not stored either.
	 */
	public void setWindowUnClick(boolean isUnClick) {
		if (marker == null || mAdapter == null) {
			return;
		}
		if (isUnClick) {
			mAdapter.hideArrow();
		} else {
			mAdapter.showArrow();
		}
		this.isUnClick = isUnClick;
		
		//重置InfoWindow
		showInfoWindow();
	}
	/**
	 * Same precondition as setWindowUnClick; the window is reset so the new fare becomes visible.
	 */
	public void updateVoiceTextFare(MarkerFare markerFare) {
		if (marker == null || mAdapter == null) {
			return;
		}

		mAdapter.updateFare(markerFare);

		// 重置InfoWindow
		showInfoWindow();
	}
}
