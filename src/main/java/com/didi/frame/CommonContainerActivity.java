/*
 * Hosts one user-info editing fragment chosen by an int extra and hands it the whole intent extras
 * as arguments. An unknown or missing choice finishes the activity before any fragment is added.
 * The back key is offered to the hosted fragment first.
 */
package com.didi.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.userinfo.ModifyJobInfoFragment;
import com.didi.common.ui.userinfo.ModifyNickNameFragment;
import com.didi.common.ui.userinfo.ModifyUserDesFragment;
import com.didi.common.ui.userinfo.SelectTradeFragment;
import com.garvidor.didi.psnger.R;

/**
 * 容器页: shows one editing page of the user info for a result. The "which_fragment" extra picks
 * it (1 nickname, 2 sign, 3 trade, 4 job); the other extras are its arguments.
 */
public class CommonContainerActivity extends FragmentActivity {

    public static final String KEY_WHICH_FRAGMENT = "which_fragment";

    public static final int FRAGMENT_NICKNAME = 1;
    public static final int FRAGMENT_SIGN = 2;
    public static final int FRAGMENT_TRADE = 3;
    public static final int FRAGMENT_JOB = 4;

    private SlideFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_common_container);

        // A missing extra reads as 0, which matches no case, so the activity closes at once.
        mFragment = createFragment(getIntent().getIntExtra(KEY_WHICH_FRAGMENT, 0));
        if (mFragment == null) {
            finish();
            return;
        }
        Bundle args = getIntent().getExtras();
        // All the extras, including which_fragment itself, become the fragment's arguments. An
        // empty Bundle stands in when the intent has none, so the fragment never sees null
        // arguments.
        mFragment.setArguments(args == null ? new Bundle() : args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.rl_container_layout, (Fragment) mFragment);
        transaction.commit();
    }

    /**
     * Returns a new fragment on each call, or null for any value other than the four constants.
     */
    private static SlideFragment createFragment(int which) {
        switch (which) {
            case FRAGMENT_NICKNAME:
                return new ModifyNickNameFragment();
            case FRAGMENT_SIGN:
                return new ModifyUserDesFragment();
            case FRAGMENT_TRADE:
                return new SelectTradeFragment();
            case FRAGMENT_JOB:
                return new ModifyJobInfoFragment();
            default:
                return null;
        }
    }

    /**
     * The fragment returns true to consume the back key. Otherwise, or when no fragment was
     * created, the activity closes as usual.
     */
    @Override
    public void onBackPressed() {
        if (mFragment != null && mFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
