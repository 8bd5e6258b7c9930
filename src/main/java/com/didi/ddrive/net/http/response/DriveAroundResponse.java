/*
 * Carries the nearby drivers as a list of latitude and longitude points.
 */
package com.didi.ddrive.net.http.response;

import java.util.ArrayList;

/**
 * 周边代驾司机
 */
public class DriveAroundResponse {
    public ArrayList<NearByDriveInfo> drivers;
}
