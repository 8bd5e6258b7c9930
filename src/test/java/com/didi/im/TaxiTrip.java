package com.didi.im;

import static org.junit.Assert.assertTrue;

import com.didi.TestApp;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.push.PushHelper;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.Steps;

/** A signed-in user calls a taxi from the home as the user does: destination search, confirm, a driver takes it. */
final class TaxiTrip {

    private TaxiTrip() {
    }

    static MainActivity callTaxi(String phone, String destination) {
        // a fresh start: no order of an earlier test still asks for its state, no push connection of its user stays
        OrderLooper.stopAllLooper();
        PushHelper.release();
        TestApp.signIn(phone);
        MainActivity main = TestApp.startMain();
        TestApp.settle(10000); // the next location fix finds the home shown, and its address list comes
        Steps.search(main, main.findViewById(R.id.bottom_bar_textcall_layout), destination);
        TestApp.settle(2000);
        ControlPanelHelper.getConfirmText().performClick();
        for (int i = 0; i < 60 && !FragmentMgr.getInstance().isTaxiWaitForArrivalFragment(); i++) {
            TestApp.settle(1000);
        }
        assertTrue("a driver takes the order", FragmentMgr.getInstance().isTaxiWaitForArrivalFragment());
        return main;
    }
}
