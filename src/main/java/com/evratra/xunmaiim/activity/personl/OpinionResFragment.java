/*
 * Collects a feedback report made of a selected question type, free text and up to 9 pictures,
 * then submits it to the server. Setup in onCreateView runs initView, initData and initListener in
 * that order, then fills the picture grid; later layout refreshes go through the handler. On
 * submit, pictures are uploaded one task each; once every upload has reported success or failure,
 * handler message 1 calls sendDynamic with the collected file entries. The upload results, the
 * picture list and the selected type are fields that the listeners, upload callbacks and handler
 * all share.
 */
package com.evratra.xunmaiim.activity.personl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnUploadFileListener;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpUploadFileAsyncTask;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.CameraActivity;
import com.evratra.xunmaiim.activity.dynamic.FileMessage;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.ImageSize;
import com.pelvalor.android.weight.view.MyGridView;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.evratra.xunmaiim.widget.BottomDialog;
import com.evratra.xunmaiim.widget.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class OpinionResFragment extends Fragment implements OnClickListener {

	// 从相册选择图片
	private static final int PIC = 4;

	/**
	 * Feedback text box; its length drives the remaining-characters counter and its text is read
	 * into mStrContent on submit.
	 */
	private EditText send_text_opinion;
	private TextView textCount;
	/**
	 * Built from the activity's base context in initView; getPicLayoutChild uses it, so initView
	 * must run before any picture layout is built.
	 */
	private LayoutInflater inflater;

	private TextView textview_common_type;
	private TextView textview_common_content;

	private Button btn_commit_opinion;

	private OpinionAdapter opinionAdapter;
	private MyGridView gridview_opinion_response;

	/**
	 * One entry per question type; the adapter flips is_selected so that at most one entry holds 1
	 * after a tap.
	 */
	private java.util.List<OpinionData> contentStrings = null;

	/* 下面是图片操作的部分 */
	public GridLayout mPicGLayout;// 装载这个选择图片的布局
	/**
	 * Read once in initView from the grid layout; setPicLayout clears exactly this many slots.
	 */
	private int mIntPicLayoutChildCount = 0;// 图片布局的子view总数
	// 选择图片时
	private int mIntSelectPicCount;// 已选择的图片总数
	// 几个图片共同使用的变量
	private ArrayList<String> showPics = new ArrayList<String>();// 从图库，相机等加载进来的图片路径
	/**
	 * Rebuilt on each camera launch with a single 960 by 960 entry and passed to CameraActivity.
	 */
	private ArrayList<ImageSize> size = new ArrayList<ImageSize>();// 存储图片的高度and宽度;
	/**
	 * Replaced by the picker's result list each time the gallery returns; entries are only read to
	 * compress and copy their images.
	 */
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();// 从相册选择的图片
	/**
	 * Supplies the album directory where compressed gallery copies are written.
	 */
	private FileUtils fileUtils = new FileUtils("QuaviVia");
	/**
	 * Captured from the text box when the commit button is pressed, so later edits during an
	 * upload are not sent.
	 */
	private String mStrContent = "";// 提交的文本内容
	/**
	 * Paths whose upload task reported failure; together with sendSuccessPics it tells when every
	 * upload has finished.
	 */
	private ArrayList<String> sendFailedPics = new ArrayList<String>();// 发送失败的图片
	/**
	 * Only entries whose response status was 0 and carried a data object are kept here;
	 * sendDynamic sends this list.
	 */
	private ArrayList<FileMessage> fileMessages = new ArrayList<FileMessage>();// 上传成功的文件信息
	private ArrayList<String> sendSuccessPics = new ArrayList<String>();// 发送成功的图片
	/**
	 * Progress view shown while uploading or submitting; handler message 4 hides it.
	 */
	private View loading;
	private ScrollView scrollview_opinion;
	/**
	 * Selected question type, 1 to 8 from the grid position plus one; 0 means none chosen and
	 * blocks submission.
	 */
	private int type = 0;
	/**
	 * Set from the "imagePath" argument only when no shared text was passed, so shared text wins
	 * when both exist.
	 */
	private String mStrShareImgPath = "";// 用于保存分享过来的图片路径
	private String mStrShareTextContent = "";// 用于保存分享过来的文本内容

	/**
	 * Reads shared text or a shared image from the arguments, builds the views, and shows shared
	 * text in the box or a shared image as the first picture (counting it as selected) before the
	 * grid is laid out.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_opinion_response, null);
		Bundle bundle = getArguments();
		// 如果是从分享中进来
		if (bundle != null) {
			// 如果分享进来的是文本内容则进入这个操作
			if (!TextUtils.isEmpty(bundle.getString("textContent"))) {
				mStrShareTextContent = bundle.getString("textContent");
				// 如果分享进来的是图片则进入这个操作
			} else if (!TextUtils.isEmpty(bundle.getString("imagePath"))) {
				mStrShareImgPath = bundle.getString("imagePath");
			}
		}
		initView(view);
		initData();
		initListener();
		// 给分享进来的文本+图片赋值显示
		if (!TextUtils.isEmpty(mStrShareTextContent)) {
			send_text_opinion.setText(mStrShareTextContent);
		} else if (!TextUtils.isEmpty(mStrShareImgPath)) {
			showPics.add(mStrShareImgPath);
			mIntSelectPicCount++;
		}
		setPicLayout();
		return view;
	}

	/**
	 * Scrolls to the bottom when the text box gains focus, and keeps the counter at 500 minus the
	 * text length.
	 */
	private void initListener() {
		// 编辑框获得焦点监听
		send_text_opinion.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					scrollview_opinion.scrollTo(0,
							scrollview_opinion.getHeight());
				}
			}
		});

		// 剩余可输入字数计算
		send_text_opinion.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void afterTextChanged(Editable s) {
				// For example 480 characters show "20"; past 500 the value is negative and the
				// counter keeps its last shown number.
				int number = 500 - s.length();
				if (number >= 0)
					textCount.setText("" + number);
			}
		});
	}

	/**
	 * Resets the uploaded file list and fills the grid with 8 fixed question types, all
	 * unselected, through a new adapter.
	 */
	private void initData() {
		if (fileMessages != null) {
			fileMessages.clear();
		}
		contentStrings = new ArrayList<OpinionData>();

		String[] questionStrings = new String[] { "离线下载", "页面加载", "图片问题", "清除缓存",
				"消息接收", "程序终止运行", "安装问题", "其他" };

		for (int i = 0; i < questionStrings.length; i++) {
			OpinionData opinionData = new OpinionData();

			opinionData.setIs_selected(0);
			opinionData.setQuesionString(questionStrings[i]);

			contentStrings.add(opinionData);
		}
		opinionAdapter = new OpinionAdapter(contentStrings);
		gridview_opinion_response.setAdapter(opinionAdapter);
	}

	/**
	 * Finds the views, grays the tail of the type and content captions, wires the commit button
	 * and records the picture grid's child count.
	 */
	private void initView(View view) {
		inflater = LayoutInflater.from(getActivity().getBaseContext());

		gridview_opinion_response = (MyGridView) view
				.findViewById(R.id.gridview_opinion_response);

		send_text_opinion = (EditText) view
				.findViewById(R.id.send_text_opinion);

		send_text_opinion.setFocusable(true);
		send_text_opinion.setFocusableInTouchMode(true);

		loading = view.findViewById(R.id.loading);
		textCount = (TextView) view.findViewById(R.id.text_Count);
		textview_common_type = (TextView) view
				.findViewById(R.id.textview_common_type);
		textview_common_content = (TextView) view
				.findViewById(R.id.textview_common_content);
		String type = getResources().getString(R.string.string_type);
		String content = getResources().getString(
				R.string.string_commit_content);
		SpannableString typeSpan = new SpannableString(type);
		// Characters from index 8 to the end are grayed, so each caption string must be at least 8
		// characters long or setSpan throws.
		typeSpan.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.opinion_response_gray)), 8, type.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString contentSpan = new SpannableString(content);
		contentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.opinion_response_gray)), 8, content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textview_common_type.setText(typeSpan);
		textview_common_content.setText(contentSpan);

		mPicGLayout = (GridLayout) view.findViewById(R.id.img_pick_layout);

		btn_commit_opinion = (Button) view
				.findViewById(R.id.btn_commit_opinion);
		btn_commit_opinion.setOnClickListener(this);

		scrollview_opinion = (ScrollView) view
				.findViewById(R.id.scrollview_opinion);

		mIntPicLayoutChildCount = mPicGLayout.getChildCount();

	}

	// 添加上传图片
	@SuppressLint("NewApi")
	private void setPicLayout() {
		// 先隐藏所有图片layout
		for (int i = 0; i < mIntPicLayoutChildCount; i++) {
			// Each slot's old content is removed before hiding, so repeated refreshes do not stack
			// child views.
			RelativeLayout reLayouChild = (RelativeLayout) mPicGLayout
					.getChildAt(i);
			if (reLayouChild != null) {
				reLayouChild.removeAllViews();
				reLayouChild.setVisibility(View.GONE);
			}
		}

		int posi = 0;
		// Slot i shows picture i in list order; the slot right after the last picture gets the add
		// button.
		int picSize = showPics.size();
		// 再根据图片总数 显示对应的layout
		for (int i = 0; i < picSize; i++) {
			// Captured per slot so the delete listener removes the picture that sat in this slot
			// when the grid was built.
			final int pos = i;
			String str = showPics.get(i);
			// 根据索引取得对应的layout
			RelativeLayout reLayouChild = (RelativeLayout) mPicGLayout
					.getChildAt(i);
			reLayouChild.setVisibility(View.VISIBLE);
			// 取得子view
			View childView = getPicLayoutChild(str, pos);
			// 添加子view
			if (childView != null) {
				reLayouChild.addView(childView);
			}
			posi = i + 1;
		}

		// 如果图片张数小于9则显示按钮
		if (picSize <= 8) {
			// Shown only while fewer than 9 pictures exist; with 3 pictures, slots 0 to 2 show
			// images and slot 3 shows the add button, and with 9 there is no add button.
			RelativeLayout subLayout = (RelativeLayout) mPicGLayout
					.getChildAt(posi);
			subLayout.setVisibility(View.VISIBLE);
			// 取得子view
			View childView = getPicLayoutChild(null, 0);
			// 添加子view
			if (childView != null) {
				subLayout.addView(childView);
			}
		}
	}

	/**
	 * Inflates one grid cell: a non-empty path gives a preview with view and delete actions, while
	 * null or empty gives the add icon that opens the picture dialog.
	 */
	private View getPicLayoutChild(final String img, final int pos) {
		View view = inflater.inflate(R.layout.item_send_dynamic_img, null);
		MaskImageView imgs = (MaskImageView) view.findViewById(R.id.send_img);
		ImageView delImgs = (ImageView) view.findViewById(R.id.del_img);
		delImgs.setVisibility(View.GONE);
		imgs.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(img)) {
			imgs.SetUrl(img);
			delImgs.setVisibility(View.VISIBLE);
			imgs.setVisibility(View.VISIBLE);
			// 查看图片的监听
			imgs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					List<PictureData> msgStrs = new ArrayList<PictureData>();
					String only_msg_no = "";
					for (int i = 0; i < showPics.size(); i++) {
						// Matches by reference, which works because img was read from showPics
						// itself when the cell was built; the index becomes the starting picture
						// in the viewer.
						if (showPics.get(i) == img) {
							only_msg_no = String.valueOf(i);
						}
						// 实例化一个适配图片实体类
						PictureData msgData = new PictureData();
						msgData.setMsg_no(String.valueOf(i));
						msgData.setBigpath(showPics.get(i));
						// 把装着图片的数组添加到集合里面去
						msgStrs.add(msgData);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("msgStrs", (Serializable) msgStrs);
					bundle.putString("content", img);
					bundle.putString("only_msg_no", only_msg_no);
					Intent intent = new Intent(getActivity(),
							ShowPictureActivityN.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// 设置删除图片的监听
			delImgs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delImg(showPics.get(pos), pos);
				}
			});
		} else {
			delImgs.setVisibility(View.GONE);
			imgs.setVisibility(View.VISIBLE);
			imgs.setImageResource(R.drawable.icon_add);
			imgs.setOnClickListener(showPicDialogListener);
		}
		return view;
	}

	// 添加图片点击
	View.OnClickListener showPicDialogListener = new OnClickListener() {

		// Shared by every add-button cell; it only opens the camera-or-gallery dialog.
		@Override
		public void onClick(View v) {
			showPicDialog();
		}
	};

	// 显示图片提示弹出框
	protected void showPicDialog() {
		BottomDialog.showBottomDialog(getActivity(), getResources().getString(
				R.string.take_photo),
				getResources().getString(R.string.take_image), getResources()
						.getString(R.string.cancel), -1,
				new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						// 调用照相机
						size.clear();
						// The size list is cleared first so each camera launch passes exactly one
						// 960 by 960 entry.
						Intent getImageByCamera = new Intent(getActivity(),
								CameraActivity.class);
						size.add(new ImageSize(960, 960, ""));
						Bundle bundle = new Bundle();
						bundle.putSerializable("size", size);
						getImageByCamera.putExtras(bundle);
						startActivityForResult(getImageByCamera, PAIS);
					}
				}, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent getImage = new Intent(getActivity(),
								PhotoActivity.class);
						// The picker receives how many pictures are already held and the cap of 9,
						// so it can limit the further choices.
						getImage.putExtra("selected_count",
								mIntSelectPicCount);
						getImage.putExtra("max_select_count", 9);
						startActivityForResult(getImage, PIC);
					}
				});

	}

	/**
	 * Asks for confirmation, then removes the first list entry equal to url, lowers the picture
	 * count and refreshes the grid through handler message 0; pos is not used by the removal.
	 */
	public void delImg(final String url, final int pos) {
		MyDialog.Builder alertDialog = new MyDialog.Builder(getActivity());
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(getResources().getString(
				R.string.confirm_delete_image));
		alertDialog.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showPics.remove(url);
						mIntSelectPicCount--;
						handler.sendEmptyMessage(0);
					}
				});
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Sends the text, the uploaded file entries and the type; the callback hides the loader,
	 * re-enables the button, and only a code of 0 shows the success dialog.
	 */
	public void sendDynamic() {
		// 提交反馈到服务器
		UpdateRQCommonHandle mUpdateRQCommonHandle = new UpdateRQCommonHandle();
		mUpdateRQCommonHandle.sendFeedback(mStrContent, fileMessages, type,
				new UpdateRQCommonHandle.IFeedbackResult() {

					@Override
					public void onFeedbackResult(int code, String errto) {
						handler.sendEmptyMessage(4);
						btn_commit_opinion.setEnabled(true);
						if (code == 0) {
							showDialog();
						}
					}
				});

	}

	/**
	 * Confirming closes the hosting activity, ending the feedback screen after a successful
	 * submit.
	 */
	public void showDialog() {
		MyDialog.Builder alertDialog = new MyDialog.Builder(getActivity());
		alertDialog.setTitle(R.string.commit_opinion_success);
		alertDialog.setMessage(getResources().getString(
				R.string.commit_success_content));
		alertDialog.setPositiveButton(R.string.i_got,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().finish();
					}
				});
		alertDialog.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results with data are handled; cancelled or empty returns leave the
		// pictures unchanged.
		if (resultCode == -1) {
			if (data == null) {
				return;
			}
			switch (requestCode) {
			case PAIS: {
				try {
					// The camera returns a single file path, which is appended and counted before
					// the grid refresh.
					String picPath = data.getStringExtra("big_pic_filename");
					showPics.add(picPath);// 把图片显示出来
					mIntSelectPicCount++;
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case PIC: {
				try {
					// The list is then replaced by the returned extra; if that extra is missing,
					// size() throws and the catch block still refreshes.
					select_gl_arr.clear();// 清空资源

					// 获取相册图片
					select_gl_arr = (java.util.ArrayList<PhotoItem>) data
							.getSerializableExtra("gl_arr");

					if (select_gl_arr.size() > 0) {
						// The count grows by one for each image that is saved. The picker is
						// then told this total through selected_count, against a maximum of 9.
						for (int i = 0; i < select_gl_arr.size(); i++) {
							String str = select_gl_arr.get(i).getPath();
							File createAlbum = new File(fileUtils.getAlbumDir(),
									Utils.md5(str) + ".jpg");
							// Each pick is scaled to at most 960 by 960 and saved as JPEG at
							// quality 40 under an MD5-of-path name, so picking the same source
							// again overwrites the same file.
							Bitmap tp = ImageUtil.CompressImageNew(str, 960,
									960);
							FileOutputStream fOut = new FileOutputStream(
									createAlbum);
							try {
								tp.compress(Bitmap.CompressFormat.JPEG, 40, fOut);
							} finally {
								fOut.close();
							}
							String picPath = createAlbum.getAbsolutePath();
							showPics.add(picPath);// 把图片显示出来
							mIntSelectPicCount++;
						}
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// Refreshing here shows any pictures saved before the failure, since they were
					// already added to showPics.
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the question types to the grid cells, recycling cell views through a holder and
	 * redrawing every cell after a tap.
	 */
	public class OpinionAdapter extends BaseAdapter {

		private List<OpinionData> listStrings = new ArrayList<OpinionData>();
		private Context mContext;

		public OpinionAdapter(List<OpinionData> listStringsCon) {

			this.listStrings = listStringsCon;
			this.mContext = getActivity();

		}

		@Override
		public int getCount() {

			return listStrings.size();
		}

		@Override
		public Object getItem(int position) {

			return listStrings.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_opinion_response, null);
				holder.linear_is_selected = (LinearLayout) convertView
						.findViewById(R.id.linear_is_selected);
				holder.textview_question = (TextView) convertView
						.findViewById(R.id.textview_question);
				holder.img_is_selected_show = (ImageView) convertView
						.findViewById(R.id.img_is_selected_show);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.textview_question.setText(listStrings.get(position)
					.getQuesionString());

			if (listStrings.get(position).getIs_selected() == 0) {

				holder.img_is_selected_show
						.setImageResource(R.drawable.img_opinion_normal);

			} else if (listStrings.get(position).getIs_selected() == 1) {

				holder.img_is_selected_show
						.setImageResource(R.drawable.img_opinion_selected);

			}

			// A tap marks this row selected and all other rows unselected, so exactly one type is
			// active; tapping the third row sets type to 3.
			holder.linear_is_selected.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					for (int i = 0; i < listStrings.size(); i++) {

						if (position == i) {

							listStrings.get(i).setIs_selected(1);
							type = i + 1;
						} else if (position != i) {

							listStrings.get(i).setIs_selected(0);

						}

					}
					notifyDataSetChanged();

				}
			});

			return convertView;

		}

		class Holder {

			private LinearLayout linear_is_selected;
			private TextView textview_question;
			private ImageView img_is_selected_show;

		}
	}

	/**
	 * Holds one question label and a selection flag of 0 or 1; the adapter only checks for those
	 * two values.
	 */
	public class OpinionData {

		public String quesionString;
		public int is_selected;

		public String getQuesionString() {
			return quesionString;
		}

		public void setQuesionString(String quesionString) {
			this.quesionString = quesionString;
		}

		public int getIs_selected() {
			return is_selected;
		}

		public void setIs_selected(int is_selected) {
			this.is_selected = is_selected;
		}

	}

	/**
	 * Submission requires a type; pictures go through upload first, otherwise non-empty text is
	 * sent directly, and the network check runs in both paths.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_commit_opinion:
			mStrContent = send_text_opinion.getText().toString();

			if (type == 0) {
				Toast.makeText(getActivity(), R.string.commit_no_type,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 隐藏小键盘
			Utils.hideSoftKeyboard(send_text_opinion);

			// With pictures present, empty text is still allowed, since the uploaded pictures
			// alone form the report.
			if (showPics.size() > 0) {

				if (!QYXApplication.is_have_network) {
					Toast.makeText(getActivity(), R.string.no_network,
							Toast.LENGTH_SHORT).show();
					return;
				}
				loading.setVisibility(View.VISIBLE);
				btn_commit_opinion.setEnabled(false);
				uploadPic(showPics);// 上传图片
			} else {
				// Without pictures, text is required; every branch here returns, so the trailing
				// break is only reached after an upload starts.
				if (!TextUtils.isEmpty(mStrContent)) {

					if (!QYXApplication.is_have_network) {
						Toast.makeText(getActivity(), R.string.no_network,
								Toast.LENGTH_SHORT).show();
						return;
					}
					loading.setVisibility(View.VISIBLE);
					btn_commit_opinion.setEnabled(false);
					sendDynamic();// 直接提交反馈
				} else
					Toast.makeText(getActivity(), R.string.no_content,
							Toast.LENGTH_SHORT).show();
				return;
			}

			break;

		default:
			break;
		}
	}

	// 上传图片
	public void uploadPic(final ArrayList<String> list) {

		// 清空上一次提交的上传结果
		sendSuccessPics.clear();
		// Results from a previous attempt are cleared so the completion count starts from zero for
		// this batch.
		sendFailedPics.clear();
		fileMessages.clear();

		String upLoadPicUrl = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/sendFile?"
				+ APIConfiguration.getCustIdAndToken();

		for (int i = 0; i < list.size(); i++) {

			final String string = list.get(i);

			String picPath = string;

			// Remote URLs are mapped to their locally cached file via HttpStreamCache before
			// uploading.
			if (string.startsWith("http")) {
				picPath = HttpStreamCache.getInstance().GetFilePath(string);
			}

			// The list index is the task key, so each callback can map its result back to the
			// picture at that index.
			HttpUploadFileAsyncTask uploadFeileTask = new HttpUploadFileAsyncTask(
					String.valueOf(i), picPath, upLoadPicUrl, "uploadedFile") {

			};
			OnUploadFileListener uploadFileListener = new OnUploadFileListener() {
				@Override
				public void OnSuccess(String key, String result) {
					// A picture counts as sent whenever the request succeeds, even if the body
					// fails to parse or reports a nonzero status; those cases just add no file
					// entry.
					sendSuccessPics.add(list.get(Integer.valueOf(key)));

					FileMessage fileMessage = new FileMessage();
					try {

						JSONObject json = new JSONObject(result);

						fileMessage.status = json.optInt("status");
						JSONObject dataJson = json.optJSONObject("data");
						if (dataJson != null) {
							fileMessage.fileid = dataJson.optString("fileid");
							fileMessage.filehash = dataJson
									.optString("filehash");

							fileMessage.setKey(key);

							if (fileMessage != null
									&& fileMessage.status == 0) {
								fileMessages.add(fileMessage);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The last callback to arrive triggers submission; with 3 pictures, 2
					// successes and 1 failure sum to 3 and send message 1.
					if (sendSuccessPics.size() + sendFailedPics.size() == showPics
							.size()) {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void OnFail(String key, String result) {
					// Failed pictures are not retried; their slots simply have no file entry in
					// the submitted report.
					sendFailedPics.add(list.get(Integer.valueOf(key)));
					if (sendSuccessPics.size() + sendFailedPics.size() == showPics
							.size()) {
						handler.sendEmptyMessage(1);
					}
				}
			};
			HttpRequestAsyncTaskQueue.getInstance().AddTask(uploadFeileTask,
					uploadFileListener);
		}
	}

	// 消息接收
	private Handler handler = new Handler() {

		// Message 0 rebuilds the picture grid, 1 submits after all uploads finish, and 4 hides the
		// progress view.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setPicLayout();
				break;
			case 1:
				sendDynamic();// 提交反馈到服务器上
				break;
			case 4:// 关闭进度动画
				if (loading != null)
					loading.setVisibility(View.GONE);
				break;
			}
		}
	};

	// 打开相机
	private static final int PAIS = 3;

}
