/*
 * Builds one seller row. The constructor creates a FinalBitmap loader and calls init, which
 * inflates the row and fills address, name, phone and distance from the SellerEntity. init also
 * hides the website line, loads the first picture and adds the row to this FrameLayout. Tapping
 * the row opens SellerDetailActivity with the seller id under "sellerId".
 */
package com.lorretro.app.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.SellerEntity;
import com.lorretro.app.ui.SellerDetailActivity;
import com.lorretro.app.utils.StringUtils;

import net.tsz.afinal.FinalBitmap;

public class SellerItemView extends FrameLayout {
	private Context mContext = null;
	private ImageView iconIv = null;
	private TextView addressTv = null;
	private TextView nameTv = null;
	private TextView telNumTv = null;
	private TextView distance = null;
	private TextView websiteTv = null;
	private FinalBitmap fb = null;

	public SellerItemView(Context context, final SellerEntity entity) {
		super(context);
		mContext = context;
		fb = FinalBitmap.create(context);
		init(entity);
	}

	private void init(final SellerEntity entity) {
		// 填充XML布局文件
		View itemView = inflate(mContext, R.layout.seller_listview_item, null);
		// The listener captures the constructor's entity, so each row always opens the seller it
		// was built for.
		itemView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,SellerDetailActivity.class);
				intent.putExtra("sellerId", entity.getId());
				mContext.startActivity(intent);
			}
		});
		iconIv = (ImageView) itemView.findViewById(R.id.seller_image);
		addressTv = (TextView) itemView.findViewById(R.id.seller_location);
		nameTv = (TextView) itemView.findViewById(R.id.seller_name);
		telNumTv = (TextView) itemView.findViewById(R.id.seller_phone);
		websiteTv = (TextView) itemView.findViewById(R.id.seller_website);
		distance = (TextView) itemView.findViewById(R.id.seller_distance);
		
		addressTv.setText(StringUtils.getStringByResouce(mContext, R.string.location_xx, entity.getAddress()));
		nameTv.setText(entity.getName());
		telNumTv.setText(StringUtils.getStringByResouce(mContext, R.string.phone_xx, entity.getPhone()));
		// The website view is hidden for every seller, so no website text is ever set on it.
		websiteTv.setVisibility(View.GONE);
		// Values of 1000 or more take the kilometre branch after division by 1000. Below that the
		// raw value is shown in metres; for example, 300 gives "300米".
		if (entity.getDis() >= 1000) {
			distance.setText((entity.getDis() / 1000) + "千米");
		} else {
			distance.setText(entity.getDis() + "米");
		}
		
		// split yields at least one element, so the first comma-separated path, or the whole value
		// when it has no comma, is always loaded. getPicsrc must be non-null.
		String[] pictures = entity.getPicsrc().split(",");
		if(pictures!=null&&pictures.length>0){
			fb.display(iconIv, "https://api.example/boss-api"+pictures[0]);
		}
		// 加入view
		addView(itemView);
	}

}
