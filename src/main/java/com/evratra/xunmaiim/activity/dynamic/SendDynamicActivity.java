/*
 * Lets the user write a friend-circle post with up to nine pictures added through the grid, then
 * publishes it. Picture paths come from a shared intent, the camera screen or the multi-picture
 * picker. They are kept in showPics, and setPicLayout redraws the preset grid cells from that
 * list. Sending with pictures first uploads each file through the shared upload queue; once every
 * upload has reported success or failure, the handler calls sendDynamic with the text and the
 * returned file records. A post without pictures goes straight to sendDynamic, and only when its
 * text is non-empty.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.ImageSize;
import com.evratra.xunmaiim.views.PictureShowActivity;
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
 * 发送朋友圈动态
 */
public class SendDynamicActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes matched in onActivityResult: PAIS for the camera screen, PIC for the picture
	 * picker.
	 */
	private final static int PAIS = 3;
	private final static int PIC = 4;
	private EditText send_text_et;
	private LayoutInflater inflater;
	public GridLayout mPicGLayout;
	
	private TextView textCount;

	private FileUtils fileUtils = new FileUtils("QuaviVia");
	/**
	 * Paths of the chosen pictures in grid order; an entry's index is its grid cell, its upload
	 * key and its preview message number.
	 */
	private ArrayList<String> showPics = new ArrayList<String>();// 真实的朋友圈数据
	/**
	 * Filled by the upload callbacks; their combined size compared with showPics decides when
	 * every upload has reported.
	 */
	private ArrayList<String> sendSuccessPics = new ArrayList<String>();
	private ArrayList<String> sendFailedPics = new ArrayList<String>();
	/**
	 * Server file records for uploads that answered with status 0, handed to
	 * DynamicHandle.sendDynamic; emptied at the start of each upload round.
	 */
	private ArrayList<FileMessage> fileMessages = new ArrayList<FileMessage>();

    /**要发送的文字内容*/
    private String mStrContent = "";
    
	private String mStrShareImgPath = ""; //分享的图片路径
	private String mStrShareTextContent = ""; //分享的文字
	
	
	/**
	 * Holds the list returned by the picker; it is replaced on each picker result.
	 */
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	/** 退出标识符 */
	private boolean is_exit = false;
	/** 选择的图片张数 */
	private int mIntSelectPicCount;

	/** 图片布局中预置的子布局数量 */
	private int mIntPicLayoutChildCount = 0;
	/**
	 * Overlay shown while uploading and posting, hidden again through handler message 4.
	 */
	private View loading;
	/**
	 * Output size requested from the camera screen, rebuilt each time the camera option is chosen.
	 */
	private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_friend_dynamic);
		QYXApplication.getInstance().addActivity(this);
		if (fileMessages != null) {
			fileMessages.clear();
		}
		Intent intent = getIntent();
		// Only one kind of share is taken: a non-empty textContent wins and imagePath is then
		// ignored.
		if (intent.getExtras() != null) {
			if (!TextUtils.isEmpty(intent.getStringExtra("textContent"))) {
				mStrShareTextContent = intent.getStringExtra("textContent");
			} else if (!TextUtils.isEmpty(intent.getStringExtra("imagePath"))) {
				mStrShareImgPath = intent.getStringExtra("imagePath");
			}
		}
		initView();
		initListener();
	
		if (!TextUtils.isEmpty(mStrShareTextContent)) {
			send_text_et.setText(mStrShareTextContent);
		} else if (!TextUtils.isEmpty(mStrShareImgPath)) {
			// A shared image counts as a selected picture, so the count later passed to the picker
			// includes it.
			showPics.add(mStrShareImgPath);
			mIntSelectPicCount ++;
		}
		// Must run after initView, which records how many preset cells the grid has.
		setPicLayout();
	}

	@SuppressLint("NewApi")
	public Object initView() {
		inflater = LayoutInflater.from(getBaseContext());
		((TextView) findViewById(R.id.title_textview)).setText(R.string.send_dynamic);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.send);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		send_text_et = (EditText) findViewById(R.id.send_text_et);
		textCount = (TextView) findViewById(R.id.textCount);
		mPicGLayout = (GridLayout) findViewById(R.id.pic_layout);
		loading = findViewById(R.id.loading);
		// Number of placeholder cells defined in the layout; setPicLayout resets only these and
		// needs one for every picture plus the add cell.
		mIntPicLayoutChildCount = mPicGLayout.getChildCount();
		return this;
	}

	public Object initListener() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.title_right_layout).setOnClickListener(this);
		final ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		send_text_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Remaining characters against 400, e.g. 395 typed shows 5; past 400 the label
				// keeps its last value because negative numbers are skipped.
				int number = 400 - s.length();
				if (number >= 0) {
					textCount.setText(number + "");
				}

				// mStrContent, not the field text, is what gets posted: when the clipboard text
				// appears in the input, each occurrence is followed by [,] in the posted copy,
				// e.g. clipboard "ab" and input "xaby" give "xab[,]y".
				if (!cmb.hasPrimaryClip()) {
					mStrContent = send_text_et.getText().toString();
				} else {
					if (send_text_et.getText().toString()
							.contains(cmb.getText().toString())) {
						mStrContent = send_text_et
								.getText()
								.toString()
								.replace(cmb.getText().toString(),
										cmb.getText().toString() + "[,]");
					} else {
						mStrContent = send_text_et.getText().toString();
					}
				}
			}
		});
		return this;
	}

	/** 朋友圈图片 */
	@SuppressLint("NewApi")
	private void setPicLayout() {
		int i;
		//设置界面上默认的gridlayout数量不可见，若使用显示，就会隐藏
		for (i = 0; i < mIntPicLayoutChildCount; i++) {
			RelativeLayout layout = (RelativeLayout) mPicGLayout.getChildAt(i);
			if (layout != null) {
				layout.removeAllViews();
				layout.setVisibility(View.GONE);
			}
		}
		
		int picSize = showPics.size();
		//显示照片，并且添加layout
		for (i = 0; i < picSize; i++) {
			final int pos = i;
			final String img = showPics.get(i);
			// Cell i shows picture i, so the grid must hold at least picSize + 1 preset cells.
			RelativeLayout layout = (RelativeLayout) mPicGLayout.getChildAt(i);
			layout.setVisibility(View.VISIBLE);
			View view = getPicLayoutChild(img, pos);
			if (view != null) {
				layout.addView(view);
			}
		}
		//实现增加一个添加图片的签到，按照传统的设计，最多可以选择9张
		if(picSize <= 8) {
			RelativeLayout layout = (RelativeLayout) mPicGLayout.getChildAt(picSize);
			layout.setVisibility(View.VISIBLE);
			View view = getPicLayoutChild(null, 0);
			if (view != null) {
				layout.addView(view);
			}
		}
	}

	/**
	 * Inflates one grid cell: a non-empty path gives the picture with a delete button, while null
	 * or empty gives the add icon wired to the source dialog; position is only used for deletion.
	 */
	private View getPicLayoutChild(final String img, final int position) {
		View view = inflater.inflate(R.layout.item_send_dynamic_img, null);
		MaskImageView imageView = (MaskImageView) view
				.findViewById(R.id.send_img);

		ImageView delImgs = (ImageView) view.findViewById(R.id.del_img);
		delImgs.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(img)) {
			imageView.SetUrl(img);
	
			delImgs.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					List<PictureData> msgStrs = new ArrayList<PictureData>();
					
					String only_msg_no = "";
					// Builds the preview list from every picture, numbered by index; only_msg_no
					// becomes the index whose entry is the same String object as img.
					for (int i = 0; i < showPics.size(); i++) {
						if(showPics.get(i) == img) {
							only_msg_no = String.valueOf(i);
						}
						PictureData pictureData = new PictureData();
						pictureData.setMsg_no(String.valueOf(i));
						pictureData.setBigpath(showPics.get(i));
						msgStrs.add(pictureData);
					}
					  Bundle bundle = new Bundle();
				      //传递一个Bundle集合
				      bundle.putSerializable("msgStrs",(Serializable)msgStrs);
				      bundle.putString("content", img);
				      bundle.putString("only_msg_no", only_msg_no);
				      //Intent购建
				      Intent show = new Intent(SendDynamicActivity.this,PictureShowActivity.class);
				      show.putExtras(bundle);
				      startActivity(show);
				}
			});
			
			delImgs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is fixed when the cell is built, and each list change rebuilds the
					// grid, so it matches the current list.
					delImg(showPics.get(position), position);
				}
			});
		} else {
			delImgs.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.icon_add);
			imageView.setOnClickListener(showPicDialogListener);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			back();
			break;
		        // 发送
		case R.id.title_right_layout:
			Utils.hideSoftKeyboard(send_text_et);
			// 包含图片
			if (showPics.size() > 0) {
                /**判断当前有无网络*/
                if (!QYXApplication.is_have_network) {
                    QYXApplication.showToast(R.string.no_network);
                    return;
                }
				loading.setVisibility(View.VISIBLE);
				findViewById(R.id.title_right_layout).setEnabled(false);
				uploadPic(showPics);
			} else {
				// 不包含图片
                if (!TextUtils.isEmpty(mStrContent)) {
                    /**判断当前有无网络*/
					if (!QYXApplication.is_have_network) {
						QYXApplication.showToast(R.string.no_network);
						return;
					}
                    loading.setVisibility(View.VISIBLE);
                    findViewById(R.id.title_right_layout).setEnabled(false);
                    sendDynamic();
                }
			}
			break;
		}
	}

	/**
	 * 添加图片对话框单击事件
	 */
	View.OnClickListener showPicDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPicDialog();
		}
	};

	/**
	 * 显示照片选择对话框 最多9张图片
	 */
	protected void showPicDialog() {

		// The first option opens CameraActivity with a 960x960 size and returns through PAIS; the
		// second opens the picker with the current count and a maximum of nine and returns through
		// PIC.
		BottomDialog.showBottomDialog(this,
				getResources().getString(R.string.take_photo), getResources()
						.getString(R.string.take_image), getResources()
						.getString(R.string.cancel), -1,
						new IOnBottomDialogListener() {
							@Override
							public void onClicked() {
								size.clear();
								Intent getImageByCamera = new Intent(SendDynamicActivity.this, CameraActivity.class);
								size.add(new ImageSize(960, 960, ""));
								Bundle bundle = new Bundle();
								bundle.putSerializable("size",size);
								getImageByCamera.putExtras(bundle);									
								startActivityForResult(getImageByCamera,
										PAIS);
							}
						}, new IOnBottomDialogListener() {
							@Override
							public void onClicked() {
								Intent getImage = new Intent(
								SendDynamicActivity.this,
										PhotoActivity.class);
								getImage.putExtra("selected_count",
										mIntSelectPicCount);
								getImage.putExtra("max_select_count", 9);
								startActivityForResult(getImage, PIC);
							}
				});
	}

	/**
	 * 将图片上传到服务器
	 */
	public void uploadPic(final ArrayList<String> list) {
		// Each picture becomes its own upload task; the task key is the picture's index in list,
		// which the callbacks turn back into its path.
		final String url = APIConfiguration.getBaseUrl() + "Dynamic/Dynamic/sendFile?" + APIConfiguration.getCustIdAndToken();
		sendSuccessPics.clear();
		sendFailedPics.clear();
		fileMessages.clear();
		// 上传图片
		for (int i = 0; i < list.size(); i ++) {
			String imgUrl = list.get(i);
			// Entries starting with http are uploaded from their locally cached file instead.
			if (imgUrl.startsWith("http")) {
				imgUrl = HttpStreamCache.getInstance().GetFilePath(imgUrl);
			}

			HttpUploadFileAsyncTask task =  new HttpUploadFileAsyncTask(String.valueOf(i), imgUrl, url, "uploadedFile") {
            };
           	HttpRequestAsyncTaskQueue.getInstance().AddTask(task, new OnUploadFileListener() {

				@Override
				public void OnSuccess(String key, String response) {
					// Any success callback counts toward completion, but only status 0 with a data
					// object adds a FileMessage, so other replies leave that picture out of the
					// post.
					sendSuccessPics.add(list.get(Integer.valueOf(key)));
					FileMessage fileMessage = new FileMessage();
					try {
						JSONObject j = new JSONObject(response);
						fileMessage.status = j.optInt("status");
						JSONObject data = j.optJSONObject("data");
						if(data != null) {
							fileMessage.fileid = data.optString("fileid");
							fileMessage.filehash = data.optString("filehash");
							// key is sequence.
							fileMessage.setKey(key);
							if (fileMessage != null && fileMessage.status == 0) {
								fileMessages.add(fileMessage);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Whichever callback arrives last, success or failure, starts the post through
					// message 1; if every upload fails, the post is still sent with no file
					// records.
					if (sendSuccessPics.size() + sendFailedPics.size() == showPics.size()) {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void OnFail(String key, String reason) {
					sendFailedPics.add(list.get(Integer.valueOf(key)));
					if (sendSuccessPics.size() + sendFailedPics.size() == showPics.size()) {
						handler.sendEmptyMessage(1);
					}
				}
				});
		}
	}
	/**
	 * Posts mStrContent with the collected file records; the callback hides the overlay through
	 * message 4, shows any server message and re-enables sending, and on status 0 returns
	 * RESULT_OK before closing.
	 */
	public void sendDynamic() {
		DynamicHandle mDynamicHandle = new DynamicHandle();
		mDynamicHandle.sendDynamic(mStrContent, fileMessages, new DynamicHandle.IDynamicResult() {
			@Override
			public void onDynamicResult(int status, String msg) {
				handler.sendEmptyMessage(4);
				if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
				findViewById(R.id.title_right_layout).setEnabled(true);
                if (status == 0) {
                    setResult(RESULT_OK); // 设置返回值给上一个界面刷新列表
					finish();
				}
			}
		});
	}

	/**
	 * Runs screen updates on the main thread: 0 rebuilds the picture grid, 1 posts after the
	 * uploads finish, 4 hides the loading overlay.
	 */
	private Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	//设置照片显示
            case 0:
                setPicLayout();
                break;
            case 1:
				sendDynamic();
                break;
            //loading框隐藏，用户点击后再出现
        	case 4:
	            if (loading != null) {
	                loading.setVisibility(View.GONE);
	            }
				break;
			default:
				break;
            }
        }
    };
    /**
    	 * 删除照片弹出框 pos ：该张图片的开头缀地址
    	 * @param pos
    	 */
    public void delImg(final String pos,final int position) {
    	// pos is the path to remove, and removal is by value, so with duplicate paths the first
    	// equal entry goes; confirming also lowers the selected count and rebuilds the grid
    	// through message 0.
    	MyDialog.Builder alertDialog = new MyDialog.Builder(this);
    	alertDialog.setTitle(R.string.dialog_title);
        alertDialog.setMessage(getResources().getString(R.string.confirm_delete_image));
		alertDialog.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showPics.remove(pos);
                mIntSelectPicCount -=1;
                handler.sendEmptyMessage(0);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Only successful results that carry data are handled, so a cancelled camera or picker
			// leaves the list unchanged.
			if(data == null) return;
			switch (requestCode) {
			case PAIS:
				try {
					// 拍照返回的图片路径
					String strPicPath = data.getStringExtra("big_pic_filename");
					showPics.add(strPicPath);
					mIntSelectPicCount++;
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				// 图片选择器
			case PIC:
				try {
					select_gl_arr.clear();
					select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
					if (select_gl_arr.size() > 0) {
						// The count is raised for each file once it has been compressed.
							for (int i = 0; i < select_gl_arr.size(); i++) {
								try {
									String path = select_gl_arr.get(i).getPath();
									// Each pick is re-encoded into the album directory as
									// md5(path).jpg, scaled to fit 960x960 and saved as JPEG at
									// quality 40; picking the same source twice writes the same
									// file name.
									File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path) + ".jpg");
									Bitmap compressBitmap = ImageUtil.CompressImageNew(path, 960, 960);
									FileOutputStream fos = new FileOutputStream(compressFile);
									try {
										compressBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
									} finally {
										fos.close();
									}
									String strPicPath = compressFile.getAbsolutePath();
									//从图片选择器获取到的图片地址添加到UI中显示
									showPics.add(strPicPath);
									mIntSelectPicCount++;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The grid is rebuilt once, after the whole batch.
							handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	/**
	 * After hiding the keyboard it waits 300 ms, then closes at once if the trimmed text is empty
	 * and no picture is chosen; otherwise it asks whether to discard the edit.
	 */
	public void back() {
		Utils.hideSoftKeyboard(send_text_et);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(send_text_et.getText().toString().trim()) && showPics.size() <= 0) {
					is_exit = true;
					finish();
				} else {
					showDialog();
				}
			}
		},300);
	}
	// 显示放弃编辑确认框
	public void showDialog() {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle(R.string.friend_circle);
		alertDialog.setMessage(getResources().getString(R.string.giveup_edit));
		alertDialog.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
		@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming closes the screen without keeping the text or pictures.
				finish();
			}
		});
		alertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	@Override
	protected void onDestroy() {
		is_exit = true;
		// Undoes the registration made with the application in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
