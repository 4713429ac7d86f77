/*
 * Scans QR codes from the camera preview. onResume opens the back camera and starts the preview
 * once the surface exists, either at once or from surfaceCreated. A one-shot preview callback
 * delivers a single frame, which is decoded on decodeThread, and the result is posted back to
 * mHandler on the main thread. A frame without a code asks for the next frame, so at most one
 * frame is in flight at a time. Decoded text goes to handleDecode, which opens the matching screen
 * or shows the text; onPause releases the camera, and the null camera makes late results be
 * dropped.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.ui.user.UserWebLoginActivity;
import com.lorretro.app.utils.Md5Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描：相机预览帧交给 zxing 解码，解出的文字由 handleDecode 打开对应的界面。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private String TGANAME = "";
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. If the surface outlives a pause,
	 * onResume can start the preview directly.
	 */
	private boolean hasSurface;
	private SurfaceView surfaceView;
	private MultiFormatReader reader;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Created on the main thread, so results posted here can touch the camera and views.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		DGApplication.getInstance().addActivity(this);
		TGANAME = MipcaActivityCapture.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		((TextView) findViewById(R.id.header_title)).setText("二维码扫描");
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limits the reader to QR codes, which keeps each decode attempt smaller.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		// Decoding runs on this thread so the UI thread is never blocked. It lives until onDestroy
		// quits it.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
		openCamera();
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			startPreview(holder);
		} else {
			// The callback is added only while waiting for the surface; onPause removes it in the
			// same case.
			holder.addCallback(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
		closeCamera();
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private void openCamera() {
		try {
			camera = Camera.open();
			// A null camera is treated as an error, so it shares the catch path that closes the
			// camera and shows the toast.
			if (camera == null) {
				throw new RuntimeException("no back camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Rotates only the on-screen preview to portrait. Frames passed to onPreviewFrame stay
			// in the sensor's orientation.
			camera.setDisplayOrientation(90);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Arms the first frame. Later frames are requested one at a time through requestFrame.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stop and release. Setting camera to null afterwards
			// is what the main-thread check in onPreviewFrame reads.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 解码下一帧
	 */
	private void requestFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera c) {
		// The size is read on the camera's callback thread, so the decode Runnable only uses the
		// copied width and height.
		Camera.Size size = c.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					// NV21 预览帧的前 width*height 字节就是亮度
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
							width, height, 0, 0, width, height, false);
					Result result = reader.decodeWithState(new BinaryBitmap(
							new HybridBinarizer(source)));
					text = result.getText();
				} catch (ReaderException e) {
					// 这一帧没有二维码
				} finally {
					// Clears the reader's state after every attempt, on success or failure, so one
					// frame cannot affect the next.
					reader.reset();
				}
				final String decoded = text;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null camera means the activity paused after this frame was taken, so
						// the result is dropped and no new frame is requested.
						if (camera == null) {
							return;
						}
						if (decoded == null) {
							requestFrame();
						} else {
							handleDecode(decoded);
						}
					}
				});
			}
		});
	}

	/**
	 * 本应用的二维码：用户名片 .../ur/<name>.html，网页登录 ...connid=<id>，
	 * 活动/场所/商家分享地址 .../hd|cs|sj/<md5(id) 第 8 到 24 位><id>.html；其他内容直接显示。
	 */
	public void handleDecode(String text) {
		Intent intent = null;
		int id;
		// Checks run in order: the web-login "connid" first, then the user card "/ur/", then the
		// three share paths. For "...?connid=ab12&x=1" the id is "ab12". An empty id falls through
		// to the result dialog.
		int i = text.indexOf("connid=");
		if (i >= 0) {
			String connid = text.substring(i + "connid=".length());
			if (connid.indexOf('&') >= 0) {
				connid = connid.substring(0, connid.indexOf('&'));
			}
			if (connid.length() > 0) {
				intent = new Intent(this, UserWebLoginActivity.class);
				intent.putExtra("connid", connid);
			}
		} else if (text.contains("/ur/") && text.endsWith(".html")) {
			// Takes the text between the last "/ur/" and the trailing ".html": ".../ur/abc.html"
			// gives "abc".
			String name = text.substring(text.lastIndexOf("/ur/") + 4, text.length() - 5);
			if (name.length() > 0) {
				intent = new Intent(this, FriendDetailActivity.class);
				intent.putExtra("name", name);
			}
		} else if ((id = readId(text, "/hd/")) != 0) {
			intent = new Intent(this, ActivityDetailActivity.class);
			intent.putExtra("activityId", id);
		} else if ((id = readId(text, "/cs/")) != 0) {
			intent = new Intent(this, PlaceDetailActivity.class);
			intent.putExtra("placeId", id);
		} else if ((id = readId(text, "/sj/")) != 0) {
			intent = new Intent(this, SellerDetailActivity.class);
			intent.putExtra("sellerId", id);
		}
		// A recognised code opens its screen and closes the scanner. Any other text is shown in a
		// dialog, and scanning resumes when that dialog is dismissed.
		if (intent != null) {
			startActivity(intent);
			finish();
			return;
		}
		new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(text)
				.setPositiveButton("确定", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						requestFrame();
					}
				}).show();
	}

	/**
	 * 分享地址 dir 之后是 16 位 md5 片段加 id，片段与 id 对得上才算，否则返回 0
	 */
	private int readId(String text, String dir) {
		// For ".../cs/<16 chars>42.html", s is the 16 characters followed by "42". The id 42 is
		// accepted only if characters 8 to 23 of its MD5 match those 16 characters, ignoring case.
		// A non-numeric tail or a mismatch gives 0, the same value as "no match".
		int i = text.lastIndexOf(dir);
		if (i < 0 || !text.endsWith(".html")) {
			return 0;
		}
		String s = text.substring(i + dir.length(), text.length() - 5);
		if (s.length() <= 16) {
			return 0;
		}
		try {
			int id = Integer.parseInt(s.substring(16));
			if (Md5Util.md5(id + "", "UTF-8").substring(8, 24).equalsIgnoreCase(s.substring(0, 16))) {
				return id;
			}
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Ignores repeated create callbacks so the preview is started only once per surface.
		if (!hasSurface) {
			hasSurface = true;
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag. The camera itself is released in onPause.
		hasSurface = false;
	}
}
