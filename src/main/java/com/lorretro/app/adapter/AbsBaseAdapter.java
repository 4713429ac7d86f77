/*
 * Generic base for list adapters that keeps an EntityList as the backing data and provides count,
 * item lookup, position-based IDs, data replacement and search filtering. Each constructor stores
 * the context, creates a FinalBitmap and a LayoutInflater for subclasses to use, and initializes
 * the shared ImageLoader singleton with a default configuration. Subclasses override getView to
 * bind rows. setScreen, setOrder and disableHeaderRows store state that a subclass reads while
 * binding.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.bean.EntityList;
import com.lorretro.app.dialog.FriendCategoryDialog;
import com.lorretro.app.dialog.FriendDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalBitmap;

public abstract class AbsBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected FinalBitmap bp;
	protected View.OnClickListener goThereListener;
	protected LayoutInflater listContainer;
	protected EntityList<T> mData;
	protected Handler mUIHandler;
	protected String name;
	protected String order;
	/**
	 * Cleared only by disableHeaderRows. ActivityAdapter then gives every position the plain row type.
	 */
	protected boolean headerRows = true;
	protected int acid;
	protected int ifICreate;
	public String actions;
	public FriendDialog mDialog;
	public FriendCategoryDialog friendCategoryDialog;
	public int type = 1;
	public int state = -1;
	private ImageLoaderConfiguration configuration;
	public View.OnClickListener onClickListener;
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void disableHeaderRows() {
		this.headerRows = false;
	}

	public AbsBaseAdapter(Context context) {
		this.mContext = context;
		this.bp = FinalBitmap.create(context);
		this.listContainer = LayoutInflater.from(context);
		configuration = ImageLoaderConfiguration.createDefault(mContext);
		ImageLoader.getInstance().init(configuration);
	}

	public AbsBaseAdapter(Context context, Handler mUIHandler) {
		this.mUIHandler = mUIHandler;
		this.mContext = context;
		this.bp = FinalBitmap.create(this.mContext);
		this.listContainer = LayoutInflater.from(context);
		configuration = ImageLoaderConfiguration.createDefault(mContext);
		ImageLoader.getInstance().init(configuration);
	}

	/**
	 * Only this constructor sets acid and ifICreate; the other two leave them at 0.
	 */
	public AbsBaseAdapter(Context context, Handler mUIHandler, int acid, int ifICreate) {
		this.acid=acid;
		this.mUIHandler = mUIHandler;
		this.mContext = context;
		this.bp = FinalBitmap.create(this.mContext);
		this.listContainer = LayoutInflater.from(context);
		this.ifICreate=ifICreate;
		configuration = ImageLoaderConfiguration.createDefault(mContext);
		ImageLoader.getInstance().init(configuration);
	}
	/**
	 * Reports zero rows until setData supplies a list, so an adapter with a null mData shows an
	 * empty list.
	 */
	public int getCount() {
		return (this.mData != null) ? this.mData.size() : 0;
	}

	public T getItem(int position) {
		return this.mData.get(position);
	}

	/**
	 * The position doubles as the ID, so IDs shift whenever setData or search changes the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns no view here; concrete adapters override this to inflate and bind their rows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public EntityList<T> getData() {
		return this.mData;
	}

	/**
	 * Replaces the backing list and calls notifyDataSetChanged so the attached list redraws;
	 * passing null makes getCount return 0.
	 */
	public void setData(EntityList<T> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	/**
	 * ActivityAdapter shows this text on its header row's dialog button; the value from setOrder
	 * goes on the time button.
	 */
	public void setScreen(String name) {
		this.name = name;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * Lets the EntityList do the filtering, then refreshes the list; does nothing when no data has
	 * been set.
	 */
	public void search(String searchString) {
		if (this.mData != null) {
			this.mData.search(searchString);
			notifyDataSetChanged();
		}
	}

	public void setGoThereListener(View.OnClickListener listener) {
		this.goThereListener = listener;
	}



	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	static class AbsItem {
		public ImageView imageView;
		public TextView name;
	}
}
