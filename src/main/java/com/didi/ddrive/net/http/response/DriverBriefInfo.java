/*
 * Basic driver profile. It is serializable, and toDriver turns it into a Driver model for the rest
 * of the app.
 */
package com.didi.ddrive.net.http.response;

import com.didi.ddrive.model.Driver;

import java.io.Serializable;

/**
 * 司机简要信息
 */
public class DriverBriefInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long did;
    public String name;
    public String mob;
    public String headTitleUrl;
    public float starLevel;
    /**
     * 驾龄，年
     */
    public int driveringAge;
    /**
     * 服务单量
     */
    public int driveringCount;

    public Driver toDriver() {
        // A fresh Driver is filled by Driver.appendBriefInfo, so which fields are carried over is
        // decided there.
        Driver driver = new Driver();
        driver.appendBriefInfo(this);
        return driver;
    }
}
