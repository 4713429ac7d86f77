/*
 * Builds one nearby-person row. The constructor creates a FinalBitmap loader and calls init, which
 * inflates the row, binds the UserEntity fields to its views and adds the row as this
 * FrameLayout's child. The click behaviour depends on getIsVisitor: a non-zero value opens
 * FriendDetailActivity, while zero shows a toast instead.
 */
package com.lorretro.app.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.ui.FriendDetailActivity;
import com.lorretro.app.utils.StringUtils;

import net.tsz.afinal.FinalBitmap;

/**
 * 附近的人 列表条目
 * 
 */
public class PersonItemView extends FrameLayout {
	private Context context = null;
	private ImageView iconIv = null;
	private ImageView sex = null;
	private View sexAgeBg = null;
	private TextView age = null;
	private TextView grade = null;
	private TextView name = null;
	private TextView integral = null;
	private TextView dis = null;
	private TextView signature = null;
	private TextView tv_kuangre = null;
	private FinalBitmap fb = null;

	public PersonItemView(Context context, final UserEntity entity) {
		super(context);
		this.context = context;
		fb = FinalBitmap.create(context);
		init(entity);
	}

	private void init(final UserEntity entity) {
		// 填充XML布局文件
		View itemView = inflate(context, R.layout.nearby_listview_item, null);
		// Setting any click listener makes the row clickable, so taps are consumed here; the
		// listener below replaces this one, opening the person or, when isVisitor is zero, saying
		// they cannot be viewed.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		integral = (TextView) itemView.findViewById(R.id.nearby_integral);
		dis = (TextView) itemView.findViewById(R.id.place_distance_textview);
		age = (TextView) itemView.findViewById(R.id.nearby_age);
		grade = (TextView) itemView.findViewById(R.id.nearby_grade);
		name = (TextView) itemView.findViewById(R.id.nearby_name);
		sex = (ImageView) itemView.findViewById(R.id.nearby_sex);
		sexAgeBg = itemView.findViewById(R.id.nearby_sex_bg);
		signature = (TextView) itemView.findViewById(R.id.nearby_signature);
		iconIv = (ImageView) itemView.findViewById(R.id.nearby_userface);
		tv_kuangre = (TextView) itemView.findViewById(R.id.tv_kuangre);
		// The tag is hidden only for an empty string or "1". Any other value shows it, including
		// null, since "".equals(null) is false.
		if("".equals(entity.getCrazyModel())||"1".equals(entity.getCrazyModel())){
			tv_kuangre.setVisibility(View.GONE);
		}else{
			tv_kuangre.setVisibility(View.VISIBLE);
		}
		
		int isVisitor = entity.getIsVisitor();
		
		// The detail screen receives the account name from getName, while the row itself shows
		// getNick. A fixed "friend" position extra is also passed.
		if(isVisitor != 0){
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FriendDetailActivity.class);
					intent.putExtra("name", entity.getName());
					intent.putExtra("position", "friend");
					context.startActivity(intent);
				}
			});
		}else{
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, "当前对象无法查看!", Toast.LENGTH_SHORT).show();
				}
			});
		}
		

		// Any sex value other than 1, including 0 or unknown codes, gets the female icon and red
		// background. Only 1 gets the male icon and blue background.
		if (entity.getSex() != 1) {
			sex.setImageResource(R.drawable.female);
			sexAgeBg.setBackgroundResource(R.drawable.red_round_bg);
		} else {
			sexAgeBg.setBackgroundResource(R.drawable.blue_round_bg);
			sex.setImageResource(R.drawable.male);
		}
		// -1 is checked first and marks the person as offline with a fixed label in place of a
		// distance. Other values use the metre/kilometre split: 1500 takes the kilometre branch
		// and 800 shows "800米".
		if (entity.getDistance()==-1) {
			dis.setText("不在线");
		} else if (entity.getDistance() >= 1000) {
			dis.setText(entity.getDistance() / 1000 + "千米");
		} else {
			dis.setText(entity.getDistance() + "米");
		}
		// The birthday is handed to StringUtils.getAge as a Long, and the helper's result is the
		// displayed age.
		age.setText(StringUtils.getAge(Long.valueOf(entity.getBirthday())));
		// The point value is concatenated with an empty string so the format helper receives text.
		integral.setText(StringUtils.getStringByResouce(context, R.string.integral_xx, entity.getPoint() + ""));
		grade.setText(entity.getSportLevelName());
		name.setText(entity.getNick());
		signature.setText(StringUtils.getStringByResouce(context, R.string.signature_xx, entity.getSignature()));
		// The avatar path is appended to the server prefix and loaded for every row, whatever
		// getPicsrc returns.
		fb.display(iconIv, "https://api.example/boss-api" + entity.getPicsrc());
		// 加入view
		addView(itemView);
	}

}
