/*
 * Builds the like line and the reply lines shown under a dynamic, and handles taps on them, plus
 * emoji-panel helpers for the reply EditText. getReplyTextView renders one Reply as a single
 * TextView whose name segments and body are TextLinkListener spans. Tapping a name opens that
 * user's detail page. Tapping the body either asks to delete one's own reply or prepares the
 * EditText to answer someone else, and reports back through ITextLinkListener.onTextLink with the
 * dynamic position, reply index and layout given when the view was built.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.adapter.emoji.EmojiAdapter;
import com.evratra.xunmaiim.widget.MyDialog;

import java.util.ArrayList;

public class DynamicReplyHandler {

	public Context mContext;

	public DynamicReplyHandler(Context mContetx) {
		this.mContext = mContetx;
	}

	/**
	 * Joins the trimmed nicknames with two spaces before Utils.ToDBC, e.g. ["Ann ", "Bo"] gives
	 * "Ann  Bo", and hides the whole row when the list is null or empty.
	 */
	public void setPraiseView(ArrayList<Praise> praise, LinearLayout praise_ll, TextView praise_tv) {
		if (praise != null && praise.size() > 0) {
			praise_ll.setVisibility(View.VISIBLE);
			String s = "";
			for (int i = 0; i < praise.size(); i++) {
				if (i == praise.size() - 1) {
					s = s + praise.get(i).nickname.trim();
				} else {
					s = s + praise.get(i).nickname.trim() + "  ";
				}
			}
			s = Utils.ToDBC(s);
			praise_tv.setText(s);
		} else {
			praise_ll.setVisibility(View.GONE);
		}
	}

	public View getReplyTextView(int dyPos, EditText editText,Reply r, int deleteReplyIndx,LinearLayout faLin, ITextLinkListener mLinkListener) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_reply, null);
		TextView reply_all_tv = (TextView) view.findViewById(R.id.reply_all_tv);

		// The text is "nickname: content" when pcustid is 0, or "nickname" + dynamic_reply +
		// "pnickname: content" otherwise. The span offsets below come from the trimmed name
		// lengths, so they must match what is appended here.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String reply = mContext.getResources().getString(R.string.dynamic_reply);
		if (r.pcustid == 0) {
			ssb.append(r.nickname.trim() + ": ");
		} else {
			ssb.append(r.nickname.trim() + reply + r.pnickname.trim() + ": ");
		}
		if (r.pcustid == 0) {
			TextLinkListener tllf = new TextLinkListener(dyPos,deleteReplyIndx,editText, 0, r, faLin, 0, mLinkListener);
			ssb.setSpan(tllf, 0, r.nickname.trim().length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			TextLinkListener tllf = new TextLinkListener(dyPos,deleteReplyIndx,editText, 0, r, faLin, 0, mLinkListener);
			ssb.setSpan(tllf, 0, r.nickname.trim().length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		// Spaces are stripped from the body before ExpressionUtil turns it into the displayed
		// expression string.
		ssb.append(ExpressionUtil.getExpressionString(mContext, r.content
				.trim().replace(" ", "")));
		if (r.pcustid == 0) {
			TextLinkListener tlll = new TextLinkListener(dyPos,deleteReplyIndx, editText,2,
					r, faLin, 0, mLinkListener);
			// The body span starts one past the name, at the space after the colon; e.g. "Ann: hi"
			// gets a name span over 0–3 and a body span over 4–7.
			ssb.setSpan(tlll, r.nickname.trim().length() + 1, ssb.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			TextLinkListener tllr = new TextLinkListener(dyPos,deleteReplyIndx, editText,0,
					r, faLin, r.pcustid, mLinkListener);
			TextLinkListener tlll = new TextLinkListener(dyPos,deleteReplyIndx, editText,2,
					r, faLin, 0, mLinkListener);
			// The dynamic_reply text is painted black, and pnickname gets a type-0 span carrying
			// pcustid so it opens that user. With nickname "Ann", pnickname "Bo" and a reply
			// string of length k, "Bo" covers 3+k to 5+k and the body starts at 6+k.
			ssb.setSpan(new ForegroundColorSpan(Color.BLACK),
					r.nickname.trim().length(), r.nickname.trim().length() + reply.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(tllr, r.nickname.trim().length() + reply.length(),
					r.nickname.trim().length() + r.pnickname.trim().length() + reply.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(tlll, r.nickname.trim().length() + reply.length()
					+ r.pnickname.trim().length() + 1, ssb.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		// LinkMovementMethod routes taps on the TextView to the spans' onClick; without it the
		// spans are drawn but never fire.
		reply_all_tv.setMovementMethod(LinkMovementMethod.getInstance());
		reply_all_tv.setText(ssb);
		return view;
	}

	/**
	 * Click behaviour depends on type: 0 opens a user page, 2 handles the reply body, and any
	 * other value does nothing on click. source_id picks the user that a type-0 span opens: 0
	 * means the reply's author, and any other value means the replied-to user.
	 */
	public class TextLinkListener extends ClickableSpan {
		private int type;
		private int source_id;
		private Reply r;
		private int dyPos;
		private EditText editText;
		private int deleteReplyIndx = 0;
		private LinearLayout linearLayout;
		private ITextLinkListener mLinkListener;

		
		public TextLinkListener(int dynamicPos,int replyIndex,EditText editText,int type,
				Reply reply, LinearLayout layout, int source_cust_id,
				ITextLinkListener linkListener) {
			this.type = type;
			this.dyPos = dynamicPos;
			this.r = reply;
			this.source_id = source_cust_id;
			this.mLinkListener = linkListener;
			this.editText = editText;
			this.deleteReplyIndx = replyIndex;
			this.linearLayout = layout;
		}

		@Override
		public void onClick(View widget) {
			switch (type) {
			case 0:
				if (source_id == 0) {
					// r.custid must be a decimal string here, or Long.valueOf throws
					// NumberFormatException.
					mContext.startActivity(QYXApplication.getInstance()
							.getOpenCustDetailPageIntent(
									Long.valueOf(r.custid)));
				} else {
					mContext.startActivity(QYXApplication.getInstance()
							.getOpenCustDetailPageIntent(
									Long.valueOf(r.pcustid)));
				}
				break;

			case 2:// 点击文本
				String runame = r.nickname;
				final String rid = r.replyid;
				// When the reply's custid equals the logged-in id, a confirm dialog reports type 0
				// with source_id, which is 0 for every body span built above. Otherwise the hint
				// becomes the reply text plus that user's name, and type 1 is reported with their
				// custid.
				if (r.custid.equals(QYXApplication.getCustId())) {// delete
					MyDialog.Builder alertDialog = new MyDialog.Builder(mContext);
					alertDialog.setTitle(R.string.dialog_title);
					alertDialog.setMessage(mContext.getResources().getString(R.string.delete_dynamic_dialog));
					alertDialog.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									mLinkListener.onTextLink(dyPos,0,rid, source_id + "",deleteReplyIndx,linearLayout);
								}
							});
					alertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				} else {
					editText.setHint(mContext.getResources().getString(R.string.dynamic_reply).trim() + runame.trim() + ":");
					mLinkListener.onTextLink(dyPos,1,rid, r.custid + "",deleteReplyIndx,linearLayout);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Type-0 spans use title_bg_color_new and all others black; every span gets
			// font_middle size and no underline, replacing ClickableSpan's default link look.
			if (type == 0) {
				ds.setColor(mContext.getResources().getColor(R.color.title_bg_color_new));
			} else {
				ds.setColor(mContext.getResources().getColor(R.color.the_color_black));
			}
			ds.setTextSize(mContext.getResources().getDimension(R.dimen.font_middle));
			ds.setUnderlineText(false);
		}

	}

	/**
	 * Receives body taps: type 0 follows a confirmed delete and type 1 a request to reply, with
	 * replyId, replyIndex and linearLayout telling the caller which reply and container are meant.
	 */
	public interface ITextLinkListener {
		public void onTextLink(int dynamicPos, int type,
				String replyId, String custId,int replyIndex,LinearLayout linearLayout);
	}
	
	/**
	 * Acts as a backspace at the cursor that can remove a whole bracketed emoji token. The token
	 * is cut from its '[' to the cursor when the char before the cursor is ']' and the last
	 * "["+emoji_name before it lies after the last "] " found, searching without that final ']'.
	 * Otherwise one char is deleted. E.g. "hi[smile]" with the cursor at 9 and emoji_name "smile":
	 * last is 2 and lastChar is -1, so the text becomes "hi" with the cursor at 2. Empty text or a
	 * cursor at 0 changes nothing.
	 */
	public void DeleteEmoji(EditText editText, String emoji_name) {
		if (editText != null) {
			int start = editText.getSelectionStart();
			String content = editText.getText().toString();
			if (TextUtils.isEmpty(content)) {
				return;
			}
			if (start == 0) {
				return;
			}
			String startContent = content.substring(0, start);
			String endContent = content.substring(start,
					content.length());
			String lastContent = content.substring(start - 1, start);
			int last = startContent.lastIndexOf("[" + emoji_name);
			int lastChar = startContent.substring(0,
					startContent.length() - 1).lastIndexOf("] ");
			if (("]".equals(lastContent)) && (last > lastChar) && (last != -1)) {
				editText.setText(startContent.substring(0, last)
						+ endContent);
				// setText resets the cursor, so it is put back where the removed text began.
				Editable info = editText.getText();
				if (info instanceof Spannable) {
					Spannable spanText = (Spannable) info;
					Selection.setSelection(spanText, last);
				}
			} else {
				editText.setText(startContent.substring(0, start - 1)
						+ endContent);
				Editable info = editText.getText();
				if (info instanceof Spannable) {
					Spannable spanText = (Spannable) info;
					Selection.setSelection(spanText, start - 1);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the page indicator from scratch with one dot per emoji adapter item. The dot at
	 * index uses R.drawable.point and all others point_selected, with margins given in pixels.
	 */
	public void showIndexMark(EmojiAdapter emojiAdapter,LinearLayout layoutIndex, int index) {
		int max = emojiAdapter.getCount();
		layoutIndex.removeAllViews();
		for (int i = 0; i < max; i++) {
			ImageView image = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			params.rightMargin = 10;
			params.topMargin = 5;
			params.bottomMargin = 5;
			if (index == i) {
				image.setImageResource(R.drawable.point);
			} else {
				image.setImageResource(R.drawable.point_selected);
			}
			image.setLayoutParams(params);
			layoutIndex.addView(image);
		}
	}

}
