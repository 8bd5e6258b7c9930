/*
 * Holds one download's state, parameters and max and current progress.
 */
package com.didi.common.download;

public class Status {
	public DownloadService.DownloadState mState = DownloadService.DownloadState.IDLE;
	public DownloadParam mDownParam;
	public int mMax = 0;
	public int mProgress = 0;
}
