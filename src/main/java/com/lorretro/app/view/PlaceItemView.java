/*
 * Builds one place row for the activity-centre list. The constructor creates a FinalBitmap loader
 * and calls init, which inflates the row and fills name, distance, capacity, nearby-user count,
 * address and phone from the PlaceEntity. init then loads the first picture and adds the row to
 * this FrameLayout. Tapping the row opens PlaceDetailActivity with the place id under "placeId".
 */
package com.lorretro.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.ui.PlaceDetailActivity;
import com.lorretro.app.utils.StringUtils;

import net.tsz.afinal.FinalBitmap;

/**
 * 活动中心-场所 listview 条目
 * 
 */
public class PlaceItemView extends FrameLayout {
    private Context context = null;
    private ImageView iconIv = null;
    private TextView nameTv = null;
    private TextView containPersonTv = null;
    private TextView aroundPersonTv = null;
    private TextView addressTv = null;
    private TextView phone = null;
    private TextView dis = null;

    private FinalBitmap fb = null;

    public PlaceItemView(Context context, final PlaceEntity entity) {
        super(context);
        this.context = context;
        fb = FinalBitmap.create(context);
        init(entity);
    }

    private void init(final PlaceEntity entity) {
        // 填充XML布局文件
        View itemView = inflate(context, R.layout.place_listview_item, null);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(context, PlaceDetailActivity.class);
            	intent.putExtra("placeId", entity.getId());
            	context.startActivity(intent);
            }
        });
        iconIv = (ImageView) itemView.findViewById(R.id.place_image);
        nameTv = (TextView) itemView.findViewById(R.id.place_name);
        containPersonTv = (TextView) itemView.findViewById(R.id.place_contain_persion);
        aroundPersonTv = (TextView) itemView.findViewById(R.id.place_around_persion);
        addressTv = (TextView) itemView.findViewById(R.id.place_location);
        dis = (TextView) itemView.findViewById(R.id.place_distance_textview);
        phone = (TextView) itemView.findViewById(R.id.place_phone);

        nameTv.setText(entity.getName());
        // Values of 1000 or more are divided by 1000 and shown with the kilometre suffix; for
        // example, 1000 lands in that branch. Anything below is shown unchanged in metres, so 450
        // gives "450米".
        if (entity.getDis() >= 1000) {
            dis.setText(entity.getDis() / 1000 + "千米");
        } else {
            dis.setText(entity.getDis() + "米");
        }
        // The numeric capacity is turned into a string with String.valueOf because the format
        // helper is given text; the user count below is converted the same way.
        containPersonTv.setText(StringUtils.getStringByResouce(context, R.string.contain_xx_persion, String.valueOf(entity.getCapacity())));// 活动场所容纳的人数
        // setFlags sets this TextView's paint flags to the underline flag alone, so the
        // nearby-people count is drawn underlined.
        aroundPersonTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        aroundPersonTv.setText(StringUtils.getStringByResouce(context, R.string.around_xx_persion, String.valueOf(entity.getUsernum())));// 附近人数
        addressTv.setText(StringUtils.getStringByResouce(context, R.string.location_xx, entity.getAddress()));
        phone.setText(StringUtils.getStringByResouce(context, R.string.phone_xx, entity.getPhone()));
        // String.split never returns null and yields at least one element. pictures[0] is
        // therefore the text before the first comma, or the whole picsrc when it has no comma.
        // getPicsrc must not return null, because split is called on its result directly.
        String[] pictures = entity.getPicsrc().split(",");
		if(pictures!=null&&pictures.length>0){
			fb.display(iconIv, "https://api.example/boss-api"+pictures[0]);
		}
        
        // 加入view
        addView(itemView);
    }

}
