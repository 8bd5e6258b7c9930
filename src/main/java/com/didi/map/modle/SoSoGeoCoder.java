/*
 * Declares nothing beyond a serialVersionUID on top of BaseObject.
 */
package com.didi.map.modle;

import com.didi.common.model.BaseObject;

/**
 * 地址解析结果（腾讯地图 geocoder/v1）
 */
public class SoSoGeoCoder extends BaseObject {

    private static final long serialVersionUID = 1L;
}
