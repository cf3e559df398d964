/*
 * Callbacks that hand an ImageView either its loaded bitmap or a failed load.
 */
package com.android.jyc.privatemsg.imgcache;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 处理ImageView的监听回调
 */
public interface OnHandleCacheListener {
	public void onSetImage(ImageView iv, Bitmap bitmap);

	public void onError(ImageView iv);
}
