package com.android.jyc.privatemsg.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixsanor.android.privatemsg.constant.Config;

import java.io.File;

public class Utils {

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(View view, int flags) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
	}

	/**
	 * 头像目录
	 */
	public static File getAvatarDir() {
		File dir = new File(Environment.getExternalStorageDirectory(),
				Config.DISK_AVATAR_DIR);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 自己头像的文件，还没有设置头像时返回null
	 */
	public static String getMyAvatarPath(Context context) {
		File file = new File(getAvatarDir(), "me.png");
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/**
	 * 按目标大小采样解码图片，文件不存在时返回null
	 */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
				&& opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 屏幕宽高（像素）
	 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
