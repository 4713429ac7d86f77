/*
 * Shows nearby users as list rows, reading each UserEntity from the base adapter's mData. A row
 * shows a gender icon and colour, an age computed from the birthday timestamp, the distance in
 * metres or kilometres, a display name, signature, points, level and avatar. Rows are recycled
 * through a NearByItem stored in the view tag. When the inherited state is 0, tapping the avatar
 * opens FriendDetailActivity for that user through MyOnClick. The constructor initializes the
 * ImageLoader singleton with a default configuration, and the avatar load in getView depends on
 * that.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.ui.FriendDetailActivity;
import com.lorretro.app.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Date;

/**
 * 附近的人的adapter
 */
public class NearByAdapter extends AbsBaseAdapter<UserEntity> {

    private Context context;
    private ImageLoaderConfiguration configuration;

    public NearByAdapter(Context context) {
        super(context);
        this.context = context;
        configuration = ImageLoaderConfiguration.createDefault(context);
        // ImageLoader is a process-wide singleton and must be initialized before displayImage is
        // called in getView.
        ImageLoader.getInstance().init(configuration);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NearByItem item;

        if (convertView == null) {

            item = new NearByItem();
            convertView = listContainer.inflate(R.layout.nearby_listview_item,
                    null);

            item.tv_kuangre = (TextView) convertView
                    .findViewById(R.id.tv_kuangre);
            item.age = (TextView) convertView.findViewById(R.id.nearby_age);
            item.grade = (TextView) convertView
                    .findViewById(R.id.nearby_grade);
            item.name = (TextView) convertView.findViewById(R.id.nearby_name);
            item.sex = (ImageView) convertView.findViewById(R.id.nearby_sex);
            item.sexAgeBg = convertView.findViewById(R.id.nearby_sex_bg);
            item.signature = (TextView) convertView
                    .findViewById(R.id.nearby_signature);
            item.img = (ImageView) convertView.findViewById(R.id.nearby_userface);
            item.place_distance_textview = (TextView) convertView.findViewById(R.id.place_distance_textview);

            item.nearby_integral = ((TextView) convertView
                    .findViewById(R.id.nearby_integral));
            convertView.setTag(item);
        } else {
            item = (NearByItem) convertView.getTag();
        }

        UserEntity users = mData.get(position);
        // An empty string or "1" hides the badge and "0" shows it; any other value, including
        // null, keeps whatever visibility the recycled row had.
        if ("".equals(users.getCrazyModel()) || "1".equals(users.getCrazyModel())) {
            item.tv_kuangre.setVisibility(View.GONE);
        } else if ("0".equals(users.getCrazyModel())) {
            item.tv_kuangre.setVisibility(View.VISIBLE);
        }

        if (users.getSex() == 0) {//女性
            item.sex.setImageResource(R.drawable.female);
            item.sexAgeBg.setBackgroundResource(R.drawable.red_round_bg);//女性为红色背景

        } else {
            item.sexAgeBg.setBackgroundResource(R.drawable.blue_round_bg);//男性为蓝色背景
            item.sex.setImageResource(R.drawable.male);
        }

        // Values up to and including 1000 are shown in metres, so 1000 shows as 1000米; larger
        // values are divided by 1000, so 3000 shows as 3千米.
        if (users.getDistance() <= 1000) {
            item.place_distance_textview.setText(users.getDistance() + "米");
        } else {
            item.place_distance_textview.setText((users.getDistance() / 1000) + "千米");
        }
        Long birthday = users.getBirthday();//获得时间戳
        Date date = new Date(birthday);
        // A positive birthday in milliseconds gives the age as elapsed seconds divided by
        // 31,536,000 (365-day years), truncated; someone born 20 years and a week ago shows 20.
        // Zero or a negative value shows the default 18.
        if (birthday > 0) {
            Date dat = new Date(System.currentTimeMillis());
            Long time = (dat.getTime() - date.getTime()) / 1000;
            Long age = time / (60 * 60 * 24 * 365);
            item.age.setText(age + "");
        } else {
            item.age.setText("18");
        }
        // A non-empty nickname comes first; otherwise only users with isVisitor 1 show their
        // account name, and all others show 游客 (visitor).
        if (!"".equals(users.getNick()) && users.getNick() != null) {
            item.name.setText(users.getNick());
        } else if (users.getIsVisitor() == 1) {
            item.name.setText(users.getName());
        } else {
            item.name.setText("游客");
        }
        // These tags keep the visitor flag and the account name on the row's views, so they can be
        // read back from the view later.
        item.age.setTag(users.getIsVisitor());
        item.name.setTag(users.getName());

        if (!"".equals(users.getSignature()) && users.getSignature() != null) {
            item.signature.setText("签　名：" + users.getSignature());
        } else {
            item.signature.setText("签　名：此人很懒没有签名");
        }
        item.nearby_integral.setText("疯兔豆："+users.getPoint());
        // The listener is attached only when state is 0; MyOnClick also stores that state and
        // checks it again when clicked.
        if (state == 0) {
            item.img.setOnClickListener(new MyOnClick(state, users));
        }
        item.grade.setText(users.getSportLevelName());
        ImageLoader.getInstance().displayImage("https://api.example/boss-api"  + users.getPicsrc(), item.img, Constant.options);

        return convertView;
    }


    /**
     * Keeps the user bound when the listener was created; a click opens the friend detail screen
     * with position "heimingdan" and that user's account name.
     */
    class MyOnClick implements View.OnClickListener {
        public int state;
        public UserEntity entity;

        public MyOnClick(int state, UserEntity entity) {
            this.state = state;
            this.entity = entity;
        }

        @Override
        public void onClick(View arg0) {
            if (this.state == 0) {
                Intent intent = new Intent(context, FriendDetailActivity.class);
                intent.putExtra("position", "heimingdan");
                intent.putExtra("name", entity.getName());
                context.startActivity(intent);
            }

        }
    }

    /**
     * Caches the row's views; the name field that getView fills comes from AbsItem.
     */
    public class NearByItem extends AbsItem {
        public TextView tv_kuangre;
        public TextView age;
        public TextView grade;
        public ImageView sex;
        public View sexAgeBg;
        public TextView signature;
        public ImageView img;
        public TextView nearby_integral;
        public TextView place_distance_textview;
    }

}
