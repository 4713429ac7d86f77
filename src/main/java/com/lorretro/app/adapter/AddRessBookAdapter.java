/*
 * Binds a list of PhoneEntity contacts to rows that show a nickname, an action label and an
 * avatar, and picks the label and tap behaviour from each entry's status string. Taps go through
 * MyOnClick. Status 0 opens an SMS composer, 2 opens the blacklist screen, and 3 and 4 call
 * cancelattention or addattention. Those two methods change the entry's status in place, post the
 * request through NetworkService, and the row is then redrawn with notifyDataSetChanged.
 * GuanZhuCallback parses the reply into the shared ResultObject singleton and shows a toast only
 * when the result code is 0.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.PhoneEntity;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.ui.user.UserBlackListActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AddRessBookAdapter extends BaseAdapter {

	private NetworkService mservice;
	private Context context;
	LayoutInflater layoutInflater;
	private List<PhoneEntity> data;
	FinalBitmap fp;

	/**
	 * The inflater, network service and bitmap loader are created once here and shared by every
	 * row and click handler of this adapter.
	 */
	public AddRessBookAdapter(Context context, List<PhoneEntity> data) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		mservice = NetworkService.getNetworkService(context);
		fp = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses the holder stored in the view's tag when the list recycles a row, so findViewById
		// runs only when a row is first inflated.
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = layoutInflater.inflate(R.layout.address_book_item,
					null);
			hodler.textname = (TextView) convertView
					.findViewById(R.id.text_name);
			hodler.textcs = (TextView) convertView
					.findViewById(R.id.text_ceshi);
			hodler.headimg = (ImageView) convertView
					.findViewById(R.id.address_img);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		PhoneEntity p = data.get(position);
		// Nicknames longer than 10 characters show their first 10 characters plus "...", so a
		// 12-character name shows 10 characters and the ellipsis. getNickname() must not return
		// null, because its length is read whenever it is not empty.
		if (!"".equals(p.getNickname())) {
			if (p.getNickname().length() > 10) {
				hodler.textname.setText((p.getNickname()
						.subSequence(0, 10) + "..."));
			} else {
				hodler.textname.setText(p.getNickname());
			}
		} else {
			hodler.textname.setText("");
		}

		// Status codes: "0" means not installed (invite by SMS), "1" friend, "2" blacklisted, "3"
		// followed (tap cancels), "4" not followed (tap follows). Code "1" clears the click listener.
		if (p.getStatus().equals("0")) {
			// 未安装疯途
			hodler.textcs.setText("邀请");
			hodler.textcs.setOnClickListener(new MyOnClick(0, p));
			// Clears the avatar because a recycled row may still show the picture of an earlier
			// entry.
			hodler.headimg.setImageDrawable(null);

		} else if (p.getStatus().equals("1")) {
			hodler.textcs.setText("好友");
			// Removes any listener a recycled row may still carry, so a friend row does nothing
			// when tapped.
			hodler.textcs.setOnClickListener(null);
			fp.display(hodler.headimg, "https://api.example/boss-api" + p.getPicsrc());

		}
		// These checks are separate ifs, but a status equals only one code, so at most one branch
		// sets the row. A status outside 0 to 4 keeps whatever text and listener the recycled view
		// already had.
		if (p.getStatus().equals("2")) {
			hodler.textcs.setText("黑名单");
			hodler.textcs.setOnClickListener(new MyOnClick(2, p));
			fp.display(hodler.headimg, "https://api.example/boss-api" + p.getPicsrc());
		}
		if (p.getStatus().equals("3")) {
			hodler.textcs.setText("取消关注 ");
			// Only the status 3 and 4 handlers get the adapter, because only those branches of
			// onClick call notifyDataSetChanged.
			MyOnClick myOnclick = new MyOnClick(3, p);
			myOnclick.setAdapter(this);
			fp.display(hodler.headimg, "https://api.example/boss-api" + p.getPicsrc());
			hodler.textcs.setOnClickListener(myOnclick);
		} else if (p.getStatus().equals("4")) {
			hodler.textcs.setText("关注 ");
			MyOnClick myOnclick = new MyOnClick(4, p);
			myOnclick.setAdapter(this);
			hodler.textcs.setOnClickListener(myOnclick);
			fp.display(hodler.headimg, "https://api.example/boss-api" + p.getPicsrc());
		}

		return convertView;
	}

	static class ViewHodler {
		TextView textname;
		TextView textcs;
		ImageView headimg;
	}

	/**
	 * Inner (non-static) class, so onClick can use the outer adapter's context and its follow
	 * methods.
	 */
	class MyOnClick implements View.OnClickListener {

		int status;
		PhoneEntity p;
		AddRessBookAdapter adapter;

		public AddRessBookAdapter getAdapter() {
			return adapter;
		}

		public void setAdapter(AddRessBookAdapter adapter) {
			this.adapter = adapter;
		}

		public MyOnClick(int status, PhoneEntity p) {
			super();
			this.status = status;
			this.p = p;
		}

		@Override
		public void onClick(View v) {
			// Status values other than 0, 2, 3 and 4 make a tap do nothing.
			switch (status) {
			case 0:
				// 没有用疯途，发短信邀请
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				// The smsto URI fills in the contact's number as the recipient, and the sms_body
				// extra fills in the message text.
				sendIntent.setData(Uri.parse("smsto:" + p.getPhone()));
				sendIntent
						.putExtra(
								"sms_body",
								"我正在使用疯途运动这个很好的运动交友软件，推荐给你，下载地址:http://www.example/");

				context.startActivity(sendIntent);
				break;
			case 2:
				context.startActivity(new Intent(context,
						UserBlackListActivity.class));
				break;
			case 3:
				
					cancelattention(this.p);
					// Redraws at once with the status already switched, before the server has
					// replied.
					adapter.notifyDataSetChanged();
				
				break;
			case 4:
				
					addattention(this.p);
					adapter.notifyDataSetChanged();
				
				break;
			}
		}

	}

	/**
	 * Sets status "3" before posting, so the next redraw shows the cancel label. The request
	 * carries the session id and the entry's username, and callback index 0 selects the follow
	 * toast.
	 */
	public void addattention(PhoneEntity entity) {
		entity.setStatus("3");
		String sessionid = DGApplication.getInstance().getUserEntity()
				.getSessionId();

		AjaxParams params = new AjaxParams();
		params.put("sessionid", sessionid);
		params.put("name", entity.getUsername());
		GuanZhuCallback callback = new GuanZhuCallback(0);

		mservice.postNetwor(mservice.getUrl("addattention"), params, callback);

	}

	/**
	 * Mirrors addattention: status becomes "4", the cancelattention URL is posted, and callback
	 * index 1 selects the cancel toast.
	 */
	public void cancelattention(PhoneEntity entity) {
		entity.setStatus("4");//更新这条信息的状态
		String sessionid = DGApplication.getInstance().getUserEntity()
				.getSessionId();

		AjaxParams params = new AjaxParams();
		params.put("sessionid", sessionid);
		params.put("name", entity.getUsername());
		GuanZhuCallback callback = new GuanZhuCallback(1);
		mservice.postNetwor(mservice.getUrl("cancelattention"), params,
				callback);

	}

	/**
	 * index records which request the reply belongs to: 0 for follow, 1 for cancel.
	 */
	private class GuanZhuCallback extends AjaxCallBack<String> {
		private int index;

		public GuanZhuCallback(int i) {
			this.index = i;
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

			// parseJson fills the shared ResultObject, and resultCode is read from it right after,
			// on the same callback.
			ResultObject.getInstance().parseJson(t);

			int code = ResultObject.getInstance().resultCode;

			try {
				// A non-zero code shows no toast and leaves the locally changed status as it is.
				// Any exception thrown while showing the toast is swallowed.
				if (code ==0) {
					if (index == 0) {
						Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT)
								.show();
					} else if (index == 1) {
						Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {

			}

		}
	}
}
