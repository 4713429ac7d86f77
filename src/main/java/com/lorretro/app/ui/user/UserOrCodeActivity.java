/*
 * Shows a user's QR card: it reads a user and a channel list as JSON from the intent extras, fills
 * the name, nick and interest views, loads the avatar, and draws a QR code that links to the share
 * page of the application's current user. onCreate must decode both extras and create the bitmap
 * loader before init runs, because init reads all three. The share button calls fenxiang, which
 * builds the share text and passes it to ShareUtil. Share SDK setup in onCreate is paired with
 * stopSDK in onDestroy, and analytics page tracking is started in onResume and ended in onPause.
 */
package com.lorretro.app.ui.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ChannelItem;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.ui.BaseTitleActivity;
import com.lorretro.app.utils.ShareUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class UserOrCodeActivity extends BaseTitleActivity {

	private ImageView  mOrCode;
	private UserEntity myuser;
	private TextView mName, mNick, mInterest;
	private ImageView orcode_userface;

	private FinalBitmap fb;

	private List<ChannelItem> ch;

	private Button button_share;
	private Long startTime;
	private int count;
	private String TGANAME = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_or_code);
		DGApplication.getInstance().addActivity(this);
		String json = getIntent().getStringExtra("json");
		// Gson needs the TypeToken so that the decoded List keeps ChannelItem as its element type.
		TypeToken<List<ChannelItem>> typeToken = new TypeToken<List<ChannelItem>>() {
		};
		TypeToken<UserEntity> utypeToken = new TypeToken<UserEntity>() {
		};
		String userJson = getIntent().getStringExtra("myuser");
		
		fb = FinalBitmap.create(this);

		Gson g = new Gson();
		myuser = g.fromJson(userJson, utypeToken.getType());
		ch = g.fromJson(json, typeToken.getType());
		/**
		 * Name 友盟统计页面名称
		 */
		TGANAME = UserOrCodeActivity.class.getSimpleName();

		MobclickAgent.setDebugMode(true);
		/**
		 * false,关闭自动统计
		 */
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		init();
		ShareSDK.initSDK(this);
	}

	@Override
	public void onResume() {
		// Automatic activity tracking is switched off in onCreate, so this screen is reported by
		// hand, as a page named by its simple class name, between here and onPause.
		super.onResume();
		/**
		 * 页面开始
		 */
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		/**
		 * 页面结束
		 */
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

	/**
	 * Only an exactly empty nick falls back to the account name; a null nick takes the nick
	 * branch. The link added after the text names the application's current user, not the user
	 * from the extra, and no image is passed to the share call.
	 */
	public void fenxiang() {
		String text = "";
		String nick = myuser.getNick();
		if ("".equals(nick)) {
			text = "[疯兔用户][" + myuser.getName() + "]正愉快的在疯兔APP上玩耍，赶紧去看看他吧。";
		} else {
			text = "[疯兔用户][" + nick + "]正愉快的在疯兔APP上玩耍，赶紧去看看他吧。";
		}
		text += "http://share.app.example/ur/"
				+ DGApplication.getInstance().getUserEntity().getName() + ".html";
		ShareUtil.showShare(this, text, "");
	}

	private void init() {
		// 首次点击直接分享,之后两次分享至少间隔3秒
		findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first click shares at once and sets count to 1 for good; after that a click
				// shares only if more than 3000 ms have passed since the last share. Example:
				// shares at 0 ms, a click at 2000 ms is ignored, and a click at 3500 ms shares and
				// restarts the window from 3500.
				if (count == 0) {
					count++;
					startTime = System.currentTimeMillis();
					fenxiang();
				} else {
					if ((System.currentTimeMillis() - startTime) > 3000) {
						startTime = System.currentTimeMillis();
						fenxiang();
					}
				}

			}
		});
		orcode_userface = (ImageView) findViewById(R.id.orcode_userface);
		// The avatar URL is a fixed base with the user's picsrc path appended.
		fb.display(orcode_userface,
				"https://api.app.example/boss-api" + myuser.getPicsrc());
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText("我的二维码");
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				});

		mName = (TextView) findViewById(R.id.orcode_name);
		mName.setText(myuser.getName());
		mNick = (TextView) findViewById(R.id.orcode_nick);
		mNick.setText(myuser.getNick());
		mInterest = (TextView) findViewById(R.id.orcode_interest);
		// Channel names are joined with "|" and no trailing separator, e.g. A, B, C becomes
		// "A|B|C"; an empty list leaves the text empty.
		String xq = "";
		for (int i = 0; i < ch.size(); i++) {
			if (i != ch.size() - 1) {
				xq += ch.get(i).getName() + "|";
			} else {
				xq += ch.get(i).getName();
			}
		}
		mInterest.setText(xq);
		mOrCode = (ImageView) findViewById(R.id.user_or_code);
		// The encoded text is the same link that fenxiang appends, so the code and the shared text
		// lead to one page; if encoding fails the error is only logged and the view gets no code
		// image.
		try {
			mOrCode.setImageBitmap(Create2DCode("http://share.app.example/ur/"
					+ DGApplication.getInstance().getUserEntity().getName()
					+ ".html"));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes the text as a 900x900 QR matrix and copies it row by row into an ARGB_8888 bitmap of
	 * the matrix's own size, so no later scaling can blur the modules.
	 */
	public static Bitmap Create2DCode(String url) throws WriterException {
		// 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		BitMatrix matrix = new MultiFormatWriter().encode(url,
				BarcodeFormat.QR_CODE, 900, 900);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 有点的位置填充黑色
				if (matrix.get(x, y)) {
					// Row-major index, e.g. width 900 with x=5, y=2 gives 2*900+5 = 1805.
					pixels[y * width + x] = 0xff000000;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// 一直横着排的像素数组就可以直接成图
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		// Releases the share SDK started in onCreate before the activity itself is torn down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
