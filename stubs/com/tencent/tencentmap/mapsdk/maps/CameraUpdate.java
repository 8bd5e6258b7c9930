// Stand-in for the Tencent map SDK (a renderer, not rebuilt): a change of the camera, worked out
// against the map's current camera and view size when it is applied.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(TencentMap map);
}
