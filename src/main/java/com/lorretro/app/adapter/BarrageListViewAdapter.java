/*
 * Turns comment entities into list rows, each with the commenter's avatar and the trimmed comment
 * text, and hides rows whose comment is blank. getView reuses row views through a CommentItem
 * holder kept in the view's tag. It walks the comment's characters and appends them to the
 * TextView one piece at a time: plain characters as text, and bracket-started codes found in the
 * expression map as 80x80 image spans built by setImage. The avatar is loaded through the shared
 * ImageLoader, and tapping it opens the friend detail screen for that comment's username.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.CommentItemEntity;
import com.lorretro.app.ui.FriendDetailActivity;
import com.lorretro.app.utils.Constant;
import com.lorretro.app.utils.QqExpression;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BarrageListViewAdapter extends AbsBaseAdapter<CommentItemEntity> {
	private Context context;
	/**
	 * Supplies QqExpressionImage, a map from code string to drawable resource id; it is checked
	 * with containsKey and read by setImage.
	 */
	private QqExpression expression = new QqExpression();

	public BarrageListViewAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Returns 0 when no data has been set, so the list shows no rows rather than failing.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItem item = null;
		if (convertView == null) {
			item = new CommentItem();
			convertView = listContainer.inflate(R.layout.barrage_listview_item,
					null);
			// 获取控件实例
			item.imageView = (ImageView) convertView
					.findViewById(R.id.comment_icon_imageview);
			item.contentTv = (TextView) convertView
					.findViewById(R.id.comment_msg_content_textview);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups in
			// the else branch.
			convertView.setTag(item);
		} else {
			item = (CommentItem) convertView.getTag();
		}
		final CommentItemEntity entity = mData.get(position);

		if (entity != null && item != null) {
			// A comment that is empty after trimming hides the row in the else branch; VISIBLE is
			// set again here because a recycled view may have been hidden for an earlier row.
			if (!"".equals(entity.getComment().trim())) {
				convertView.setVisibility(View.VISIBLE);
				// The loop below only appends, so text left over from the row this view showed
				// before must be cleared first.
				item.contentTv.setText("");
				char[] content = entity.getComment().trim().toCharArray();
				// The loop stops at end so that content[i + 3] stays in range. For comments
				// shorter than 4 characters end is negative, the loop is skipped, and the length
				// checks below write the text instead.
				int end = content.length - 4;
				int length = content.length;
				String four_str3 = "";
				String four_str2 = "";
				String threechar = "";
				String two_str = "";
				String one_str = "";

				// 表情代码以"["开头，长度为3或4个字符；末尾的几个字符在循环后单独处理
				int i;
				for (i = 0; i <= end; i++) {
					String char_str = new StringBuilder(String.valueOf(content[i]))
							.toString();
					if ("[".equals(char_str)) {
						// 4个字符
						four_str3 = new StringBuilder(String.valueOf(content[i]))
								.append(content[i + 1]).append(content[i + 2])
								.append(content[i + 3]).toString();
						// 三个字符
						four_str2 = new StringBuilder(String.valueOf(content[i]))
								.append(content[i + 1]).append(content[i + 2])
								.toString();
						// A 4-character code is tried first. Adding 3 here, plus the loop's own
						// increment, skips all four characters: a code at index 5 resumes the loop
						// at index 9. A 3-character match adds 2 instead.
						if (expression.QqExpressionImage
								.containsKey(four_str3)) {
							item.contentTv.append(setImage(four_str3, 4));
							i = i + 3;
						}

						if (expression.QqExpressionImage
								.containsKey(four_str2)) {
							item.contentTv.append(setImage(four_str2, 3));
							i = i + 2;
						}
						// When the '[' starts no known code, it is written as ordinary text.
						if (!expression.QqExpressionImage.containsKey(four_str3)
								&& !expression.QqExpressionImage.containsKey(four_str2)) {
							item.contentTv.append(char_str);
						}

					} else {
						item.contentTv.append(content[i] + "");
					}
				}
				// For 1 or 2 characters no code can fit, so the text is written as is; exactly 3
				// characters form an image only if the whole string is a code.
				if (length == 1) {
					one_str = content[0] + "";
					item.contentTv.append(one_str);
				}
				if (length == 2) {
					two_str = content[0] + "" + content[1];
					item.contentTv.append(two_str);
				}
				if (length == 3) {
					threechar = content[0] + "" + content[1] + content[2];

					if (!expression.QqExpressionImage
							.containsKey(threechar)) {
						item.contentTv.append(threechar);
					} else {
						item.contentTv.append(setImage(threechar, 3));
					}

				}
				// For exactly 4 chars the loop handled index 0, or a code from there. The indices it
				// left are appended unless the whole string is a 4-char code.
				if (length == 4) {
					four_str3 = content[0] + "" + content[1] + content[2]
							+ content[3];
					if (!expression.QqExpressionImage
							.containsKey(four_str3)) {
						// i is where the loop stopped. If no code starts at index 0, i is 1 and
						// content[1..3] is appended. If a 3-character code starts at index 0, i is
						// 3 and only content[3] remains.
						four_str2 = String.valueOf(content, i, length - i);

						item.contentTv.append(four_str2);
					}

				}
				// The loop stops at index length - 4, so the chars it left, at most the last three,
				// are written here, as an image if they form a 3-char code.
				if (length > 4) {
					four_str3 = content[length - 4] + "" + content[length - 3]
							+ content[length - 2] + content[length - 1];
					four_str2 = content[length - 3] + "" + content[length - 2]
							+ content[length - 1];
					if (!expression.QqExpressionImage
							.containsKey(four_str3)
							&& !expression.QqExpressionImage
									.containsKey(four_str2)) {

						// Example: with a length of 10, end is 6 and the loop leaves i at 7 unless
						// a code near the end moved it further; content[i..9] is then appended as
						// text.
						item.contentTv.append(String.valueOf(content, i, length - i));
					}
					if (expression.QqExpressionImage
							.containsKey(four_str2)) {
						item.contentTv.append(setImage(four_str2, 3));

					}
				}

				// The avatar address is a fixed base joined to the entity's picture path,
				// displayed with the shared Constant.options.
				ImageLoader.getInstance().displayImage(
						"https://api.app.example/boss-api" + entity.getPicsrc(), item.imageView,
						Constant.options);
				// The listener is set again on every bind so that a recycled view opens the user
				// of the row it now shows, captured in the final entity.
				item.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String name = entity.getUsername();
						Intent it = new Intent(context, FriendDetailActivity.class);
						it.putExtra("position", "near");
						it.putExtra("name", name);
						context.startActivity(it);
					}
				});
			} else {
				convertView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	// 设置聊天表情的图片
	private SpannableString setImage(String str, int length) {
		SpannableString spannableString = new SpannableString(str);
		Drawable d = context.getResources().getDrawable(expression.QqExpressionImage.get(str));
		d.setBounds(0, 0, 80, 80);
		ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
		spannableString.setSpan(span, 0, length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * Extends AbsItem, whose imageView holds the avatar; contentTv holds the comment text.
	 */
	static class CommentItem extends AbsBaseAdapter.AbsItem {
		TextView contentTv;
	}
}
