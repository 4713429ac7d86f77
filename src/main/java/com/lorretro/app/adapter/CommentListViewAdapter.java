/*
 * Binds comment entries to list rows and appends one extra row that holds a load-more button,
 * whose click goes to the listener given to the constructor. For each comment row, getView fills
 * the name, level, avatar, age and sex views. It also rebuilds the comment text character by
 * character, turning three- or four-character keys of QqExpressionImage into inline images through
 * setImage. Tapping the report text calls setReport, which opens TheMessageReport with a report
 * URL chosen by the inherited actions value. Tapping the avatar opens FriendDetailActivity for the
 * commenter's username.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.CommentItemEntity;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.ui.FriendDetailActivity;
import com.lorretro.app.ui.TheMessageReport;
import com.lorretro.app.utils.QqExpression;
import com.lorretro.app.utils.StringUtils;

public class CommentListViewAdapter extends AbsBaseAdapter<CommentItemEntity> {
	/**
	 * Holds the button of the most recently built load-more row; each call of
	 * GetLoadMoreBtnToListView replaces it.
	 */
	private Button loadMoreBtn = null;
	private View.OnClickListener listener = null;
	private Context context;
	/**
	 * Its QqExpressionImage map, from text codes to drawable resource ids, is used both to find
	 * codes in the comment text and to fetch the image in setImage.
	 */
	private QqExpression expression = new QqExpression();
	
	public CommentListViewAdapter(Context context,
			View.OnClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// One row past the data holds the load-more button, and with no data the count is 0, so
		// that row is not shown either. For 10 comments the count is 11, and position 10 is the
		// button row.
		return (mData == null || mData.size() == 0) ? 0 : mData.size() + 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The position equal to mData.size() is the extra row added by getCount; it is inflated
		// fresh on every call rather than recycled.
		if (position == mData.size()) {
			// 点击Load More
			convertView = GetLoadMoreBtnToListView();
		} else {
			CommentItem item;
			// A new row caches its child views in a CommentItem stored as the view's tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				item = new CommentItem();
				convertView = listContainer.inflate(R.layout.comment_listview_item, null);
				item.imageView = (ImageView) convertView
						.findViewById(R.id.comment_icon_imageview);
				item.name = (TextView) convertView.findViewById(R.id.comment_nickname_textview);
				item.ageTv = (TextView) convertView.findViewById(R.id.comment_age);
				item.gradeTv = (TextView) convertView.findViewById(R.id.comment_grade);
				item.sexIv = (ImageView) convertView.findViewById(R.id.comment_sex);
				item.gradeIv = (ImageView) convertView.findViewById(R.id.comment_grade_icon);
				item.contentTv = (TextView) convertView.findViewById(R.id.comment_msg_content_textview);
				item.timeTv= (TextView) convertView.findViewById(R.id.comment_time_textview);
				item.reportTv = (TextView) convertView.findViewById(R.id.comment_report_textview);
				item.sexBg = (LinearLayout) convertView.findViewById(R.id.comment_sex_bg);
				convertView.setTag(item);
			}else{
				item =(CommentItem) convertView.getTag();
			}
			
			final CommentItemEntity entity = mData.get(position);
			// A recycled view with no CommentItem tag, such as the load-more row, leaves item
			// null, and that view is returned without binding.
			if( entity == null || item == null){
				return convertView;
			}
			
			// The display name is shown unless it is empty or the text "null"; in those cases the
			// username is shown instead.
			if (!"".equals(entity.getName()) && !"null".equals(entity.getName())) {
				item.name.setText(entity.getName());
			} else {
				item.name.setText(entity.getUsername());
			}
			
			// The text view is recycled and filled by the append calls below, so it is cleared
			// first to drop the previous row's comment.
			item.contentTv.setText("");
			char[] content = entity.getComment().trim().toCharArray();
			int s = content.length;
			String temp;
			// Stops at s - 4 so that reading l + 3 stays in bounds. The characters from l on, at most
			// the last three, are handled after the loop. For s = 6 the loop covers indexes 0..2,
			// and the tail covers 3..5 unless a code drawn in the loop took some of them.
			int l;
			for (l = 0; l <= s - 4; l++) {
				temp = new StringBuilder(String.valueOf(content[l])).toString();
				// Inside the loop only a '[' can start a code. The four-character candidate is
				// tried first, then the three-character one. A match is appended as an image and l
				// jumps past it; otherwise the bracket is appended as plain text.
				if ("[".equals(temp)) {
					String tem4_1 = new StringBuilder(String.valueOf(content[l])).append(content[l + 1]).append(content[l + 2])
							.append(content[l + 3]).toString();
					String tem3_1 = new StringBuilder(String.valueOf(content[l])).append(content[l + 1]).append(content[l + 2]).toString();
					if (expression.QqExpressionImage.containsKey(tem4_1)) {
						item.contentTv.append(setImage(tem4_1, 4));
						l += 3;
					}
					if (expression.QqExpressionImage.containsKey(tem3_1)) {
						item.contentTv.append(setImage(tem3_1, 3));
						l += 2;
					}
					if (!expression.QqExpressionImage.containsKey(tem4_1) && !expression.QqExpressionImage.containsKey(tem3_1)) {
						item.contentTv.append(content[l] + "");
					}
				} else {
					item.contentTv.append(content[l] + "");
				}
			}
			// Comments shorter than four characters never enter the loop, so these branches emit
			// them whole. A three-character comment that is a key is drawn as an image, and an
			// empty comment matches no branch and leaves the text empty.
			if(s==1){
				item.contentTv.append(content[0] + "");
			}
			if(s==2){
				item.contentTv.append(content[0] + "" +content[1]+ "");
			}
			if(s==3){
				if(!(expression.QqExpressionImage.containsKey(content[0] + ""+content[1]+""+content[2] + ""))){
					item.contentTv.append(content[0] + "" +content[1]+""+content[2] + "");

				}else{
					item.contentTv.append(setImage(content[0] + ""+content[1]+""+content[2] + "", 3));
				}
			}
			// For four characters the loop ran only at index 0. If it drew a four-character code,
			// l is already 4 and nothing remains; otherwise the characters from l on are appended
			// as text.
			if(s==4){
				if(!(expression.QqExpressionImage.containsKey(content[0] + ""+content[1]+""+content[2] +""+content[3]+ ""))){
					item.contentTv.append(String.valueOf(content, l, s - l));
				}	
			}
			
			// Normally the loop ends with l = s - 3, so the tail is the last three characters. If
			// they form a key, they are drawn as an image. If the last four form a key, the loop
			// already drew them and nothing is appended. Otherwise the characters from l on go in
			// as text.
			if(s>4){
				if (!(expression.QqExpressionImage.containsKey(content[s-4] + ""+content[s-3]+""+content[s-2] +""+content[s-1]+ "")||expression.QqExpressionImage.containsKey(content[s-3] + ""+content[s-2]+""+content[s-1] + ""))) {
					item.contentTv.append(String.valueOf(content, l, s - l));
				}
				if(expression.QqExpressionImage.containsKey(content[s-3] + "" +content[s-2]+""+content[s-1] + "")){
					item.contentTv.append(setImage(content[s-3] + ""+content[s-2]+""+content[s-1] + "", 3));
								
				}	
			}
			item.timeTv.setText(entity.getCreatetime());
			item.gradeTv.setText(entity.getSpcLevel());
			bp.display(item.gradeIv, "https://media.example/boss-api" + entity.getSpcPicSrc());
			
			item.reportTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setReport(entity);
				}
			});
			item.ageTv.setText(StringUtils.getAge(Long.valueOf(entity.getBirthday())));
			// Sex 0 gets the female icon on a red background; any other value gets the male icon
			// on blue.
			if (entity.getSex() == 0) {
				item.sexBg.setBackgroundResource(R.drawable.red_round_bg);
				item.sexIv.setImageResource(R.drawable.female);
			} else {
				item.sexBg.setBackgroundResource(R.drawable.blue_round_bg);
				item.sexIv.setImageResource(R.drawable.male);
			}
			// Without a picture path the default image is set, which also replaces any avatar left
			// over in a recycled row.
			if (StringUtils.isEmpty(entity.getPicsrc())) {
				item.imageView.setImageResource(R.drawable.default_img);
			} else {
				bp.display(item.imageView, "https://media.example/boss-api" + entity.getPicsrc());
			}
			item.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The username is read at click time from the entity this row was last bound
					// to.
					String name = entity.getUsername();
					Intent intent = new Intent(context, FriendDetailActivity.class);
					intent.putExtra("position", "near");
					intent.putExtra("name", name);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	
	/**
	 * Passes the commenter's picture, name and acid, plus a report URL from NetworkService and a
	 * pid value. An actions value of "0" selects activity comment reports and "1" place comment
	 * reports; any other value starts no activity.
	 */
	private void setReport(CommentItemEntity entity) {
		Intent intent = new Intent(context, TheMessageReport.class);//评论举报
		intent.putExtra("imgurl", entity.getPicsrc());
		intent.putExtra("textname", entity.getName());
		NetworkService ns = new NetworkService(context);
		intent.putExtra("actionid", entity.getAcid() + "");
		String action = "";
		if ("0".equals(actions)) {
			action = ns.getActivityUrl("addActivityCommentReport");
			intent.putExtra("action", action);
			intent.putExtra("pid", "accid");
			context.startActivity(intent);
		} else if ("1".equals(actions)) {
			action = ns.getPlaceUrl("addPlaceCommentReport");
			intent.putExtra("action", action);
			intent.putExtra("pid", "pcid");
			context.startActivity(intent);
		}
	}
	
	/**
	 * 获取"加载更多"按钮
	 */
	private View GetLoadMoreBtnToListView() {
		// Inflated anew on each call, so each load-more row gets its own button wired to the
		// constructor's listener.
		View v = listContainer.inflate(R.layout.add_more_comment_layout, null);
		loadMoreBtn = (Button) v.findViewById(R.id.loadMore_button);
		loadMoreBtn.setOnClickListener(listener);
		return v;
	}

	/**
	 * Wraps the code text in a SpannableString whose first i characters are covered by an
	 * ImageSpan of the mapped drawable, sized to 80 by 80 pixels and aligned to the text bottom.
	 * Callers pass i equal to the code's length, so the image replaces the whole code on screen
	 * while the underlying text still holds the code characters.
	 */
	private SpannableString setImage(String value, int i) {
		Drawable drawable = context.getResources().getDrawable(expression.QqExpressionImage.get(value));
		drawable.setBounds(0, 0, 80, 80);
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		SpannableString spannableString = new SpannableString(value);
		spannableString.setSpan(span, 0, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	/**
	 * View holder for comment rows; the name and imageView fields it also uses come from AbsItem.
	 */
	static class CommentItem extends AbsItem{
		TextView ageTv;
		TextView gradeTv;
		ImageView sexIv;
		ImageView gradeIv;
		TextView contentTv;
		TextView timeTv;
		TextView reportTv;
		LinearLayout sexBg;
	}
}
