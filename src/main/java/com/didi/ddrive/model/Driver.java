package com.didi.ddrive.model;

import com.didi.ddrive.net.http.response.DriverBriefInfo;

import java.io.Serializable;

/**
 * 接单的代驾司机
 */
public class Driver implements Serializable {
    private static final long serialVersionUID = 1L;

    public long did;
    public String mob;
    public double lat;
    public double lng;

    /**
     * Copies the brief info onto this driver. The position is left as it is.
     */
    public void appendBriefInfo(DriverBriefInfo info) {
        if (info == null) {
            return;
        }
        if (info.did != 0) {
            did = info.did;
        }
        mob = info.mob;
    }
}
