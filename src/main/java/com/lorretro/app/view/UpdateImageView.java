/*
 * Wraps an inflated layout holding an update button, a browse button and an image preview into one
 * compound view. Constructors inflate the layout and, when XML attributes are given, override the
 * update button's text. Callers attach one click listener to both buttons and fill the preview
 * from a Bitmap or from an Intent's data URI.
 */
package com.lorretro.app.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UpdateImageView extends FrameLayout {
	
	private TextView mUpdateBtn;
	private View mBrowseBtn;
	private ImageView mUpdatePreview;
	private LayoutInflater mContainer;
	public interface onUpdataImageViewClickListener extends OnClickListener{
		void onClick(int index);
	}
	public UpdateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public UpdateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Code-only construction skips attribute parsing, so the update button keeps the text from the
	 * inflated layout.
	 */
	public UpdateImageView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context, AttributeSet attrs) {
		init(context);
		//重新定义一些属性
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.UpdateImage);
		// Only the first attribute of the UpdateImage styleable is read; if it is absent, the
		// layout's text stays.
		if (ta.hasValue(0)) {
			String text = ta.getString(0);
			mUpdateBtn.setText(text);
		}
	}
	
	private void init(Context context){
		mContainer = LayoutInflater.from(context);
		// Inflating with a null root drops the layout root's own layout params; the WRAP_CONTENT
		// params passed to addView replace them.
		View temp = mContainer.inflate(R.layout.update_image, null);		
		mUpdateBtn = (TextView)temp.findViewById(R.id.update_btn);
		mBrowseBtn = temp.findViewById(R.id.browse_btn);
		mUpdatePreview = (ImageView)temp.findViewById(R.id.update_preview);
		addView(temp, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		
	}
	
	/**
	 * Both buttons share one listener, so it must tell them apart by the clicked View.
	 */
	public void setOnClick(View.OnClickListener onclick){
		mUpdateBtn.setOnClickListener(onclick);
		mBrowseBtn.setOnClickListener(onclick);
	}
	
	public void setImageByIntent(android.content.Intent intent){
		// Universal Image Loader loads the URI asynchronously and must be initialized before
		// getInstance is used.
		ImageLoader.getInstance().displayImage(intent.getDataString(), mUpdatePreview);	
	}
	
	public void setImageBitMap(android.graphics.Bitmap bm){
		mUpdatePreview.setImageBitmap(bm);
	}
	
	public ImageView getmUpdatePreview() {
		return mUpdatePreview;
	}

	/**
	 * Swapping the reference does not touch the view hierarchy; later setImage calls just target
	 * the new ImageView.
	 */
	public void setmUpdatePreview(ImageView mUpdatePreview) {
		this.mUpdatePreview = mUpdatePreview;
	}

}
