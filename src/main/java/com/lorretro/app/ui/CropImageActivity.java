/*
 * Loads a local image from the "path" extra, downsampled on read, and shows it with rotate-left
 * and rotate-right buttons. Each rotation replaces mBitmap with a rotated copy, so rotations add
 * up. Saving crops the centred square of the current bitmap, shrinks it to at most MAX_SIZE,
 * writes it through ImageTools and returns the new path. The screen also reports its page start
 * and end to the analytics agent.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.utils.ImageTools;
import com.umeng.analytics.MobclickAgent;

/**
 * 裁剪头像：传入 "path"（本地图片），可左右旋转，保存时取中间的正方形（最大 640 像素）存入图片缓存目录，
 * 以 RESULT_OK 和新文件的 "path" 返回；取消不返回数据。
 */
public class CropImageActivity extends Activity {

	/**
	 * Longest side of the saved square, and the short-side target used when picking the decode
	 * sample size.
	 */
	private static final int MAX_SIZE = 640;
	private String TGANAME = "";
	private ImageView mImageView;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);
		DGApplication.getInstance().addActivity(this);
		TGANAME = CropImageActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		mImageView = (ImageView) findViewById(R.id.gl_modify_avatar_image);
		String path = getIntent().getStringExtra("path");
		// A missing extra or an undecodable file both lead to the toast and a cancelled result.
		mBitmap = path == null ? null : decode(path);
		if (mBitmap == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mImageView.setImageBitmap(mBitmap);
		findViewById(R.id.gl_modify_avatar_rotate_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rotate(-90);
					}
				});
		findViewById(R.id.gl_modify_avatar_rotate_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rotate(90);
					}
				});
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_CANCELED);
						finish();
					}
				});
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						save();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

	/**
	 * 大图按 2 的倍数缩小读入，短边仍不小于 MAX_SIZE
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only reads the image size without loading pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while the short side would still reach MAX_SIZE. For example,
		// 3000x2000 gives sample 2, because 2000/2 = 1000 is at least 640 but 2000/4 = 500 is not;
		// the image is decoded at 1500x1000.
		while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		// Fresh options, so the second pass decodes pixels and not just bounds.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotates the whole current bitmap with filtering. A 90-degree turn swaps width and
		// height.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
				mBitmap.getHeight(), matrix, true);
		mImageView.setImageBitmap(mBitmap);
	}

	private void save() {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		int side = Math.min(width, height);
		// Takes the largest centred square: a 1500x1000 bitmap gives side 1000 at offset (250, 0).
		Bitmap crop = Bitmap.createBitmap(mBitmap, (width - side) / 2,
				(height - side) / 2, side, side);
		if (side > MAX_SIZE) {
			crop = Bitmap.createScaledBitmap(crop, MAX_SIZE, MAX_SIZE, true);
		}
		// A null path means the file was not written. The screen then stays open so the user can
		// retry.
		String path = ImageTools.storeInSD(crop);
		if (path == null) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", path);
		setResult(RESULT_OK, data);
		finish();
	}
}
