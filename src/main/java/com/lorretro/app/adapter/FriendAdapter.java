/*
 * Shows users in a list, choosing each row's layout through getItemViewType and binding nickname,
 * sex, age, avatar, signature, points, distance and level into a FriendItem holder cached as the
 * row's tag. The constructor sets up the shared ImageLoader with a default configuration, which
 * getView then uses to load every avatar with Constant.options. Header rows wire their extra
 * button to open a FriendDialog anchored to that button.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.FriendDialog;
import com.lorretro.app.utils.Constant;
import com.lorretro.app.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Two row layouts. When headerRows is true, entities with order 1 use the header layout, which has a dialog
 * button.
 */
public class FriendAdapter extends AbsBaseAdapter<UserEntity> {
    private Context context;
    private ImageLoaderConfiguration configuration;
    /**
     * These view type ids must stay within 0 to getViewTypeCount() - 1, which here means 0 and 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADERITEM = 1;

    /**
     * friend_listview_headeritem_dialog_friend is set only for header rows and stays null on plain
     * rows.
     */
    public static class FriendItem extends AbsItem {
        public TextView age, grade, integral, signature, distance, tv_kuangre;
        public ImageView sex;
        public View sexAgeBg;

        public Button friend_listview_headeritem_dialog_friend;
    }

    public FriendAdapter(Context context) {
        super(context);
        this.context = context;
        // ImageLoader.getInstance() is a process-wide singleton, so this configures it for the
        // whole app, not just for this adapter.
        configuration = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(configuration);
    }

    @Override
    public int getItemViewType(int position) {
        // Header only when headerRows is true and order equals 1. Every other row uses the plain item
        // layout.
        if (headerRows) {
            if (mData.get(position).getOrder() == 1) {
                return TYPE_HEADERITEM;
            } else {
                return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView keep separate recycle pools, so a convertView passed in has
        // the layout for the row's type and its FriendItem tag matches that layout.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendItem friendItem = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            friendItem = new FriendItem();
            switch (type) {
                case TYPE_ITEM:
                    convertView = listContainer.inflate(
                            R.layout.friend_listview_item, null);
                    break;
                case TYPE_HEADERITEM:

                    convertView = listContainer.inflate(
                            R.layout.friend_listview_headeritem, null);
                    friendItem.friend_listview_headeritem_dialog_friend = (Button) convertView.findViewById(R.id.friend_listview_headeritem_dialog_friend);
                    // The holder is copied into a final local so the click listener can reach the
                    // button. A new FriendDialog is built on each click and kept in mDialog.
                    final FriendItem item = friendItem;
                    friendItem.friend_listview_headeritem_dialog_friend.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDialog = new FriendDialog(mContext);
                            mDialog.onClickListener = getOnClickListener();
                            mDialog.showPopupWindow(item.friend_listview_headeritem_dialog_friend);
                        }
                    });
                    break;
            }
            // These lookups run for both layouts, so both must contain these ids; findViewById
            // returns null for any id a layout lacks.
            friendItem.tv_kuangre = (TextView) convertView.findViewById(R.id.tv_kuangre);
            friendItem.age = (TextView) convertView.findViewById(R.id.nearby_age);
            friendItem.grade = (TextView) convertView.findViewById(R.id.nearby_grade);
            friendItem.name = (TextView) convertView.findViewById(R.id.nearby_name);
            friendItem.sex = (ImageView) convertView.findViewById(R.id.nearby_sex);
            friendItem.sexAgeBg = convertView.findViewById(R.id.nearby_sex_bg);
            friendItem.signature = (TextView) convertView.findViewById(R.id.nearby_signature);
            friendItem.imageView = (ImageView) convertView.findViewById(R.id.nearby_userface);
            friendItem.integral = (TextView) convertView.findViewById(R.id.nearby_integral);
            friendItem.distance = (TextView) convertView.findViewById(R.id.place_distance_textview);
            convertView.setTag(friendItem);

        } else {
            friendItem = (FriendItem) convertView.getTag();
        }

        UserEntity entity = mData.get(position);

        // A crazyModel of "0" shows tv_kuangre, and "" or "1" hides it. Any other value leaves
        // whatever visibility the recycled view already had.
        if (!"".equals(entity.getCrazyModel()) && !"1".equals(entity.getCrazyModel())) {
            if ("0".equals(entity.getCrazyModel())) {
                friendItem.tv_kuangre.setVisibility(View.VISIBLE);
            }
        } else {
            friendItem.tv_kuangre.setVisibility(View.GONE);
        }

        if (entity.getNick() == null || "".equals(entity.getNick()) || entity.getNick().length() <= 0) {
            friendItem.name.setText(entity.getNick());
        } else {
            friendItem.name.setText(entity.getNick());
        }
        friendItem.name.setTag(entity.getName());
        friendItem.age.setTag(entity.getNick());
        if (entity.getSex() == 0) {
            friendItem.sex.setImageResource(R.drawable.female);
            friendItem.sexAgeBg.setBackgroundResource(R.drawable.red_round_bg);
        } else {
            friendItem.sexAgeBg.setBackgroundResource(R.drawable.blue_round_bg);
            friendItem.sex.setImageResource(R.drawable.male);
        }
        friendItem.age.setText(StringUtils.getAge(Long.valueOf(entity.getBirthday())));
        friendItem.imageView.setTag(entity.getPicsrc());
        ImageLoader.getInstance().displayImage("https://media.example/boss-api" + entity.getPicsrc(), friendItem.imageView, Constant.options);
        // An empty or null signature is formatted into signature_xx with a fixed default text
        // instead.
        if ("".equals(entity.getSignature())
                || entity.getSignature() == null) {
            friendItem.signature
                    .setText(StringUtils.getStringByResouce(
                            context,
                            R.string.signature_xx,
                            "\u6b64\u4eba\u5f88\u61d2\u6ca1\u6709\u7b7e\u540d"));
        } else {
            friendItem.signature
                    .setText(StringUtils.getStringByResouce(context,
                            R.string.signature_xx, entity.getSignature()));
        }
        friendItem.integral.setText(StringUtils.getStringByResouce(context,
                R.string.integral_xx, entity.getPoint() + ""));
        // A distance of -1 shows a fixed text. Values of 1000 and above are divided by 1000 and
        // shown with the kilometre suffix; smaller values keep the metre suffix.
        if (entity.getDistance() == -1) {
            friendItem.distance.setText("不在线");
        } else if (entity.getDistance() >= 1000) {
            friendItem.distance.setText((entity.getDistance() / 1000) + "千米");
        } else {
            friendItem.distance.setText(entity.getDistance() + "米");
        }
        friendItem.grade.setText(entity.getSportLevelName());
        // Only header rows have this button, so plain rows skip it; its label comes from the
        // inherited name value.
        if (friendItem.friend_listview_headeritem_dialog_friend != null) {
            friendItem.friend_listview_headeritem_dialog_friend.setText(name);
        }
        return convertView;
    }

}
