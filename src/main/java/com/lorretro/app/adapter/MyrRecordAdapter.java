/*
 * Binds Bap records to list rows, each record being a place, an activity or a seller according to
 * its datatype. getView reuses rows through a ViewHoder kept in the view tag. It fills the shared
 * fields first: the first picture, the name, the publish time and the review status. It then fills
 * the fields for the record's type and the edit button. The edit button opens the matching edit
 * screen, passing the record's pid under a key that depends on the type.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.Bap;
import com.lorretro.app.ui.AddActivityActivity;
import com.lorretro.app.ui.AddPlaceActivity;
import com.lorretro.app.ui.AddSellerActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyrRecordAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so the adapter can be counted and shown before any data arrives.
     */
    private List<Bap> list = new ArrayList<>();
    private Context context;
    protected FinalBitmap bp;
    private LayoutInflater layoutInflater;

    public MyrRecordAdapter(Context context) {
        this.context = context;
        // FinalBitmap loads images into the row's ImageView asynchronously, so a row can appear
        // before its picture does.
        bp = FinalBitmap.create(context);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in the caller's list reference without notifying; call notifyDataSetChanged afterwards
     * so the list re-reads getCount and rebinds its rows.
     */
    public void setData(List<Bap> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
        // findViewById.
        ViewHoder vh;
        if (convertView == null) {
            vh = new ViewHoder();
            convertView = layoutInflater.inflate(R.layout.myrecor_item, null);
            vh.place_image = (ImageView) convertView.findViewById(R.id.activity_image);
            vh.myrecor_1 = (TextView) convertView.findViewById(R.id.myrecor_1);
            vh.myrecor_2 = (TextView) convertView.findViewById(R.id.myrecor_2);
            vh.myrecor_3 = (TextView) convertView.findViewById(R.id.myrecor_3);
            vh.myrecor_4 = (TextView) convertView.findViewById(R.id.myrecor_4);
            vh.myrecor_5 = (TextView) convertView.findViewById(R.id.myrecor_5);
            vh.myrecor_6 = (TextView) convertView.findViewById(R.id.myrecor_6);
            vh.myrecor_7 = (TextView) convertView.findViewById(R.id.myrecor_7);
            vh.myrecor_8 = (TextView) convertView.findViewById(R.id.myrecor_8);
            vh.myrecor_9 = (TextView) convertView.findViewById(R.id.myrecor_9);
            vh.fufe_action = (TextView) convertView.findViewById(R.id.fufe_action);
            convertView.setTag(vh);
        } else {
            vh = (ViewHoder) convertView.getTag();
        }
        final Bap bap = list.get(position);
        // Only the first picture is shown, with its path appended to the base URL. An empty array
        // skips the load and clears the image.
        if (bap.getUpPicturesGroup().length > 0) {
            bp.display(vh.place_image, "https://api.example/boss-api" + bap.getUpPicturesGroup()[0]);
        } else {
            vh.place_image.setImageDrawable(null);
        }
        vh.myrecor_1.setText(bap.getName());
        // Places and sellers (types 1 and 3) hide fields 5 and 6, so a recycled row must show them
        // again before an activity can fill them.
        vh.myrecor_5.setVisibility(View.VISIBLE);
        vh.myrecor_6.setVisibility(View.VISIBLE);
        vh.myrecor_8.setText("发布时间: " + bap.getCreatetime());
        // Status 0 shows as not reviewed and 1 as passed; any other value shows as rejected.
        if (bap.getStatus().intValue() == 0) {
            vh.myrecor_9.setText("审核状态: 未审核");
        } else if (bap.getStatus().intValue() == 1) {
            vh.myrecor_9.setText("审核状态: 通过");
        } else {
            vh.myrecor_9.setText("审核状态: 未通过");
        }
        // 1 场所, 2 活动, 3 商家
        switch (bap.getDatatype()) {
            case 1:
                vh.myrecor_2.setText("场所电话: " + bap.getPhone());
                vh.myrecor_3.setText("场所容纳: " + bap.getCapacity() + "人");
                vh.myrecor_4.setText("场所地址: " + bap.getAddress());
                vh.myrecor_5.setVisibility(View.GONE);
                vh.myrecor_6.setVisibility(View.GONE);
                vh.myrecor_7.setText("场所简介: " + bap.getIntro());
                vh.fufe_action.setText("修改场所");
                // The listener captures this row's bap and is replaced on every bind, so a
                // recycled button always opens the record currently shown.
                vh.fufe_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AddPlaceActivity.class);
                        // All three types send the same getPid value under different keys: pid for
                        // places, acid for activities and bid for sellers.
                        intent.putExtra("pid", bap.getPid());
                        context.startActivity(intent);
                    }
                });
                break;
            case 2:
                vh.myrecor_2.setText("活动开始时间: " + bap.getStarttime());
                vh.myrecor_3.setText("活动结束时间: " + bap.getEndtime());
                vh.myrecor_4.setText("活动集合地点: " + bap.getAddress());
                vh.myrecor_5.setText("人均花销: " + bap.getFee() + "元");
                // Shows the sign-up count against the required capacity; for example, 3 signed up
                // with capacity 10 gives "3人已经报名    需要人数: 10人".
                vh.myrecor_6.setText(bap.getUserNum() + "人已经报名    需要人数: "
                        + bap.getCapacity() + "人");
                vh.myrecor_7.setText("活动简介: " + bap.getIntro());
                vh.fufe_action.setText("修改活动");
                vh.fufe_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AddActivityActivity.class);
                        intent.putExtra("acid", bap.getPid());
                        context.startActivity(intent);
                    }
                });
                break;
            case 3:
                vh.myrecor_2.setText("地址: " + bap.getAddress());
                vh.myrecor_3.setText("电话: " + bap.getPhone());
                vh.myrecor_4.setText("网址: " + bap.getWebsite());
                vh.myrecor_5.setVisibility(View.GONE);
                vh.myrecor_6.setVisibility(View.GONE);
                vh.myrecor_7.setText("商家简介: " + bap.getIntro());
                vh.fufe_action.setText("修改商家");
                vh.fufe_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AddSellerActivity.class);
                        intent.putExtra("bid", bap.getPid());
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Caches one row's views after a single lookup; it is stored as the row view's tag.
     */
    static class ViewHoder {
        TextView fufe_action;
        TextView myrecor_1;
        TextView myrecor_2;
        TextView myrecor_3;
        TextView myrecor_4;
        TextView myrecor_5;
        TextView myrecor_6;
        TextView myrecor_7;
        TextView myrecor_8;
        TextView myrecor_9;
        ImageView place_image;
    }

}
