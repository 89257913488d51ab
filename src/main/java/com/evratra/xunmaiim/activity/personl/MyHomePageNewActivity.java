/*
 * Shows a user's profile page: avatar, nickname, signature, a sex icon and a grid of labels built
 * from the award level, birthday constellation and tags, with a server-hosted background image
 * behind them. On the viewer's own page, a long press on the bottom icon fans out three buttons:
 * edit details, share, and change background. A new background comes from the camera or the
 * gallery, goes through a crop screen, is compressed to JPEG and uploaded, and then the image is
 * reloaded. Network callbacks and the share download thread reach the UI only through myHandler,
 * where message 0 hides the loading view and 3 opens sharing.
 */
package com.evratra.xunmaiim.activity.personl;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.common.TextUtil;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.listener.OnUploadFileListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.quavivia.android.http.net.HttpUploadFileAsyncTask;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.dynamic.HomepageDynamicActivity;
import com.evratra.xunmaiim.activity.photo.TakePhotoActivity;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.ImageSize;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.person.GetHomePageBgInvokeItem;
import com.evratra.xunmaiim.invokeitems.person.GetPersonInfoInvokeItem;
import com.evratra.xunmaiim.utilities.QyxDateUtils;
import com.evratra.xunmaiim.widget.BottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import com.quavivia.android.http.utils.StringUtils;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The activity is its own gesture listener so that onTouchEvent can feed touches to
 * mGestureDetector; of the listener methods, only onFling acts.
 */
public class MyHomePageNewActivity extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * Owner of the page being shown; comparing it with QYXApplication.getCustId() decides whether
	 * this is the viewer's own page or someone else's.
	 */
	private String cust_id = null;
	private String userName = null;
	/**
	 * Lets other screens reach the live page; onDestroy clears it only while it still points at
	 * this instance.
	 */
	public static MyHomePageNewActivity instance = null;
	private RoundedImageView my_avatar;
	private TextView my_name, my_signature;
	private GridView my_gridview;
	private ImageView my_sex,up_icon,get_bg,write_detail,share_homepage,homepage_icon_bottom,title_right_iv;
	private View loading;
	private MaskImageView bg_dynamic_iv;
	GestureDetector mGestureDetector;
	private ValueAnimator animator,animator1;
	/**
	 * True while the three action buttons are fanned out; the long press sets it and gone() resets
	 * it.
	 */
	private boolean has_show = false;
	// 操作动作：选择本地图片、图片剪切、拍摄照片
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
	private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
	private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;
	/**
	 * Supplies the album directory where the compressed crop result is written before upload.
	 */
	protected FileUtils fileUtils = new FileUtils(
			"QuaviVia");
	/**
	 * Absolute path of the compressed background JPEG; it must be set before alterAlbumBg() runs.
	 */
	private String picPath = "";

	/**
	 * Labels shown in the grid, rebuilt on each profile load in this order: award, constellation,
	 * then tags.
	 */
	private ArrayList<String> all_string = new ArrayList<String>();
	/**
	 * Indexed by user.awards, so award level 3 shows prizes[3]; any level of 10 or more is capped
	 * to prizes[9].
	 */
	private String[] prizes = new String[] { "普通会员", "绿宝", "红宝", "蓝宝", "黄钻",
			"蓝钻", "黑钻", "皇冠", "皇冠大使", "皇冠特使" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_home_page_new);
		QYXApplication.getInstance().addActivity(this);
		// May be null when the caller passes no extra; initView then substitutes the logged-in
		// user's id.
		cust_id = getIntent().getStringExtra("cust_id");
		userName = getIntent().getStringExtra("userName");
		// The static reference is set in onCreate and cleared in onDestroy.
		instance = this;
		// initView must run first because initData attaches listeners to the views it looks up,
		// and getPersonInfo shows the loading view.
		initView();
		initData();
		getPersonInfo(cust_id);
		// onTouchEvent depends on this detector to recognise the upward fling.
		mGestureDetector = new GestureDetector(this, this);
	}

	private void initView() {
		my_avatar = (RoundedImageView) findViewById(R.id.my_avatar);
		my_name = (TextView) findViewById(R.id.my_name);
		my_signature = (TextView) findViewById(R.id.my_signature);
		loading = findViewById(R.id.loading);
		 title_right_iv=(ImageView) findViewById(R.id.title_right_iv);
		 bg_dynamic_iv=(MaskImageView) findViewById(R.id.bg_dynamic_iv);
		 homepage_icon_bottom=(ImageView) findViewById(R.id.homepage_icon_bottom);
		 title_right_iv.setBackgroundResource(R.drawable.personal_folder);
		// With no cust_id extra, the page shows the logged-in user, so every later comparison with
		// getCustId() treats it as the own page.
		if (cust_id == null) {
			cust_id = QYXApplication.getCustId();
		}
		((TextView) findViewById(R.id.title_textview)).setText("个人主页");

		// The signature line is made visible only when viewing someone else's page.
		if (!cust_id.equals(QYXApplication.getCustId())) {
			my_signature.setVisibility(View.VISIBLE);
		}
		up_icon=(ImageView) findViewById(R.id.up_icon);
		get_bg=(ImageView) findViewById(R.id.get_bg);
		write_detail=(ImageView) findViewById(R.id.write_detail);
		share_homepage=(ImageView) findViewById(R.id.share_homepage);
		my_gridview = (GridView) findViewById(R.id.my_gridview);
		my_sex = (ImageView) findViewById(R.id.my_sex);
		// The icon's background must be an AnimationDrawable for this cast; it is started here so
		// the icon animates as soon as the page opens.
		AnimationDrawable anim =(AnimationDrawable) homepage_icon_bottom.getBackground();
		anim.start();
		// Needs cust_id settled, because the background URL is built from it.
		loadBg();
		// The bottom icon, and with it the edit, share and background buttons it reveals, is
		// reachable only on the viewer's own page.
		if(cust_id.equals(QYXApplication.getCustId())){
			homepage_icon_bottom.setVisibility(View.VISIBLE);
		}else{
			homepage_icon_bottom.setVisibility(View.GONE);
		}
	}

	private void initData() {
		findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_iv_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Opens the other home page variant for the same user, passing both the id
						// and the name received by this screen.
						Intent intent = new Intent(MyHomePageNewActivity.this,
								HomePageNewActivity.class);
						intent.putExtra("cust_id", cust_id);
						intent.putExtra("userName", userName);
						startActivity(intent);
					}
				});

		findViewById(R.id.back_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		
		write_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyHomePageNewActivity.this,MeDetailActivity.class);
				// Request code 0 matches none of the switch cases in onActivityResult, but a
				// RESULT_OK return still reloads the profile there.
				startActivityForResult(intent, 0);
			}
		});
		
		homepage_icon_bottom.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if(has_show){
					gone();
				}else{
					has_show=true;
					write_detail.setVisibility(View.VISIBLE);
					share_homepage.setVisibility(View.VISIBLE);
					get_bg.setVisibility(View.VISIBLE);
					// The animators run 0 to -250 and 0 to -320 over 500 ms. The views they move
					// are the ones named in the update listeners: write_detail slides diagonally
					// to (-250, -250), share_homepage rises 320 px, and get_bg shifts 320 px left.
					animator = ValueAnimator.ofFloat(0,-250);  
					animator1 = ValueAnimator.ofFloat(0,-320);
					animator.setTarget(get_bg);
					animator.setDuration(500).start(); 
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							write_detail.setTranslationY((Float)animation.getAnimatedValue());
							write_detail.setTranslationX((Float)animation.getAnimatedValue());
						}
					});
					animator1.setTarget(share_homepage);
					animator1.setTarget(write_detail);
					animator1.setDuration(500).start(); 
					animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							share_homepage.setTranslationY((Float)animation.getAnimatedValue());
							get_bg.setTranslationX((Float)animation.getAnimatedValue());
						}
					});
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		

		up_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showNextView();
			}
		});

		get_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showBgDialog();
			}
		});

		// Disabled so the label grid is display-only.
		my_gridview.setEnabled(false);

		share_homepage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getImage();
			}
		});

	}

	/**
	 * This copies the stream in 1024-byte chunks until read returns -1, overwriting the file. It
	 * closes both streams whether or not an exception occurs.
	 */
	public static void readAsFile(InputStream inSream, File file)
			throws Exception {
		try {
			// The output stream is opened inside the outer try, so if the file cannot be created
			// the input stream is still closed by the outer finally.
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = inSream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
			} finally {
				outStream.close();
			}
		} finally {
			inSream.close();
		}
	}

	/**
	 * Asks the server for a share image of this page, downloads it to external storage on a worker
	 * thread, and then opens the share sheet through message 3.
	 */
	protected void getImage() {
		loading.setVisibility(View.VISIBLE);
		final GetHomePageBgInvokeItem item = new GetHomePageBgInvokeItem(cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(2), new OnHttpRequestTextListener() {
							@Override
							public void OnFail(boolean isCache, String reason) {
								Message msg = myHandler.obtainMessage();
								msg.what = 0;
								myHandler.sendMessage(msg);
							}

							@Override
							public void OnProgress(long total_bytes,long downloaded_bytes) {
							}

							@Override
							public void OnSuccess(HttpInvokeItem item,boolean isCache, String cacheFilePath) {
								// The loading view is hidden as soon as the metadata arrives,
								// before the image download has finished.
								Message msg = myHandler.obtainMessage();
								msg.what = 0;
								myHandler.sendMessage(msg);
								final GetHomePageBgInvokeItem.GetHomePageBgInvokeItemResult result = ((GetHomePageBgInvokeItem) item)
										.getOutput();
								if (result != null) {
									if (result.status == 0) {
										// Blocking HttpURLConnection I/O is moved to a new thread;
										// only the handler message comes back to the UI.
										new Thread() {
											public void run() {
												try {
													// result.url is URL-encoded so it survives as a
													// single query parameter of the download endpoint.
													final String urlPath = APIConfiguration.getBaseUrl()+"hiplus-api/hiplus/shareImageDowLoad?url="+StringUtils.encodeParams(result.url);
													URL url = new URL(urlPath);
													HttpURLConnection conn = (HttpURLConnection) url.openConnection();
													try {
														// Only the connect phase is bounded, at 6 seconds.
														conn.setConnectTimeout(6000);
														// Any status other than 200 throws, the catch below
														// prints it, and message 3 is never sent, so sharing
														// is skipped without notice.
														if (conn.getResponseCode() == 200) {
															InputStream inSream = conn.getInputStream();
															// The file name is fixed, so each share overwrites
															// the previous image; showShareHomePage reads this
															// same path.
															readAsFile(inSream,new File(Environment.getExternalStorageDirectory() + "/wx_share_homepage.png"));
															Message msg = new Message();
															msg.what = 3;
															myHandler.sendMessage(msg);
														} else {
															throw new RuntimeException("请求url失败");
														}
													} finally {
														// Disconnect runs after readAsFile has finished,
														// whether the write succeeded or not.
														conn.disconnect();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}.start();
									}										
								}
							}
						});
	}

	protected void showBgDialog() {

		// The first callback takes a photo and the second picks from the gallery; both end in the
		// crop flow in onActivityResult.
		BottomDialog.showBottomDialog(MyHomePageNewActivity.this,
				getResources().getString(R.string.take_photo), getResources()
						.getString(R.string.take_image), getResources()
						.getString(R.string.cancel), -1,
				new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						takePhoto();
					}
				}, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						pickImage();
					}
				});

	}

	private void takePhoto() {
		Intent getImageByCamera = new Intent(MyHomePageNewActivity.this,
				TakePhotoActivity.class);
		ArrayList<ImageSize> size = new ArrayList<ImageSize>();
		// Requests a single 960x960 size; TakePhotoActivity returns the file path under
		// "big_pic_filename".
		size.add(new ImageSize(960,
				960, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", size);
		getImageByCamera.putExtras(bundle);
		startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
	}

	private void pickImage() {
		Intent getImage = new Intent(MyHomePageNewActivity.this,
				PhotoActivity.class);
		// Zero preselected and a maximum of one, so the returned gl_arr normally holds one photo.
		getImage.putExtra("selected_count", 0);
		getImage.putExtra("max_select_count", 1);
		startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there even
	 * when the message comes from the download thread.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The null check covers messages that arrive before initView has run.
				if (loading != null)
					loading.setVisibility(View.GONE);
			} else if (msg.what == 3) {
				showShareHomePage();
			}
		}
	};

	/**
	 * Collapses the fan. Both animators run 0 to 0, so the listeners put every translation back to
	 * zero. onTouchEvent calls this on every touch, and on each call the views are hidden at once.
	 */
	protected void gone() {
		has_show = false;
		animator = ValueAnimator.ofFloat(0,0);  
		animator1 = ValueAnimator.ofFloat(0,0);
		animator.setTarget(get_bg);
		animator.setDuration(500).start(); 
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				write_detail.setTranslationY((Float)animation.getAnimatedValue());
				write_detail.setTranslationX((Float)animation.getAnimatedValue());
			}
		});
		animator1.setTarget(share_homepage);
		animator1.setTarget(write_detail);
		animator1.setDuration(500).start(); 
		animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				share_homepage.setTranslationY((Float)animation.getAnimatedValue());
				get_bg.setTranslationX((Float)animation.getAnimatedValue());
			}
		});
		write_detail.setVisibility(View.GONE);
		share_homepage.setVisibility(View.GONE);
		get_bg.setVisibility(View.GONE);			
	}

	/**
	 * Shows one string per cell; getItem returns the position, not the string.
	 */
	class GridAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> all;

		public GridAdapter(MyHomePageNewActivity myHomePageNewActivity,
				ArrayList<String> all_strings) {
			all = all_strings;
			context = myHomePageNewActivity;
		}

		class ViewHolder {
			public TextView the_item;
		}

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Recycled cells keep their ViewHolder in the tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_homepage_item, null);
				viewHolder = new ViewHolder();
				viewHolder.the_item = (TextView) convertView
						.findViewById(R.id.the_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.the_item.setText(all.get(position));
			return convertView;
		}
	}

	/**
	 * Loads the profile and fills the header and label grid; both outcomes send message 0 to hide
	 * the loading view.
	 */
	private void getPersonInfo(String cust_id) {
		loading.setVisibility(View.VISIBLE);
		final GetPersonInfoInvokeItem item = new GetPersonInfoInvokeItem(
				cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(2), new OnHttpRequestTextListener() {
							@Override
							public void OnFail(boolean isCache, String reason) {
								Message msg = myHandler.obtainMessage();
								msg.what = 0;
								myHandler.sendMessage(msg);
							}

							@Override
							public void OnProgress(long total_bytes,long downloaded_bytes) {
							}

							@Override
							public void OnSuccess(final HttpInvokeItem invokeItem,boolean isCache, String cacheFilePath) {
								Message msg = myHandler.obtainMessage();
								msg.what = 0;
								myHandler.sendMessage(msg);
								GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult result = item.getOutput();
								if (result != null) {
									if (result.status == 0) {
										QYXUserEntity user = result.user;
											my_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(user.custid, 1));
											my_name.setText(user.nickname);
										// An empty signature shows a default motto instead of a
										// blank line.
										if (user.signature.equals("")) {
											my_signature.setText("如果你无法简洁的表达你的想法，那说明你还不够了解他");
										} else {
											my_signature.setText(user.signature);
										}
										// Sex value 1 shows the male icon; every other value shows
										// the female one.
										if (user.sex == 1) {
											my_sex.setImageResource(R.drawable.ic_man);
										} else {
											my_sex.setImageResource(R.drawable.ic_woman);
										}
										// Cleared first so that a reload, for example after
										// onActivityResult, does not duplicate labels.
										all_string.clear();
										// -1 means no award label is added; 12 maps to prizes[9].
										if (user.awards != -1) {
											if (user.awards >= 10) {
												all_string.add(prizes[9]);
											} else {
												all_string.add(prizes[user.awards]);
											}
										}

										if (!user.birthday.isEmpty()) {
											// The birthday is read as yyyy-MM-dd: "1990-07-15"
											// gives month 7 from substring(5,7) and day 15 from
											// substring(8,10). Other formats make parseInt throw.
											String constellationString = QyxDateUtils.getConstellation(Integer.parseInt(user.birthday.substring(5, 7)),Integer.parseInt(user.birthday.substring(8, 10)));
											if (!constellationString.equals("")&& constellationString != null) {
												all_string.add(constellationString);
											}
										}

										String pattern = ",";
										Pattern pat = Pattern.compile(pattern);
										// Splitting "a,b" on commas gives two labels; an empty
										// tagName splits into one empty string, which the isEmpty
										// check below keeps out of the grid.
										String[] rs = pat.split(user.tagName);
										if (!user.tagName.isEmpty()) {
											for (int i = 0; i < rs.length; i++) {
												all_string.add(rs[i]);
											}
										}
										// A fresh adapter is set on each load rather than
										// notifying the existing one.
										my_gridview.setAdapter(new GridAdapter(MyHomePageNewActivity.this,all_string));
									} 
								}
								// Any open HomepageDynamicActivity is finished after every
								// successful response, whatever the result status.
								if(HomepageDynamicActivity.instance!=null){
									HomepageDynamicActivity.instance.finish();
								}
							}
						});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		// A newer page may already have replaced the static reference; only clear it while it
		// still points at this one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Every successful return reloads the profile first, including camera, gallery, crop
			// and MeDetailActivity results.
			getPersonInfo(cust_id);
			String path;
			switch (requestCode) {
			case CHOOSE_IMAGE_REQUEST_CODE:
				// Each selected photo starts its own crop screen; with max_select_count 1 that is
				// one crop.
				ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
				if (select_gl_arr.size() > 0) {
					for (int i = 0; i < select_gl_arr.size(); i++) {
						PhotoItem pt = select_gl_arr.get(i);
						path = pt.getPath();
						Intent intent = new Intent(MyHomePageNewActivity.this,ClipImageActivity.class);
						intent.putExtra("picPath", path);
						startActivityForResult(intent,    								CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
					}
				}
				break;
			case CHOOSE_TAKE_PHOTO_REQUEST_CODE:
				path = data.getStringExtra("big_pic_filename");
				Intent intent = new Intent(MyHomePageNewActivity.this,ClipImageActivity.class);
				intent.putExtra("picPath", path);
				startActivityForResult(intent,					CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
				break;
			case CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE:
				if (data != null) {
					try {
						String pic_path = data.getStringExtra("pic_path");
						// The file name is the MD5 of the source path plus ".jpg", so cropping the
						// same source again overwrites the earlier file.
						File compressFile = new File(fileUtils.getAlbumDir(),String.valueOf(Utils.md5(pic_path))+ ".jpg");
						Bitmap compressBitmap = ImageUtil.CompressImage(pic_path, 90, 720, 720);
						FileOutputStream fos = new FileOutputStream(compressFile);
						try {
							// Writes JPEG at quality 80; the finally closes the stream even if
							// compress throws.
							compressBitmap.compress(Bitmap.CompressFormat.JPEG,80, fos);
						} finally {
							fos.close();
						}
						picPath = compressFile.getAbsolutePath();
						alterAlbumBg();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A crop that returns no data exits before super.onActivityResult is called.
					return;
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void alterAlbumBg() {
		// With no network only a toast is shown and nothing is uploaded.
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			String url = APIConfiguration.getBaseUrl()+ "hiplus-api/Cust/fileUpload?type=1&"+ APIConfiguration.getRedCustIdAndToken();
			// Remote paths are swapped for their local cached file, because the uploader needs a
			// file on disk.
			if (picPath.startsWith("http")) {
				picPath = HttpStreamCache.getInstance().GetFilePath(picPath);
			}

			HttpRequestAsyncTaskQueue.getInstance().AddTask(
					new HttpUploadFileAsyncTask("1", picPath, url,"uploadedFile") {
					},
					new OnUploadFileListener() {
						@Override
						public void OnSuccess(String key, final String response) {
							// Success and failure both reload the background, so the page shows
							// whatever image the server currently holds.
							bg_dynamic_iv.SetUrl(APIConfiguration.getBaseUrl()+ "hiplus-api/Cust/fileImgDowLoad?type=1&targetCustId="+ cust_id+ "&"+ APIConfiguration.getRedCustIdAndToken());
							loadBg();
						}

						@Override
						public void OnFail(String key, String reason) {
							bg_dynamic_iv.SetUrl(APIConfiguration.getBaseUrl()+ "hiplus-api/Cust/fileImgDowLoad?type=1&targetCustId="+ cust_id+ "&"+ APIConfiguration.getRedCustIdAndToken());
							loadBg();
						}

					});
		}

	}
	
	protected void loadBg() {
		// The old bitmap is recycled before SetUrl; the URL depends only on cust_id and the token,
		// so the same address is fetched again.
		bg_dynamic_iv.Recycle();
		bg_dynamic_iv.SetUrl(APIConfiguration.getBaseUrl()+ "hiplus-api/Cust/fileImgDowLoad?type=1&targetCustId="+ cust_id+ "&"+ APIConfiguration
								.getRedCustIdAndToken());
	}

	public File GetFileLoadTime(String url) {
		// The MD5 hex of the URL is split into two directory levels: a hash starting "ab12" gives
		// files/ab/12/<hash>_time.
		String path = TextUtil.MD5(url);
		String dir1 = path.substring(0, 2);
		String dir2 = path.substring(2, 4);
		File file = new File(this.getFilesDir() + File.separator + dir1 + File.separator+ dir2 + File.separator);
		// Only the directories are created; the returned file itself is not.
		if (!file.exists()) {
			file.mkdirs();
		}
		return new File(this.getFilesDir() + File.separator + dir1 + File.separator + dir2+ File.separator, path + "_time");
	}
		
	private void showNextView() {
		Intent intent = new Intent();
		intent.putExtra("cust_id", cust_id);
	    intent.putExtra("need_show", true);
	    intent.setClass(this, HomepageDynamicActivity.class);  
	    startActivity(intent);  
	    // The custom transition must be applied right after startActivity to affect this launch.
	    overridePendingTransition(R.layout.in_from_down, R.layout.out_to_up);  
	}

	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
	 	// Every touch collapses the action fan before the gesture detector sees the event.
	 	gone();
        return this.mGestureDetector.onTouchEvent(event);  
    }  
	  
	@Override  
    public boolean onDown(MotionEvent arg0) {  
        return false;  
    }  
	  
    @Override  
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {  
        // arg0 is the down event and arg1 the up event. A swipe from y=800 to y=650 gives 150,
        // which passes the 100 px threshold and opens the dynamic page; velocity is ignored.
        if(arg0.getY()-arg1.getY()>100){  
        	showNextView();
         }  
         return false;   
    }  
  
  
    @Override  
    public void onLongPress(MotionEvent arg0) {  
        
    }  
  
  
    @Override  
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {  
        return false;  
    }  
  
  
    @Override  
    public void onShowPress(MotionEvent arg0) {  
    }  
  
  
    @Override  
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;  
    }  
    
	private void showShareHomePage() {
		// The SDK is initialised before OnekeyShare is used; the image path is the file written by
		// getImage's download thread.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(false);
		oks.setImagePath(Environment.getExternalStorageDirectory() + "/wx_share_homepage.png");
		oks.show(this);
	}

	/** 保存方法 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
		// Writes to a fixed path, /mnt/sdcard/<bitName>.png.
		File f = new File("/mnt/sdcard/" + bitName + ".png");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		// PNG is lossless, so the quality value 100 does not change the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			// Flush and close failures are only printed; the method throws only when the file
			// cannot be created or opened.
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
