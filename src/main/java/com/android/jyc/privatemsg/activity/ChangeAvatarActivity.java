package com.android.jyc.privatemsg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.Utils;
import com.ixsanor.android.privatemsg.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 更换头像：extra "user" 为私密联系人时换该联系人的头像，否则换自己的头像
 */
public class ChangeAvatarActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CAMERA = 2;
	private ContactsBean user;
	private ImageView iv_avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_avatar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		user = (ContactsBean) getIntent().getSerializableExtra("user");
		iv_avatar = (ImageView) findViewById(R.id.iv_profile_avatar);
		findViewById(R.id.ll_take_camera).setOnClickListener(this);
		findViewById(R.id.ll_take_gallery).setOnClickListener(this);
		showAvatar();
	}

	private void showAvatar() {
		String path = user != null ? user.getPhotoPath() : Utils.getMyAvatarPath(this);
		int size = getResources().getDimensionPixelOffset(R.dimen.image_profile_avatar_size);
		Bitmap bmp = path == null ? null : Utils.decodeBitmap(path, size, size);
		if (bmp != null)
			iv_avatar.setImageBitmap(bmp);
		else
			iv_avatar.setImageResource(R.drawable.ic_avatar);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_take_camera) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_GALLERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		try {
			Bitmap bmp;
			if (requestCode == REQUEST_CAMERA) {
				bmp = (Bitmap) data.getExtras().get("data");
			} else {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			}
			if (bmp == null)
				return;
			File file = new File(Utils.getAvatarDir(),
					(user == null ? "me" : user.getContactsPhone()) + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			String path = file.getAbsolutePath();
			// 同名文件的旧图可能还在缓存里
			UrlImageViewHelper.remove("file://" + path);
			if (user != null) {
				new DBUtil(this).updataPhoto(user.getContactsId(), path, user.getContactsPhone());
				user.setPhotoPath(path);
			}
			setResult(RESULT_OK);
			showAvatar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
