package com.android.jyc.privatemsg.imgcache;

import java.io.File;

/**
 * 下载监听类
 */
public interface OnDownloadListener {
	/** 开始下载 */
	public void onStart();

	/** 下载出错 */
	public void onError();

	/** 下载进度 */
	public void onProgress(int progress);

	/** 下载结束 */
	public void onFinish(File file);
}
