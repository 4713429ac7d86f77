/*
 * Builds the side menu shown in MainActivity. onCreateView inflates the layout. onActivityCreated
 * makes this fragment the click listener for the entries, hides some entries by the application's
 * Mark value, and fills in the avatar and nickname from the stored user. onClick maps each entry
 * id to the activity it opens. The host must be MainActivity, because both the cast and the avatar
 * display depend on it.
 */
package com.lorretro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.ui.InRegardToActivity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.MyrRecord;
import com.lorretro.app.ui.SelectCityActivity;
import com.lorretro.app.ui.SelectTypeActivity;
import com.lorretro.app.ui.YoukeSettingActivity;
import com.lorretro.app.view.CircularImage;

public class LeftMenuFragement extends Fragment implements View.OnClickListener {
	private MainActivity activity;
	private CircularImage img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.main_left_menu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the host activity rather than the fragment's own view. This
		// relies on the layout inflated in onCreateView already being part of the activity's
		// hierarchy at this point.
		activity = (MainActivity) getActivity();
		img = (CircularImage) activity.findViewById(R.id.iv_leftmenu_headiv);

		activity.findViewById(R.id.rl_leftmenu_register).setOnClickListener(
				this);
		activity.findViewById(R.id.rl_leftmenu_login).setOnClickListener(this);
		activity.findViewById(R.id.rl_leftmenu_city).setOnClickListener(this);
		activity.findViewById(R.id.rl_leftmenu_cat).setOnClickListener(this);
		activity.findViewById(R.id.iv_leftmenu_setting).setOnClickListener(
				this);
		activity.findViewById(R.id.iv_leftmenu_headiv)
				.setOnClickListener(this);
		activity.findViewById(R.id.rl_leftmenu_recommed).setOnClickListener(
				this);
		activity.findViewById(R.id.rl_leftmenu_about).setOnClickListener(this);

		// Mark 0 hides register, login and one divider. Mark 1 hides the recommend entry and
		// another divider. Any other value leaves every entry shown.
		int mark = DGApplication.getInstance().Mark;
		if (mark == 0) {
			activity.findViewById(R.id.rl_leftmenu_register).setVisibility(
					View.GONE);
			activity.findViewById(R.id.rl_leftmenu_login).setVisibility(
					View.GONE);
			activity.findViewById(R.id.view_xian9).setVisibility(View.GONE);
		} else if (mark == 1) {
			activity.findViewById(R.id.rl_leftmenu_recommed).setVisibility(
					View.GONE);
			activity.findViewById(R.id.view_xian1).setVisibility(View.GONE);
		}

		UserEntity user = DGApplication.getInstance().getUserEntity();
		TextView tv = (TextView) activity
				.findViewById(R.id.tv_leftmenu_username);
		// With a stored user, the avatar view and the user's picture source go to the activity's
		// bp. With no user, a default icon is set as the background and the name falls back to a
		// fixed nickname below.
		if (user != null) {
			String picsrc = user.getPicsrc();
			activity.bp.display(img, picsrc);
		} else
			img.setBackgroundResource(R.drawable.icon);

		if (user != null) {
			tv.setText(user.getNick());
		} else
			tv.setText("呆龟");

	}

	@Override
	public void onClick(View v) {

		// Every id wired in onActivityCreated has a case here, and each one starts a new activity
		// without closing the host.
		switch (v.getId()) {
		case R.id.iv_leftmenu_headiv:
			startActivity(new Intent(getActivity(), UserInfoActivity.class));
			break;

		case R.id.iv_leftmenu_setting:
			startActivity(new Intent(getActivity(),
					YoukeSettingActivity.class));
			break;

		case R.id.rl_leftmenu_city:
			startActivity(new Intent(getActivity(), SelectCityActivity.class));
			break;

		case R.id.rl_leftmenu_cat:
			startActivity(new Intent(getActivity(), SelectTypeActivity.class));
			break;

		case R.id.rl_leftmenu_recommed:
			startActivity(new Intent(getActivity(), MyrRecord.class));// 我的推荐
			break;
		case R.id.rl_leftmenu_about:
			startActivity(new Intent(getActivity(), InRegardToActivity.class));
			break;

		case R.id.rl_leftmenu_register:
			startActivity(new Intent(getActivity(), RegisterActivity.class));
			break;

		// "sso" is "left", so the back key on the login screen returns to this menu.
		case R.id.rl_leftmenu_login:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("sso", "left");
			startActivity(intent);
			break;

		default:
			break;
		}

	}

}
