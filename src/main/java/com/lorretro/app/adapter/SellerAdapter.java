/*
 * Binds SellerEntity rows from the inherited data set into two layouts. Plain seller rows use one
 * layout. When the inherited headerRows flag is on, entries whose order is 1 use a header layout
 * with a button that opens a SellerDialog anchored to itself and a search button that passes the
 * whole list to SearchActivity as JSON. One SellerItem holder serves both layouts, and its
 * header-button field stays null for plain rows.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.SellerEntity;
import com.lorretro.app.dialog.SellerDialog;
import com.lorretro.app.ui.SearchActivity;
import com.lorretro.app.utils.Constant;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Seller list in which, while headerRows is set, entries with order 1 use a header layout that carries the
 * dialog and search buttons.
 */
public class SellerAdapter extends AbsBaseAdapter<SellerEntity> {
	private Context context;

	public SellerAdapter(Context context, Handler mUIHandler) {
		super(context, mUIHandler);
		this.context = context;
	}

	public SellerAdapter(Context context) {
		super(context);
		this.context = context;
	}

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADERITEM = 1;

	/**
	 * With headerRows off, every row is TYPE_ITEM, so only the plain layout is used.
	 */
	@Override
	public int getItemViewType(int position) {
		if (headerRows) {
			int type = mData.get(position).getOrder();
			return (type == 1) ? TYPE_HEADERITEM : TYPE_ITEM;
		}
		return TYPE_ITEM;
	}

	/**
	 * Two view types make the list recycle a header view only for another header row. The
	 * convertView branch relies on this, since it never checks which layout it got.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		SellerItem sellerItem;
		if (convertView == null) {
			sellerItem = new SellerItem();
			switch (itemViewType) {
			case TYPE_ITEM:
				convertView = listContainer.inflate(
						R.layout.seller_listview_item, null);
				break;
			case TYPE_HEADERITEM:
				convertView = listContainer.inflate(
						R.layout.seller_listview_headeritem, null);
				SellerItem item = sellerItem;
				// The listener reaches the button through item, the holder of this header view, so
				// the popup anchors on this row's button.
				sellerItem.seller_listview_headeritem_dialog = (Button) convertView
						.findViewById(R.id.seller_listview_headeritem_dialog);
				item.seller_listview_headeritem_dialog
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								SellerDialog mDialog = new SellerDialog(
										mContext, mUIHandler);
								mDialog.showPopupWindow(item.seller_listview_headeritem_dialog);

							}
						});
				convertView
						.findViewById(R.id.seller_listview_headeritem_search)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The search sends the full entity list from the data set,
								// serialized with Gson, together with a fixed MainAction label.
								Intent intent = new Intent(mContext,
										SearchActivity.class);
								Gson gson = new Gson();
								ArrayList<SellerEntity> entityList = (ArrayList<SellerEntity>) mData
										.getEntityList();
								String json = gson.toJson(entityList);
								intent.putExtra("MainAction", "商家");
								intent.putExtra("data", json);
								mContext.startActivity(intent);

							}
						});
				break;

			}
			// These lookups run for both layouts, so both must contain these IDs.
			sellerItem.imageView = (ImageView) convertView
					.findViewById(R.id.seller_image);

			sellerItem.location = (TextView) convertView
					.findViewById(R.id.seller_location);

			sellerItem.name = (TextView) convertView
					.findViewById(R.id.seller_name);

			sellerItem.phone = (TextView) convertView
					.findViewById(R.id.seller_phone);

			sellerItem.website = (TextView) convertView
					.findViewById(R.id.seller_website);

			sellerItem.distance = (TextView) convertView
					.findViewById(R.id.seller_distance);

			convertView.setTag(sellerItem);
		} else {
			sellerItem = (SellerItem) convertView.getTag();
		}
		SellerEntity entity = mData.get(position);
		sellerItem.location.setText("地址：" + entity.getAddress());
		sellerItem.name.setText(entity.getName());
		sellerItem.name.setTag(entity);
		sellerItem.phone.setText("电话：" + entity.getPhone());
		sellerItem.website.setText("网址：" + entity.getWebsite());
		// Distances of 1000 or more are divided by 1000 and get the kilometre suffix; smaller
		// values keep the metre suffix.
		if (entity.getDis() >= 1000) {
			sellerItem.distance.setText(entity.getDis() / 1000 + "千米");
		} else {
			sellerItem.distance.setText(entity.getDis() + "米");
		}
		// Only the first comma-separated path in getPicsrc() is appended to the fixed base address
		// and loaded with the shared Constant.options.
		String[] split = entity.getPicsrc().split(",");
		if (split != null && split.length > 0) {
			String str = "https://api.shop.example/boss-api" + split[0];
			ImageLoader.getInstance().displayImage(str, sellerItem.imageView,
					Constant.options);
		}
		// Only header views set this button, so plain rows skip this step; the header button shows
		// the inherited name.
		if (sellerItem.seller_listview_headeritem_dialog != null) {
			sellerItem.seller_listview_headeritem_dialog.setText(name);
		}
		return convertView;
	}

	public static class SellerItem extends AbsBaseAdapter.AbsItem {
		public TextView location;
		public TextView phone;
		public TextView website;
		public TextView distance;
		public Button seller_listview_headeritem_dialog;
	}

}
