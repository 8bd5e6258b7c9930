/*
 * Plays the click sound effect through the app instance's sound player.
 */
package com.didi.common.helper;

import com.didi.common.base.DidiApp;
import com.garvidor.didi.psnger.R;

/**
 * 按钮音效
 */
public class SoundHelper {

    public static void playClick() {
        DidiApp.getInstance().playSound(R.raw.sfx_click);
    }
}
