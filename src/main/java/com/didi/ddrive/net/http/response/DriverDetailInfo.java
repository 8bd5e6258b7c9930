/*
 * Adds no fields, so a detail response parses into exactly the DriverBriefInfo fields.
 */
package com.didi.ddrive.net.http.response;

/**
 * 司机详细信息，与简要信息来自同一接口
 */
public class DriverDetailInfo extends DriverBriefInfo {
    private static final long serialVersionUID = 1L;
}
