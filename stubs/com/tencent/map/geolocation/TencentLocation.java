// Stand-in for the Tencent location SDK (a device, not rebuilt): one location fix.
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    String getProvider();

    float getSpeed();

    float getBearing();

}
