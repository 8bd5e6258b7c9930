/*
 * Base for per-business trip recovery: each subclass restores an order in `recovery`, and the
 * constructor binds the subclass to the `Business` it serves.
 */
package com.didi.frame.recovery;

import android.content.Context;

import com.didi.common.model.RecoveryConfig;
import com.didi.frame.business.Business;

public abstract class RecoveryBusiness {

    private Business mBusiness;
    
    public abstract void recovery(Context context, RecoveryConfig recoveryConfig);
    
    public RecoveryBusiness(Business business) {
        mBusiness = business;
    }

    public Business getmBusiness() {
        return mBusiness;
    }
}
