/*
 * Drives a side menu hosted by MainActivity. It inflates the menu layout, then, once the activity
 * exists, finds the menu's views through the activity and fills them from the application's stored
 * user: city, interest, name, avatar, map visibility, online mode and crazy mode. Clicks either
 * open other screens or post a request through the activity's ns helper. Each request carries a
 * MyCallBack whose index picks which views to update when the reply's resultCode is 0. A
 * Handler-driven runnable updates a crazy-mode elapsed-time label once a second and stops itself
 * at three hours, while the application's Mark chooses which rows are shown.
 */
package com.lorretro.app.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.InRegardToActivity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.MyrRecord;
import com.lorretro.app.ui.RecommendApp;
import com.lorretro.app.ui.SelectCityActivity;
import com.lorretro.app.ui.SelectTypeActivity;
import com.lorretro.app.ui.YoukeSettingActivity;
import com.lorretro.app.ui.user.LoginActivity;
import com.lorretro.app.ui.user.RegisterActivity;
import com.lorretro.app.ui.user.UserInfoActivity;
import com.lorretro.app.view.CircularImage;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 左侧边栏
 */
public class LeftMenuFragement extends Fragment implements OnClickListener {

	/**
	 * Host activity, set in onActivityCreated. Its ns helper sends every request, its bp loader
	 * shows the avatar, and its iskuangre flag records whether crazy mode is on.
	 */
	private MainActivity activity;
	private TextView tv_chengshi, tv_xing_qu;
	private CircularImage img;
	private Button leftmenu_openEnthusiast;
	private TextView leftmenu_exercisetime;

	/**
	 * Created in onActivityCreated. The avatar and name click listeners read getisUser from it: 0
	 * opens the user info screen and any other value opens the login screen.
	 */
	SharedPreferenceUtils sp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.main_left_menu, container, false);
	}

	/**
	 * Reads the current stored user each time the fragment resumes, so the avatar reflects it. img
	 * is already set because onActivityCreated runs before onResume in the lifecycle.
	 */
	@Override
	public void onResume() {
		// Mark 1 (or no stored user) shows the youke picture; Mark 1 also shows the login and
		// register rows in the switch below. Otherwise the avatar path from the user is appended
		// to the base URL.
		if (DGApplication.getInstance().Mark == 1 || DGApplication.getInstance().getUserEntity() == null) {
			img.setBackgroundResource(R.drawable.youke);
		} else {
			activity.bp.display(img, "https://api123.example/boss-api"
					+ DGApplication.getInstance().getUserEntity().getPicsrc());
		}
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// visibleonmap keeps its default of 0 when no user is stored.
		if (DGApplication.getInstance().getUserEntity() != null) {
			visibleonmap = DGApplication.getInstance().getUserEntity()
					.getVisibleonmap();
		}
		 sp = new SharedPreferenceUtils();
		// Views are looked up through the activity rather than the fragment's own view. This works
		// because by this callback the inflated menu is already part of the activity's view
		// hierarchy.
		activity = (MainActivity) getActivity();
		view_xian2 = activity.findViewById(R.id.view_xian2);
		view_xian3 = activity.findViewById(R.id.view_xian3);
		view_xian4 = activity.findViewById(R.id.view_xian4);
		view_xian5 = activity.findViewById(R.id.view_xian5);

		img_xian2 = activity.findViewById(R.id.img_xian2);
		img_xian3 = activity.findViewById(R.id.img_xian3);
		img_xian4 = activity.findViewById(R.id.img_xian4);
		img_xian5 = activity.findViewById(R.id.img_xian5);

		ra_view1 = activity.findViewById(R.id.ra_view1);
		img_xian1 = activity.findViewById(R.id.img_xian1);

		// 0 shows one icon and every other value shows the other; the index 3 reply repeats the
		// same choice.
		if (visibleonmap == 0) {
			((ImageView) img_xian1).setImageDrawable(getResources().getDrawable(
					R.drawable.yixuanzhong));
		} else {
			((ImageView) img_xian1).setImageDrawable(getResources().getDrawable(
					R.drawable.zaixianweizhong));
		}
		ra_view1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The field and the stored user are flipped before the request is sent, but the
				// icon only changes in the index 3 reply with resultCode 0. For example, 0 becomes
				// 1 and visible=1 is posted.
				if (visibleonmap == 0) {
					visibleonmap = 1;
					DGApplication.getInstance().getUserEntity()
							.setVisibleonmap(visibleonmap);
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("sessionid", DGApplication.getInstance()
							.getUserEntity().getSessionId());
					ajaxParams.put("visible", "" + visibleonmap);
					MyCallBack callback = new MyCallBack(3);
					activity.ns.postNetwor(
							activity.ns.getUrl("changeusermodelonmap"),
							ajaxParams, callback);

				} else {
					visibleonmap = 0;
					DGApplication.getInstance().getUserEntity()
							.setVisibleonmap(visibleonmap);
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("sessionid", DGApplication.getInstance()
							.getUserEntity().getSessionId());
					ajaxParams.put("visible", "" + visibleonmap);
					MyCallBack callback = new MyCallBack(3);
					activity.ns.postNetwor(
							activity.ns.getUrl("changeusermodelonmap"),
							ajaxParams, callback);

				}

			}
		});

		tv_chengshi = (TextView) activity.findViewById(R.id.tv_chengshi);
		// Hands this TextView to the application. The placeholder text is replaced right below by
		// either the application's city or the user's city.
		DGApplication.getInstance().setTvlocation(tv_chengshi);
		tv_chengshi.setText("定位中");
		// If showAppCity is set, or no user is stored, the application's city is shown. Otherwise the
		// user's city is shown.
		if(DGApplication.getInstance().isShowAppCity() || DGApplication.getInstance().getUserEntity() == null){
			tv_chengshi.setText(DGApplication.getInstance().getCity());
		}else{
			tv_chengshi.setText(DGApplication.getInstance().getUserEntity()
					.getCity());
		}
		tv_xing_qu = (TextView) activity.findViewById(R.id.tv_xing_qu);
		// The interest label keeps the layout's text unless the user's value is neither empty nor
		// the string "null".
		if (DGApplication.getInstance().getUserEntity() != null) {
			if (!"".equals(DGApplication.getInstance().getUserEntity()
					.getSportcatery())
					&& !"null".equals(DGApplication.getInstance().getUserEntity()
							.getSportcatery())) {
				tv_xing_qu.setText(DGApplication.getInstance().getUserEntity()
						.getSportcatery());
			}
		}

		img = (CircularImage) activity.findViewById(R.id.iv_leftmenu_headiv);// 头像
		// Routes the same way as the name label click further down.
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int getisUser = sp.getisUser(getActivity());
				if(getisUser == 0){
					startActivity(new Intent(getActivity(),UserInfoActivity.class));
 	  		     }else{
 					Intent intent2 = new Intent(getActivity(),LoginActivity.class);
 					intent2.putExtra("sso", "left");
 					startActivity(intent2);
 					
 	  		    }
			}
		});
		activity.findViewById(R.id.rl_leftmenu_register).setOnClickListener(
				this);// 注册
		leftmenu_openEnthusiast = (Button) activity
				.findViewById(R.id.leftmenu_openEnthusiast);
		leftmenu_exercisetime = (TextView) activity
				.findViewById(R.id.leftmenu_exercisetime);
		activity.findViewById(R.id.rl_leftmenu_login)
				.setOnClickListener(this);// 登录
		activity.findViewById(R.id.rl_leftmenu_city)
				.setOnClickListener(this);// 城市
		activity.findViewById(R.id.rl_leftmenu_cat).setOnClickListener(this);// 选择
		activity.findViewById(R.id.iv_leftmenu_setting).setOnClickListener(
				this);// 系统设置
		activity.findViewById(R.id.rl_leftmenu_recommed).setOnClickListener(
				this);// 我的记录
		activity.findViewById(R.id.rl_leftmenu_about).setOnClickListener(this);// 关于我们
		activity.findViewById(R.id.myrl_leftmenu_recommed).setOnClickListener(
				this);
		// The user's crazymodelduration of "-1", empty or "null" (a JSON null in the login reply)
		// means crazy mode is off. Any other value is parsed as elapsed milliseconds, and
		// Long.parseLong throws on a value that is not numeric.
		if (DGApplication.getInstance().getUserEntity() != null) {
			// Sets the same flag and starttime as the block below, and that block's label text
			// replaces the text set here. Only the block below starts the timer.
			if ("-1".equals(DGApplication.getInstance().getUserEntity()
					.getCrazymodelduration())
					|| "".equals(DGApplication.getInstance().getUserEntity()
							.getCrazymodelduration())
					|| "null".equals(DGApplication.getInstance().getUserEntity()
							.getCrazymodelduration())) {
				activity.iskuangre = false;
			} else {
				activity.iskuangre = true;
				String crazymodelduration = DGApplication.getInstance()
						.getUserEntity().getCrazymodelduration();
				// starttime holds elapsed milliseconds, and the runnable adds 1000 to it on each
				// tick.
				starttime = Long.parseLong(crazymodelduration);
				leftmenu_openEnthusiast.setText("关闭疯狂运动");
				leftmenu_exercisetime.setText("已开启疯狂运动0小时0分钟");


			}
			// This check also treats an empty or "null" duration as off.
			if ("-1".equals(DGApplication.getInstance().getUserEntity()
					.getCrazymodelduration())
					|| "".equals(DGApplication.getInstance().getUserEntity()
							.getCrazymodelduration())
					|| "null".equals(DGApplication.getInstance().getUserEntity()
							.getCrazymodelduration())) {
				activity.iskuangre = false;
			} else {
				activity.iskuangre = true;
				String crazymodelduration = DGApplication.getInstance()
						.getUserEntity().getCrazymodelduration();
				starttime = Long.parseLong(crazymodelduration);
				leftmenu_openEnthusiast.setText("关闭疯狂运动");
				leftmenu_exercisetime.setText("已开始疯狂运动0小时0分钟");

				// The first tick runs one second later, and the runnable then reschedules itself.
				handler.postDelayed(runnable, 1000);

			}
		}

		leftmenu_openEnthusiast.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// activity.iskuangre picks the request: off sends opencrazymodel (index 0), on
				// sends closecrazymodel (index 1). The flag itself only changes in the reply.
				if (!activity.iskuangre) {
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("sessionid", DGApplication.getInstance()
							.getUserEntity().getSessionId());
					MyCallBack callback = new MyCallBack(0);
					activity.ns.postNetwor(
							activity.ns.getUrl("opencrazymodel"), ajaxParams,
							callback);
				} else {
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("sessionid", DGApplication.getInstance()
							.getUserEntity().getSessionId());
					MyCallBack callback = new MyCallBack(1);
					activity.ns.postNetwor(
							activity.ns.getUrl("closecrazymodel"), ajaxParams,
							callback);
				}

			}
		});

		// Values other than 0 and 1 leave the rows as the layout defines them.
		switch (DGApplication.getInstance().Mark) {
		case 0:
			activity.findViewById(R.id.rl_leftmenu_recommed).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.view_xian1).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.rl_leftmenu_register).setVisibility(
					View.GONE);
			activity.findViewById(R.id.rl_leftmenu_login).setVisibility(
					View.GONE);
			activity.findViewById(R.id.v_v1).setVisibility(View.GONE);
			activity.findViewById(R.id.v_v2).setVisibility(View.GONE);
			activity.findViewById(R.id.ll_xian1).setVisibility(View.VISIBLE);

			break;
		case 1:
			activity.findViewById(R.id.rl_leftmenu_register).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.rl_leftmenu_login).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.v_v1).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.v_v2).setVisibility(View.VISIBLE);

			activity.findViewById(R.id.rl_leftmenu_recommed).setVisibility(
					View.GONE);
			activity.findViewById(R.id.view_xian1).setVisibility(View.GONE);
			activity.findViewById(R.id.ll_xian1).setVisibility(View.GONE);
			break;

		default:
			break;
		}

		UserEntity user = DGApplication.getInstance().getUserEntity();
		TextView tv = (TextView) activity
				.findViewById(R.id.tv_leftmenu_username);
		tv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				int getisUser = sp.getisUser(getActivity());
				if(getisUser == 0){
					startActivity(new Intent(getActivity(),UserInfoActivity.class));
				}else{
					Intent intent2 = new Intent(getActivity(),LoginActivity.class);
					intent2.putExtra("sso", "left");
					startActivity(intent2);
				}
			}
		});
		if (user != null) {
			// Falls back to getName when the nickname is empty or null. With no stored user, a
			// fixed app title is shown instead.
			if (!"".equals(user.getNick()) && user.getNick() != null) {
				tv.setText(user.getNick());
			} else {
				tv.setText(user.getName()); // 用户名
				
			}
		} else {
			tv.setText("疯兔APP");
		}
		// Runs after the crazy-mode block regardless of its result, so when crazy mode is on this
		// replaces its label until the first runnable tick rewrites it one second later.
		leftmenu_exercisetime.setText("未开启疯狂运动");

		// With no stored user the mode is 0, and Stateswitching marks the indicator before any
		// request is sent.
		hideMode = user == null ? 0 : user.getHide();
		Stateswitching(hideMode);
		// Each of the four rows stores its mode in the field first, because the index 2 reply
		// reads the field. Only the fourth row skips the request when its mode is already chosen.
		view_xian2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				hideMode = 0;
				ZhuangTai(0);
			}
		});

		view_xian3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				hideMode = 1;
				ZhuangTai(1);
			}
		});
		view_xian4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				hideMode = 2;
				ZhuangTai(2);
			}
		});
		view_xian5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (hideMode != 3) {
					hideMode = 3;
					ZhuangTai(3);
				}
			}
		});

	}

	/**
	 * The parameter hideMode hides the field of the same name. Callers set the field themselves
	 * before calling.
	 */
	public void ZhuangTai(int hideMode) {

		// The request carries hide and the session, and its reply is handled as index 2.
		// getUserEntity must be non-null here.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("hide", "" + hideMode);
		ajaxParams.put("sessionid", DGApplication.getInstance().getUserEntity()
				.getSessionId());
		MyCallBack callback = new MyCallBack(2);
		activity.ns.postNetwor(activity.ns.getUrl("setuseronlinemodel"),
				ajaxParams, callback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftmenu_setting:
			startActivity(new Intent(getActivity(), YoukeSettingActivity.class));
			break;
		case R.id.rl_leftmenu_city:
			Intent intent = new Intent(getActivity(), SelectCityActivity.class);
			// Passes the label's current text as the chengshi extra, which may still be the
			// placeholder if no city has been set.
			String cs = tv_chengshi.getText().toString();

			intent.putExtra("chengshi", cs);
			startActivity(intent);
			break;
		case R.id.rl_leftmenu_cat:
			Intent intent2 = new Intent(getActivity(), SelectTypeActivity.class);
			String xq = tv_xing_qu.getText().toString();

			intent2.putExtra("xq", xq);
			startActivity(intent2);

			// Unlike the other rows, this one finishes the host activity after starting the type
			// picker.
			getActivity().finish();
			break;
		case R.id.rl_leftmenu_recommed:
			startActivity(new Intent(getActivity(), MyrRecord.class));
			break;
		case R.id.myrl_leftmenu_recommed:
			startActivity(new Intent(getActivity(), RecommendApp.class));
			break;
		case R.id.rl_leftmenu_about:
			startActivity(new Intent(getActivity(), InRegardToActivity.class));
			break;
		case R.id.rl_leftmenu_register:
			startActivity(new Intent(getActivity(), RegisterActivity.class));
			break;
		case R.id.rl_leftmenu_login:
			Intent intent3 = new Intent(getActivity(), LoginActivity.class);
			intent3.putExtra("sso", "left");
			startActivity(intent3);
			break;
		default:
			break;
		}

	}

	/**
	 * Elapsed crazy-mode time in milliseconds. It is a boxed Long, so it must be assigned before
	 * the runnable first runs.
	 */
	private Long starttime;
	private int hideMode;
	private View img_xian1, img_xian2, img_xian3, img_xian4, img_xian5,
			view_xian2, view_xian3, view_xian4, view_xian5;

	private View ra_view1;

	/**
	 * Holds 0 or 1, the same value sent in the visible parameter.
	 */
	private int visibleonmap = 0;

	/**
	 * index selects how a reply is handled: 0 opens crazy mode, 1 closes it, 2 sets the online
	 * mode, 3 sets map visibility.
	 */
	public class MyCallBack extends AjaxCallBack<String> {

		private int index;

		public MyCallBack(int index) {
			this.index = index;
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);

		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);

		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// ResultObject is a shared singleton, so resultCode is read immediately after this
			// reply is parsed.
			ResultObject.getInstance().parseJson(t);
			int resultCode = ResultObject.getInstance().resultCode;
			try {
				// Any other resultCode leaves the views unchanged, and exceptions thrown by the
				// updates are caught and dropped.
				if (resultCode == 0) {
					if (index == 0) {
						activity.iskuangre = true;
						leftmenu_openEnthusiast.setText("关闭疯狂运动");
						leftmenu_exercisetime.setText("已开始疯狂运动0小时0分钟");
						// 创建计时器
						handler.postDelayed(runnable, 1000);
						// Assigning after posting still works because the runnable runs on this
						// handler's thread a second later. Counting starts at 1000, so the first
						// tick shows 2000 ms.
						starttime = new Long(1000);

					} else if (index == 1) {
						activity.iskuangre = false;

						leftmenu_exercisetime.setText("未开始疯狂运动");

						leftmenu_openEnthusiast.setText("开始疯狂运动");
						// Cancels any pending tick so the label keeps the stopped text.
						handler.removeCallbacks(runnable);
					}
					else if (index == 2) {
						// Uses the field hideMode as it stands when the reply arrives, not the value
						// that was sent.
						Stateswitching(hideMode);
					} else if (index == 3) {
						if (visibleonmap == 0) {
							((ImageView) img_xian1).setImageDrawable(getResources()
									.getDrawable(R.drawable.yixuanzhong));
						} else {
							((ImageView) img_xian1).setImageDrawable(getResources()
									.getDrawable(R.drawable.zaixianweizhong));
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so ticks run on that thread and
	 * can touch views.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {

			// hour and min are within the current day after whole days are removed. For example,
			// starttime 3,723,000 gives day 0, hour 3723000/3600000 = 1 and min 62 - 60 = 2, shown
			// as 1 hour 2 minutes.
			starttime += 1000;
			long day = starttime / (24 * 60 * 60 * 1000);
			long hour = (starttime / (60 * 60 * 1000) - day * 24);
			long min = ((starttime / (60 * 1000)) - day * 24 * 60 - hour * 60);

			leftmenu_exercisetime.setText("已开始疯狂运动" + hour + "小时" + min + "分钟");

			// The next tick is posted before the limit check. When hour reaches 3, at starttime
			// 10,800,000, removeCallbacks below cancels that post and the label and button return
			// to the off text.
			handler.postDelayed(this, 1000);
			if (hour >= 3) {// 3小时
				handler.removeCallbacks(runnable);
				leftmenu_exercisetime.setText("已开始始疯狂运动0小时0分钟");
				activity.iskuangre = false;
				leftmenu_exercisetime.setText("未始疯狂运动");
				leftmenu_openEnthusiast.setText("开始疯狂运动");

			}

		}
	};

	/**
	 * Shows exactly one of the four indicators for states 0 to 3; any other value leaves them
	 * unchanged.
	 */
	public void Stateswitching(int states) {

		if (states == 0) {
			img_xian2.setVisibility(View.VISIBLE);
			img_xian3.setVisibility(View.INVISIBLE);
			img_xian4.setVisibility(View.INVISIBLE);
			img_xian5.setVisibility(View.INVISIBLE);
		} else if (states == 1) {
			img_xian2.setVisibility(View.INVISIBLE);
			img_xian3.setVisibility(View.VISIBLE);
			img_xian4.setVisibility(View.INVISIBLE);
			img_xian5.setVisibility(View.INVISIBLE);
		} else if (states == 2) {
			img_xian2.setVisibility(View.INVISIBLE);
			img_xian3.setVisibility(View.INVISIBLE);
			img_xian4.setVisibility(View.VISIBLE);
			img_xian5.setVisibility(View.INVISIBLE);
		} else if (states == 3) {
			img_xian2.setVisibility(View.INVISIBLE);
			img_xian3.setVisibility(View.INVISIBLE);
			img_xian4.setVisibility(View.INVISIBLE);
			img_xian5.setVisibility(View.VISIBLE);
		}

	}
}
