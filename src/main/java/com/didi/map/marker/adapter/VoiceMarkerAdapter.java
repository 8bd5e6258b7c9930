package com.didi.map.marker.adapter;

import android.view.View;
import android.widget.ImageView;

import com.garvidor.didi.psnger.R;

/**
 * 语音订单气泡：喇叭图标和“点击重听”，点击气泡播放或停止语音
 */
public class VoiceMarkerAdapter extends BaseInfoAdapter {

    private int mPlayImage = R.drawable.confirm_icn_speechsound3;

    public VoiceMarkerAdapter() {
        setLayout(R.layout.replay_popup);
    }

    /**
     * The frame is set on both bubbles at once, so the animation shows even before the next
     * getInfoWindow.
     */
    public void setPlayImage(int res) {
        mPlayImage = res;
        setInfo(mWindow);
        setInfo(mPress);
    }

    @Override
    protected void setInfo(View root) {
        ((ImageView) root.findViewById(R.id.replay_speaker)).setImageResource(mPlayImage);
    }
}
