/*
 * Immutable serializable pair of download URL and target file path, passed to DownloadService as
 * the down_param intent extra.
 */
package com.didi.common.download;

import java.io.Serializable;

public class DownloadParam implements Serializable {
    
    private static final long serialVersionUID = -3353840613675360044L;

    private final String mUrl;
    
    private final String mPath;

    public DownloadParam(String url, String path) {
        super();
        mUrl = url;
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public String getUrl() {
        return mUrl;
    }

}
