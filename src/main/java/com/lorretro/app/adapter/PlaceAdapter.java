/*
 * Lists places from the base adapter's mData using two row layouts, chosen per position by
 * getItemViewType. getView inflates the layout for the row's type and, for header rows, wires the
 * filter and search buttons once at inflation. On every call it binds the capacity, nearby count,
 * address, name, distance, first picture and phone. The filter button opens PlaceDialog with
 * mUIHandler, which only the two-argument constructor sets here.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.dialog.PlaceDialog;
import com.lorretro.app.ui.SearchActivity;
import com.lorretro.app.utils.Constant;
import com.lorretro.app.utils.StringUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * Lists places. When the base flag headerRows is set, entries whose order is 1 use a header layout with a
 * filter dialog button and a search button.
 */
public class PlaceAdapter extends AbsBaseAdapter<PlaceEntity> {
	private static final int TYPE_HEADERITEM = 1;
	private static final int TYPE_ITEM = 0;
	private FinalBitmap fb;
	private Context context;

	public PlaceAdapter(Context mContext ,Handler mHandler) {
		super(mContext);
		this.mUIHandler = mHandler;
		fb = FinalBitmap.create(mContext);
		context = mContext;
	}

	public PlaceAdapter(Context mContext) {
		super(mContext);
		fb = FinalBitmap.create(mContext);
		context = mContext;
	}

	@Override
	public int getItemViewType(int position) {
		// headerRows comes from the base adapter. When it is false, every row uses the plain item layout.
		// Returned types must stay below getViewTypeCount so headers and plain rows are recycled
		// separately.
		return headerRows ? mData.get(position).getOrder() == 1 ? TYPE_HEADERITEM
				: TYPE_ITEM : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	
	public void setData(ArrayList<PlaceEntity> mData) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// 复用的视图项
		PlaceItem viewItem = null;
		if (convertView == null) {
			viewItem = new PlaceItem();
			switch (type) {
			case TYPE_HEADERITEM:
				convertView = listContainer.inflate(
						R.layout.place_listview_headeritem, null);
				viewItem.place_listview_headeritem_dialog = (Button) convertView
						.findViewById(R.id.place_listview_headeritem_dialog);
				// The final copy lets the anonymous listener reach the button; these listeners
				// read mData when clicked, so they stay correct when the row is reused.
				final PlaceItem headerItem = viewItem;
				viewItem.place_listview_headeritem_dialog
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PlaceDialog mDialog = new PlaceDialog(
										mContext, mUIHandler);
								mDialog.showPopupWindow(headerItem.place_listview_headeritem_dialog);
							}
						});
				convertView.findViewById(R.id.place_listview_headeritem_search).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, SearchActivity.class);
						Gson gson = new Gson();
						// The search screen receives the whole place list as JSON under "data",
						// with MainAction set to 场所 (place).
						ArrayList<PlaceEntity> mPlacesEntity = (ArrayList<PlaceEntity>) mData.getEntityList();
						String mJson = gson.toJson(mPlacesEntity);
						intent.putExtra("MainAction", "场所");
						intent.putExtra("data", mJson);
						mContext.startActivity(intent);
					}
				});
				break;
			case TYPE_ITEM:
				convertView = listContainer.inflate(
						R.layout.place_listview_item, null);
				break;
			default:
				break;
			}
			// Both layouts use the same ids for these fields, so the lookups are shared; in the
			// plain layout the header button field stays null.
			viewItem.phone = (TextView) convertView
					.findViewById(R.id.place_phone);
			viewItem.around_persion = (TextView) convertView
					.findViewById(R.id.place_around_persion);
			viewItem.contain_persion = (TextView) convertView
					.findViewById(R.id.place_contain_persion);
			viewItem.imageView = (ImageView) convertView
					.findViewById(R.id.place_image);
			viewItem.location = (TextView) convertView
					.findViewById(R.id.place_location);
			viewItem.name = (TextView) convertView.findViewById(R.id.place_name);
			viewItem.dis = (TextView)convertView.findViewById(R.id.place_distance_textview);
			convertView.setTag(viewItem);
		} else {
			viewItem = (PlaceItem) convertView.getTag();
		}
		// 获取需要显示的数据

		PlaceEntity pItem = mData.get(position);
		viewItem.contain_persion.setText(StringUtils.getStringByResouce(context,
				R.string.contain_xx_persion, pItem.getCapacity()
						+ ""));
		viewItem.around_persion.setText(StringUtils.getStringByResouce(context,
				R.string.around_xx_persion, pItem.getUsernum()
						+ ""));
		viewItem.location.setText(StringUtils.getStringByResouce(context,
				R.string.location_xx, pItem.getAddress()));
		viewItem.name.setText(pItem.getName());
		viewItem.name.setTag(pItem);
		// Distances from 1000 up are shown in kilometres, so 3000 shows as 3千米; smaller values are
		// shown in metres.
		if(pItem.getDis() >= 1000){
			viewItem.dis.setText((pItem.getDis()/1000)+"千米");
		}else{
			viewItem.dis.setText(pItem.getDis()+"米");
		}
		// split never returns null and always yields at least one element, so the first entry is
		// loaded even when picsrc has no comma.
		String[] strurl = pItem.getPicsrc().split(",");
		if (strurl != null && strurl.length > 0) {
			ImageLoader.getInstance().displayImage( "https://api.example/boss-api"+strurl[0],viewItem.imageView, Constant.options);
		}
		// Only header rows set this button, and it shows the inherited name field.
		if (viewItem.place_listview_headeritem_dialog != null) {
			viewItem.place_listview_headeritem_dialog.setText(name);
		}
		viewItem.phone.setText(StringUtils.getStringByResouce(mContext,
				R.string.phone_xx, pItem.getPhone()));
		return convertView;
	}

	/**
	 * Caches a row's views; name and imageView come from AbsItem.
	 */
	public static class PlaceItem extends AbsItem {
		public TextView phone;

		// 周边n人
		public TextView around_persion;

		// 能容纳n人
		public TextView contain_persion;

		// 地址
		public TextView location;
		
		//距离
		public TextView dis;

		public Button place_listview_headeritem_dialog;

		public Button place_listview_headeritem_search;
	}

}
