/*
 * Maps a `Business` to its recovery implementation and passes that business on to the constructor.
 * Only `Taxi`, `Car`, `Flier` and `DDrive` are handled.
 */
package com.didi.frame.recovery;

import com.didi.frame.business.Business;

public class RecoveryBusinessCreator {

    /**
     * 创建recoveryBusiness
     */
    public static RecoveryBusiness createRecoveryBusiness(Business business) {
        if (business == Business.Taxi) {
            return new RecoveryTaxi(business);
        } else if (business == Business.Car) {
            return new RecoveryCar(business);
        } else if (business == Business.Flier) {
            return new RecoveryFlier(business);
        } else if (business == Business.DDrive) {
            return new RecoveryDDrive(business);
        }
        // Any other business value, or null, yields null, so callers must check the result before
        // calling `recovery`.
        return null;
    }
}
