/*
 * Holds one BtsBottomBar in a static field so other code can call changeRole, refreshTab and
 * setUiListener on it without a reference. Each of these calls is skipped silently until
 * setBtsBottomBar has registered a bar.
 */
package com.didi.beatles.ui.fragment.view;

public class BtsBottomBarHelper {
    private static BtsBottomBar bar;

    public static void setBtsBottomBar(BtsBottomBar bar_) {
        bar = bar_;
    }

    public static void changeRole(int roleType) {
        if (bar != null) {
            bar.changeRole(roleType);
        }
    }

    public static void refreshTab(){
        if (bar != null) {
            bar.refreshTab();
        }
    }

    public static void setUiListener(BtsBottomBar.UiListener listener){
        if(bar != null){
            bar.setUiListener(listener);
        }
    }

}
