/*
 * Shows one line of text in a map bubble, copying the stored text into the normal or pressed
 * bubble each time the map asks for that bubble.
 */
package com.didi.map.marker.adapter;

import android.view.View;
import android.widget.TextView;

import com.garvidor.didi.psnger.R;

/**
 * 只有一行文字的气泡，布局中文字的 id 为 pop_txt_title
 */
public class TextBubbleAdapter extends BaseInfoAdapter {

    private CharSequence mText = "";

    public TextBubbleAdapter(int layoutId) {
        setLayout(layoutId);
    }

    public void setText(CharSequence text) {
        mText = text == null ? "" : text;
    }

    public View getWindow() {
        return mWindow;
    }

    /**
     * Runs for both bubble views, so text set before a map request shows in whichever bubble the
     * map asks for.
     */
    @Override
    protected void setInfo(View root) {
        ((TextView) root.findViewById(R.id.pop_txt_title)).setText(mText);
    }
}
