/*
 * Sends a contact-driver request for the current designated-drive order, carrying the account's
 * pid, the order id and the device's current position. It is fire-and-forget: no listener or
 * response class is supplied.
 */
package com.didi.ddrive.managers;

import com.didi.common.helper.LocationHelper;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.ContactDriverRequest;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;

public class DriverBarManager {

    public static final String TAG = "DriverBarManager";

    public void contactDriver() {
        // Precondition: an order for the DDrive business and a logged-in user must exist, because
        // both are dereferenced without checks.
        DDriveOrder order = (DDriveOrder) OrderHelper
                .getSendableByBusiness(Business.DDrive);
        ContactDriverRequest request = new ContactDriverRequest();
        request.pid = DriveAccountManager.getInstance().getUser().pid;
        request.oid = order.oid;
        // Without a current location fix, the request is not sent at all.
        if (LocationHelper.getCurrentPoint() != null) {
            request.lat = LocationHelper.getCurrentPoint().latitude;
            request.lng = LocationHelper.getCurrentPoint().longitude;
            KDHttpManager.getInstance().performHttpRequest(TAG, request, null,
                    null);
        }
    }
}
