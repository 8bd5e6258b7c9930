package com.didi.frame.switcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 切换器页, shown once in switcher_frame above the map. Its SwitcherView holds the business row
 * and the control panel.
 */
public class SwitcherFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view hands itself and its panel to SwitcherHelper.
        return new SwitcherView(inflater.getContext());
    }
}
