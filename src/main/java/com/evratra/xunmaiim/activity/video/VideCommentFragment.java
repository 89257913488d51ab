/*
 * Shows the comment list for one class and lets the user post one star rating with optional text.
 * setArguments must run before the view is built, because it fills teach, classstar and classId,
 * which initView and initData read. onCreateView inflates once, then initData(0) asks
 * VideoClassHandle for the comments. Its callback fills the list, shows the reply count and passes
 * the is_reply flag to setCanComment, which makes the praise icon open a rating dialog. A
 * successful post calls initData(1), which reuses the existing adapter instead of building a new
 * one.
 */
package com.evratra.xunmaiim.activity.video;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratra.xunmaiim.R;
import com.pelvalor.android.weight.view.MyListView;
import com.evratra.xunmaiim.views.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideCommentFragment extends Fragment {
	private View view;
	private View loading_video_comments;
	private TextView text_no_comments;
	private ScrollView scrollview_comment;
	private MyListView listview_video_comments;
	private RatingBar ratingbar_comments;
	private RatingBar ratingbar_my_comment;
	private TextView text_reply_num;
	private ImageView img_praise_comment;
	private VideoClassData.Teach teach;
	private VideoCommentsAdapter videoCommentsAdapter;

	private VideoClassHandle videoClassHandle = new VideoClassHandle();
	/**
	 * Average star text from the arguments, cut to at most three characters; initView parses it as
	 * a float for the read-only rating bar.
	 */
	private String classstar = "";
	/**
	 * Class whose comments are loaded and to which a new comment is posted; it is set from the
	 * "classId" argument.
	 */
	private int classId;
	private AlertDialog dialog;
	private int page = 0;
	private int num = 12;
	/**
	 * Set while a comment post is in flight, so repeated taps on the submit button send only one
	 * request; the post callback clears it whatever the status.
	 */
	private boolean is_click = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is cached in the field, so inflation, view lookup and the first
		// comment load happen only once per fragment instance, even when the view is requested
		// again.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_video_comment, null);
			initView(view);
			initData(0);
		}
		// A reused view may still be attached to an earlier container, and a View can have only
		// one parent, so it is detached before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView(View mView) {
		loading_video_comments = mView
				.findViewById(R.id.loading_video_comments);
		loading_video_comments.setVisibility(View.VISIBLE);
		text_no_comments = (TextView) mView
				.findViewById(R.id.text_no_comments);
		scrollview_comment = (ScrollView) mView
				.findViewById(R.id.scrollview_comment);
		listview_video_comments = (MyListView) mView
				.findViewById(R.id.listview_video_comments);
		ratingbar_comments = (RatingBar) mView
				.findViewById(R.id.ratingbar_comments);
		ratingbar_my_comment = (RatingBar) mView
				.findViewById(R.id.ratingbar_my_comment);
		// Relies on setArguments having already set classstar; for example, "4.5" shows four and a
		// half stars.
		ratingbar_comments
				.setRating(Float.parseFloat(classstar));
		text_reply_num = (TextView) mView.findViewById(R.id.text_reply_num);
		img_praise_comment = (ImageView) mView
				.findViewById(R.id.img_praise_comment);

	}

	/**
	 * is_first selects the path: 0 builds a new adapter and scrolls to the top, and any other
	 * value hands the list to the adapter made earlier, so a non-zero call needs an earlier
	 * successful call with 0.
	 */
	private void initData(final int is_first) {
		videoClassHandle.getClassComments(classId,
				new VideoClassHandle.IClassCommentsResultListener() {

					@Override
					public void onClassComments(int status, String msg,
							String replyNum, String is_reply,
							List<VideoClassData.CommentData> listCommentDatas) {
						// Status -1 means the load failed; only the spinner is hidden and msg is
						// shown, leaving the list and the count unchanged.
						if (status == -1) {
							loading_video_comments.setVisibility(View.GONE);
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						} else {
							text_reply_num.setText(replyNum+"个评价");
							// The click handler is replaced on each successful load, so it always
							// uses the latest is_reply value from the server.
							setCanComment(is_reply);
							// An empty list shows the no-comments text in place of the list, but
							// the adapter is still set or refreshed below with that empty list.
							if (listCommentDatas.size() == 0) {
								text_no_comments
										.setVisibility(View.VISIBLE);
								listview_video_comments
										.setVisibility(View.GONE);
							} else {
								text_no_comments
										.setVisibility(View.GONE);
								listview_video_comments
										.setVisibility(View.VISIBLE);
							}
							if (is_first == 0) {
								videoCommentsAdapter = new VideoCommentsAdapter(
										listCommentDatas, getActivity());
								listview_video_comments
										.setAdapter(videoCommentsAdapter);
								scrollview_comment.scrollTo(0, 0);
							} else {
								videoCommentsAdapter.refresh(listCommentDatas);
								scrollview_comment.scrollTo(0,
										listCommentDatas.size());
							}
							loading_video_comments.setVisibility(View.GONE);

						}
					}
				});
	}

	/**
	 * An is_reply of "1" blocks a second comment with a toast, "0" opens the rating dialog, and
	 * any other value makes a tap do nothing.
	 */
	private void setCanComment(final String is_reply) {
		img_praise_comment
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (is_reply.equals("1")) {
							Toast.makeText(getActivity(),
									"已评价过该课程，无法再次评价！", Toast.LENGTH_SHORT)
									.show();
						} else if (is_reply.equals("0")) {
							img_praise_comment.setClickable(true);
							LinearLayout layout = (LinearLayout) LayoutInflater
									.from(getActivity()).inflate(
											R.layout.layout_dialog_comment,
											null);
							dialog = new AlertDialog.Builder(
									getActivity()).create();
							dialog.setView(layout);
							dialog.show();
							dialog.setCanceledOnTouchOutside(true);

							final RatingBar ratingbar_praise_comment = (RatingBar) layout
									.findViewById(R.id.ratingbar_praise_comment);
							final EditText edit_praise_comment = (EditText) layout
									.findViewById(R.id.edit_praise_comment);
							final TextView text_rating_point = (TextView) layout
									.findViewById(R.id.text_rating_point);
							Button button_praise_comment = (Button) layout
									.findViewById(R.id.button_praise_comment);
							ratingbar_praise_comment
									.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

										@Override
										public void onRatingChanged(
												RatingBar ratingBar,
												float rating, boolean arg2) {
											// The rating is rounded up and compared as text, so
											// 2.5 becomes 3.0 and matches "3.0"; a rating of 0
											// gives "0.0", matches no branch and leaves the label
											// as it was.
											if (String.valueOf(
													Math.ceil(rating)).equals(
													"1.0")) {
												text_rating_point.setText("差到极点");
											} else if (String.valueOf(
													Math.ceil(rating)).equals(
													"2.0")) {
												text_rating_point.setText("不能再差了");
											} else if (String.valueOf(
													Math.ceil(rating)).equals(
													"3.0")) {
												text_rating_point.setText("一般");
											} else if (String.valueOf(
													Math.ceil(rating)).equals(
													"4.0")) {
												text_rating_point.setText("好评");
											} else if (String.valueOf(
													Math.ceil(rating)).equals(
													"5.0")) {
												text_rating_point.setText("干货");
											}
										}
									});

							button_praise_comment
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											if (!is_click) {
												is_click = true;
												// Rounded up the same way as the label, so 3.5 stars
												// are sent as 4.
												int star = (int) Math
														.ceil(ratingbar_praise_comment
																.getRating());
												// Blank text is sent as null rather than as an empty
												// string.
												String content = null;
												if (!TextUtils
														.isEmpty(edit_praise_comment
																.getText()
																.toString())) {
													content = edit_praise_comment
															.getText()
															.toString();
												}
												videoClassHandle
														.postClassReply(
																classId,
																teach.id,
																star,
																content,
																new VideoClassHandle.IClassReplyResultListener() {

																	@Override
																	public void onClassReply(
																			int status,
																			String msg) {
																		// Status -1 shows the server message and keeps the
																		// dialog open for another try. Status 0 reloads the
																		// comments through the refresh path and closes the
																		// dialog. Any other status does neither.
																		if (status == -1) {
																			Toast.makeText(
																					getActivity(),
																					msg,
																					Toast.LENGTH_SHORT)
																					.show();
																		} else if (status == 0) {
																			initData(1);

																			dialog.dismiss();
																		}
																		// Reset after every reply, including a failure, so
																		// the button works again.
																		is_click = false;
																	}
																});
											}
										}
									});
						}
					}
				});
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		try {
			JSONObject teachJson = new JSONObject(args.getString("teach"));
			teach = VideoClassData.Teach.getTeachs(teachJson);
			// The literal "false" stands for no rating and becomes "0". Longer values keep their
			// first three characters, so "4.666" becomes "4.6", while "5" stays "5".
			if (args.getString("classstar").equals("false")) {
				classstar = "0";
			} else {
				if (args.getString("classstar").length() >= 3) {
					classstar = args.getString("classstar").substring(0, 3);
				} else {
					classstar = args.getString("classstar");

				}

			}
			classId = args.getInt("classId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		}

	}
}
