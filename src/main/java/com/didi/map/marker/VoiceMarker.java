/*
 * Places a map marker whose info window replays the current order's recorded voice, with any tap
 * on the window toggling playback and logging a trace event. While isPlay is true, handler message
 * 1 fires every 500 ms and cycles the icon through three frames. When the player reports
 * completion, the flag is cleared, the player is stopped and the icon returns to frame 3. remove
 * stops a playing voice before removing the marker.
 */
package com.didi.map.marker;

import android.os.Handler;
import android.os.Message;

import com.didi.common.ui.component.VoicePlayer;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.map.MapController;
import com.didi.map.marker.adapter.VoiceMarkerAdapter;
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
public class VoiceMarker extends BaseMarker {

	private static final int ANIMATION_DURATION = 500; // 动画播放时间
	/**
	 * Created lazily in showInfoWindow, so it is null until the first call there.
	 */
	private VoiceMarkerAdapter mAdapter;
	private boolean isPlay;
	/**
	 * Frame index, always 0, 1 or 2.
	 */
	private int mNumber;
	/**
	 * Each message 1 moves mNumber 0→1→2→0 and sets frames 1, 2, 3; the chain ends once isPlay is
	 * false or the marker is null.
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

				marker.showInfoWindow();
				startAnimate();
			}
		}
	};

	private VoicePlayer.VoiceListener mVoiceListener = new VoicePlayer.VoiceListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete() {
			// Clearing isPlay first makes voicePlay stop the player and reset the icon.
			isPlay = false;
			voicePlay();
		}
	};

	public VoiceMarker() {

	}

	/**
	 * 设置语音返回主动播放
	 */
	private void setPlayState() {
		// Flips the flag, so alternate taps start and stop playback.
		isPlay = !isPlay ? true : false;
		voicePlay();
	}

	@Override
	public void onInfoWindowClick(Marker aMarker) {
		super.onInfoWindowClick(aMarker);
		// The event is logged before each toggle, whether the tap starts or stops playback.
		TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "vc_record_replay");
		setPlayState();
	}

	@Override
	protected void showInfoWindow() {
		if (mAdapter == null) {
			mAdapter = new VoiceMarkerAdapter();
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
		// The player is stopped only when something is playing and an activity exists; clearing
		// the flag afterwards ends any pending animation ticks.
		if (isPlay && MainActivity.getActivity() != null) {
			VoicePlayer.getInstance(MainActivity.getActivity()).stop();
		}
		isPlay = false;
		super.remove();
	}
}
