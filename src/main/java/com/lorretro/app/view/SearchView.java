/*
 * A composite search bar that inflates a layout with a select label, a text field and a search
 * button. It shows a subset of them according to a Mode read from the searchView styleable.
 * Styling attributes supply background colours and a corner radius, from which rounded
 * GradientDrawables are built so the visible parts look like one joined bar. Tapping the label
 * opens a SelectListPopupWindow whose choice replaces the label text. Pressing the button or the
 * Enter/Search key passes the field's text to the OnSearchListener and hides the keyboard.
 */
package com.lorretro.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.dialog.SelectListPopupWindow;

import java.util.List;

/**
 * 搜索框控件
 * 
 * 
 */
public class SearchView extends FrameLayout {
	private LayoutInflater mContainer;

	/**
	 * Each constant carries the integer that the mode attribute, styleable index 0, uses in layout
	 * XML.
	 */
	public static enum Mode {
		SELECT(0), SELECT_SEARCH(1), SEARCH(2);

		private int mIntValue;

		Mode(int modeInt) {
			this.mIntValue = modeInt;
		}

		/**
		 * @return the mIntValue
		 */
		int getIntValue() {
			return mIntValue;
		}

		/**
		 * Searches the three constants linearly. An integer matching none of them, such as 5,
		 * falls back to SELECT_SEARCH instead of failing.
		 */
		static Mode mapIntToValue(final int modeInt) {
			for (Mode value : Mode.values()) {
				if (modeInt == value.getIntValue()) {
					return value;
				}
			}

			return getDefault();
		}

		static Mode getDefault() {
			return SELECT_SEARCH;
		}
	}

	/**
	 * Field initializers run after super() returns and before the constructor body. mMode
	 * therefore holds the default, and onClickListener is already set, by the time init runs.
	 */
	private Mode mMode = Mode.getDefault();
	private TextView mSelectTextView;
	private EditText mSearchEditer;
	private ImageView mSearchBtn;
	private InputMethodManager imm;
	private SelectListPopupWindow mSelectListPopup;

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * A view created in code skips attribute handling. All three parts stay visible in the default
	 * mode, with the layout's own backgrounds.
	 */
	public SearchView(Context context) {
		super(context);
		this.init(context);
	}

	private void init(Context context, AttributeSet attrs) {
		// The child views must exist before the styled branches run, because each branch changes
		// their visibility or backgrounds.
		init(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.searchView);
		// The styled indices used here are: 0 for the mode, 1 for the select background, 2 for the
		// field background, 3 for the button background and 4 for the corner radius.
		if (a.hasValue(0)) {
			mMode = Mode.mapIntToValue(a.getInteger(0, 0));
		}
		switch (mMode) {
		case SELECT:// 只有选择模式
			getSelectView(a);
			break;
		case SEARCH:// 只搜索框
			getSearchView(a);
			break;
		case SELECT_SEARCH:// 选择 搜索
			getSelectAndSearchView(a);
			break;
		default:
			getSelectAndSearchView(a);
			break;
		}
	}

	// ============================将搜索框和选择都显示出来==============================================
	private void getSelectAndSearchView(TypedArray a) {
		// In the combined mode the field keeps square corners with a flat colour. The button
		// rounds its right side and the label its left, so the three pieces read as one bar.
		if (a.hasValue(2)) {
			int editBg = a.getColor(2, -1);
			mSearchEditer.setBackgroundColor(editBg);
		}
		if (a.hasValue(3)) {
			int roundBtnBg = a.getColor(3, -1);
			mSearchBtn.setBackgroundDrawable(getRightRoundColorDrawable(roundBtnBg, a));
		}
		if (a.hasValue(1)) {
			int selectBg = a.getColor(1, -1);
			mSelectTextView.setBackgroundDrawable(getLeftRoundColorDrawable(selectBg, a));
		}
	}

	private Drawable getLeftRoundColorDrawable(int color, TypedArray a) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// The radius stays 0, giving square corners, unless attribute 4 is set.
		float radii = 0;
		if (a.hasValue(4)) {
			radii = a.getDimensionPixelOffset(4,
					getResources().getDimensionPixelOffset(R.dimen.default_radii));
		}
		setCornerRadii(drawable, radii, 0, 0, radii);
		return drawable;
	}

	private Drawable getRightRoundColorDrawable(int color, TypedArray a) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		float radii = 0;
		if (a.hasValue(4)) {
			radii = a.getDimensionPixelOffset(4,
					getResources().getDimensionPixelOffset(R.dimen.default_radii));
		}
		setCornerRadii(drawable, 0, radii, radii, 0);
		return drawable;
	}

	private Drawable getRoundColorDrawable(int color, TypedArray a) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		float radii = 0;
		if (a.hasValue(4)) {
			radii = a.getDimensionPixelOffset(4,
					getResources().getDimensionPixelOffset(R.dimen.default_radii));
		}
		setCornerRadii(drawable, radii, radii, radii, radii);
		return drawable;
	}

	/**
	 * GradientDrawable expects eight values: an x/y pair for each corner, in the order top-left,
	 * top-right, bottom-right, bottom-left. With r1 and r4 set to 8 for left rounding, the array
	 * is {8,8,0,0,0,0,8,8}.
	 */
	static void setCornerRadii(GradientDrawable drawable, float r1, float r2, float r3, float r4) {
		drawable.setCornerRadii(new float[] { r1, r1, r2, r2, r3, r3, r4, r4 });
	}

	// ===============================只有选择==========================================================================
	private void getSelectView(TypedArray a) {
		mSearchEditer.setVisibility(View.GONE);
		mSearchBtn.setVisibility(View.GONE);
		if (a.hasValue(1)) {
			int selectBg = a.getColor(1, -1);
			// With the field and button gone the label stands alone, so all four of its corners
			// are rounded.
			mSelectTextView.setBackgroundDrawable(getRoundColorDrawable(selectBg, a));
		}
	}

	// ============================只有搜索==========================================================================
	private void getSearchView(TypedArray a) {
		if (a.hasValue(2)) {
			int editBg = a.getColor(2, -1);
			// With the label hidden, the field is the leftmost part and takes the left-rounded
			// shape.
			mSearchEditer.setBackgroundDrawable(getLeftRoundColorDrawable(editBg, a));
		}
		if (a.hasValue(3)) {
			int roundBtnBg = a.getColor(3, -1);
			mSearchBtn.setBackgroundDrawable(getRightRoundColorDrawable(roundBtnBg, a));
		}
		mSelectTextView.setVisibility(View.GONE);
	}

	private void init(Context context) {
		// This input method manager is shared by the focus listener, the key listener and the
		// public keyboard-hiding methods.
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mContainer = LayoutInflater.from(context);
		View contentView = mContainer.inflate(R.layout.search, null);
		mSelectTextView = (TextView) contentView.findViewById(R.id.select);
		mSearchEditer = (EditText) contentView.findViewById(R.id.search_editer);
		mSearchBtn = (ImageView) contentView.findViewById(R.id.search);
		this.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mSelectTextView.setOnClickListener(onClickListener);
		mSearchBtn.setOnClickListener(onClickListener);
		mSelectListPopup = new SelectListPopupWindow(context);
		// Gaining focus asks for the soft keyboard and losing focus hides it, so the clearFocus
		// call in the key listener also dismisses the keyboard.
		mSearchEditer.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		mSearchEditer.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter and Search return true on every press, so the field consumes them instead
				// of inserting a line break or passing them on. Other keys return false and are
				// handled normally.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
					// 用tag交替标记，只处理成对按键事件中的第一次
					if (v.getTag() == null) {
						v.setTag(1);
						mSearchEditer.clearFocus();

						if (onSearchListener != null) {
							onSearchListener.onSearch(mSearchEditer.getText().toString());
						}
						imm.hideSoftInputFromWindow(mSearchEditer.getWindowToken(), 0);
					} else {
						v.setTag(null);
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * data must hold at least one item, because its first entry becomes the initial label text.
	 * Each later pick shows the chosen item's toString and is forwarded to the caller's listener,
	 * which may be null. The popup is then closed.
	 */
	public void setOnItemClickListener(List<String> data, final AdapterView.OnItemClickListener listener) {
		mSelectTextView.setText(data.get(0));
		mSelectListPopup.setOnItemClickListener(data, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectTextView.setText(parent.getItemAtPosition(position).toString());
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
				mSelectListPopup.dismiss();
			}
		});
	}

	private OnSearchListener onSearchListener;

	public void setOnSearchListener(OnSearchListener listener) {
		onSearchListener = listener;
	}

	public static interface OnSearchListener {
		void onSearch(String result);
	}

	/**
	 * Called for the search button. Unlike the Enter path it does not clear focus. If no listener
	 * is set, only the keyboard is hidden.
	 */
	protected void onClickSearch(EditText searchEditer) {
		if (onSearchListener != null) {
			onSearchListener.onSearch(searchEditer.getEditableText().toString());
		}
		imm.hideSoftInputFromWindow(mSearchEditer.getWindowToken(), 0);
	}

	protected void onClickSelect(View v) {
		mSelectListPopup.showAsDropDown(v);
	}

	/**
	 * Clearing the text fires every TextWatcher added through setTextChangeListener.
	 */
	public void hideSoftInputAndClear() {
		mSearchEditer.setText("");
		imm.hideSoftInputFromWindow(mSearchEditer.getWindowToken(), 0);
	}

	/**
	 * One listener serves both the label and the button, telling them apart by view id. Clicks
	 * from any other view are ignored.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select:
				onClickSelect(v);
				break;
			case R.id.search:
				onClickSearch(mSearchEditer);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 设置EditText提示文字
	 * 
	 * @param hint
	 */
	public void setHint(String hint) {
		mSearchEditer.setHint(hint);
	}

	/**
	 * addTextChangedListener adds rather than replaces, so each call registers another watcher.
	 */
	public void setTextChangeListener(TextWatcher watcher) {
		mSearchEditer.addTextChangedListener(watcher);
	}

	/**
	 * 获取搜索内容
	 * 
	 * @return
	 */
	public String getEditTextContent() {
		return mSearchEditer.getText().toString();
	}

}
