// Stand-in for the Tencent location SDK (a device, not rebuilt): told each fix, or why there is none.
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);
}
