package com.evratra.xunmaiim.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvotor.ui.imgutils.XImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavivia.android.http.listener.OnProgressListener;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.group.GroupMangerHandler;
import com.evratra.xunmaiim.activity.group.NotJoinGroupActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.widget.MyDialog;
import com.evratra.xunmaiim.zxing.OtherContentActivity;
import com.zbar.lib.decode.InactivityTimer;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPictureActivityN extends Activity{
	/**
	 * Replaced in onCreate by the list from the intent; the adapter reads this same list, so list
	 * positions are page positions.
	 */
	private List<PictureData> msgnoList = new ArrayList<PictureData>();
	/**
	 * Position of the page on screen, set from the matching message number and later updated by
	 * the indicator's listener.
	 */
	private int INDEX = 0;
	private MyPageAdapter myPageAdapter;
	/**
	 * Used only by switchBitmap to write the chosen bitmap to the gallery.
	 */
	private FileUtils fileUtils = new FileUtils("QuaviVia.apk");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this); // 添加Activity到栈

		setContentView(R.layout.activity_show_picture);

		// Created here so that handleDecode can call onActivity on it later.
		inactivityTimer = new InactivityTimer(this);
		
		Bundle bundle = getIntent().getExtras();
		String  only_msg_no = bundle.getString("only_msg_no");
		msgnoList =(List<PictureData>) bundle.getSerializable("msgStrs");


		// Stays 0 when no entry matches only_msg_no, so the pager then opens on the first picture.
		int INITINDEX = 0;
		
		int length = msgnoList.size();
		//将msg_no 在list里的位置找到
		for (int i = 0; i < length; i++) {
			PictureData pictureData = msgnoList.get(i);
			// The first match wins; a duplicate message number later in the list is never
			// selected.
			if (pictureData.getMsg_no().equals(only_msg_no)) {
				INITINDEX = i;
				INDEX = i;
				break;
			}
		}

		//两个步骤：分别为：1、Adapter 与ViewPager关联。2、设置当前第几页 
	    final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        myPageAdapter = new MyPageAdapter(msgnoList, this);
        pager.setAdapter(myPageAdapter);
        // This comes after setAdapter because the pager can only move to a page its adapter
        // provides.
        pager.setCurrentItem(INITINDEX); 

        //控制指示体
        if(msgnoList.size()>1){
        	// The dot indicator is only set up for two or more pictures; with a single picture it
        	// is left as inflated.
        	CirclePageIndicator indicatorLittle = (CirclePageIndicator) findViewById(R.id.indicator_show);
    		indicatorLittle.setViewPager(pager);
    		indicatorLittle.setRadius(getResources().getDimension(R.dimen.circle_page_radius_small_width));
    		indicatorLittle.setStrokeWidth(0);
    		indicatorLittle.setStrokeColor(getResources().getColor(R.color.CLR252525));
    		indicatorLittle.setFillColor(getResources().getColor(R.color.CLR818181));
    		indicatorLittle.setPageColor(getResources().getColor(R.color.CLR252525));
    		// Keeps INDEX in step with the page the user swipes to.
    		indicatorLittle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    			
    			@Override
    			public void onPageSelected(int position) {
    				INDEX = position;
    				
    			}
    			
    			@Override
    			public void onPageScrolled(int arg0, float arg1, int arg2) {}
    			
    			@Override
    			public void onPageScrollStateChanged(int arg0) {}

    		});
        }
	}
	
	private void setupViewPager() {
		
	}
	@Override
	public void onBackPressed(){
		// finish() runs first, and the default back handling that follows finishes the same
		// activity.
		this.finish();
		super.onBackPressed();
	}
	
    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this); // 将Activity从栈中移除
        super.onDestroy();
    }
    
    
	/**
	 * Builds one page per PictureData from layout_page; each page's XImageView is tagged with its
	 * position, which every listener uses to find its list entry.
	 */
	public class MyPageAdapter extends PagerAdapter { 
		/**
		 * One flag per picture, filled with false in the constructor so that set(position, true)
		 * in OnSuccess has a slot for every page.
		 */
		private List<Boolean> mImgLoaded = new ArrayList<Boolean>();
		List<PictureData> mUrls;
		private Context mContext;
		ImageLoader imageLoader ;
		// 长按事件
		private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int index = (Integer) v.getTag();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		};

		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		private OnProgressListener mOnProgressListener = new OnProgressListener() {
			@Override
			public void OnSuccess(View v) {
				// Only views carrying a position tag, as set in instantiateItem, are handled.
				if (null == v || null == v.getTag() )
					return;

				int position = (Integer) v.getTag();
				if (v instanceof XImageView) {
					XImageView iv = (XImageView) v;
					iv.setVisibility(View.VISIBLE);
					// A view still showing its default image is not recorded as loaded.
					if (!iv.mIsDefault)
						mImgLoaded.set(position, true);
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnFail(String reason) {
			}
		};

		public MyPageAdapter(List<PictureData> urls, Context context) { 
			mUrls = urls;
			mContext = context;
			// The loader is a shared singleton; it is configured here only if nothing has
			// initialised it yet.
			imageLoader = ImageLoader.getInstance();
			int size = mUrls.size();
			for (int i = 0; i < size; i++) {
				mImgLoaded.add(false);
			}
			
			if (!imageLoader.isInited()) {
				// The disk cache lives in the app cache directory and drops files older than 600 *
				// 1024 = 614400 seconds; disk caching is on by default so setupXImageView can find
				// downloads there.
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						mContext)
						.diskCache(
								new LimitedAgeDiskCache(mContext.getCacheDir(),
										600 * 1024))
						.defaultDisplayImageOptions(
								new DisplayImageOptions.Builder()
										.cacheOnDisk(true).build()).build();
				imageLoader.init(config);
			}
			}
 
		@Override
		public int getCount() { 
			return mUrls.size(); 
		} 
		 
		@Override 
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own root view, which instantiateItem returns.
			return arg0 == arg1; 
		} 
 
		 
		@Override
		public Object instantiateItem(ViewGroup container, int position) { 
			View view = android.view.View.inflate(mContext,R.layout.layout_page, null);
			// The spinner stays visible until onSetImageFinished, or a failed download, hides it.
			view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			XImageView xImageView = (XImageView) view
					.findViewById(R.id.xImageView);
			// The position tag is read back by the progress listener and by the long-press
			// handler.
			xImageView.setTag(position);

			setupXImageView(mContext, xImageView,
					view.findViewById(R.id.loading), position);
			xImageView.OnProgress(this.mOnProgressListener);

			container.addView(view);
			return view; 
		}
 
		@Override 
		public void destroyItem(ViewGroup container, int position, Object object) { 
			// Views are not reused; a page that comes back into range is inflated again.
			container.removeView((View)object); 
		} 
		
		private void setupXImageView(Context context, XImageView imageView,
				final View progressBar, final int pos) {
			// Any path not starting with http is taken as a local file and handed straight to the
			// view.
			if (!mUrls.get(pos).getBigpath().startsWith("http")) {
				imageView.setImage(mUrls.get(pos).getBigpath());
			} else {
				File cacheFile;
				cacheFile = imageLoader.getDiskCache().get(mUrls.get(pos).getBigpath());

				// A picture already in the disk cache is shown from disk without a network
				// request.
				if (cacheFile != null && cacheFile.exists()) {
					imageView.setImage(cacheFile, Bitmap.Config.ARGB_8888);
				} else {
					ImageLoader.getInstance().loadImage(mUrls.get(pos).getBigpath(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Prefers the cached file once the loader has written it, and falls
                            // back to the decoded bitmap otherwise.
                            File cf = imageLoader.getDiskCache().get(mUrls.get(pos).getBigpath());
                            if(cf != null && cf.exists()){
                                imageView.setImage(cf);
                            }else{
                                imageView.setImage(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // No image is set on failure or cancellation, so the spinner is hidden
                            // here directly.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
				}
			}//if

			imageView.setActionListener(new XImageView.OnActionListener() {

				@Override
				public void onSingleTapped(XImageView view, MotionEvent e,
						boolean isOnDrawable) {
					finish();
				}

				@Override
				public boolean onDoubleTapped(XImageView view, MotionEvent e) {
					return false;
				}

				@Override
				public void onLongPressed(XImageView view, MotionEvent e) {
					// The tag gives the page position, so the path comes from the same list entry
					// the page shows.
					int index = (Integer) view.getTag();
					saveToAlbumDialog(imageLoader,mUrls.get(index).getBigpath());
				}

				@Override
				public void onSetImageFinished(XImageView view, boolean success,
						Rect imageRect) {
					progressBar.setVisibility(View.GONE);
				}
			});

		}
 
	} 

	
	//进行保存到相册或者识别二维码的弹窗选择
	public void saveToAlbumDialog(ImageLoader imageLoader,String path)  {  
		// Decodes the image file, tries a QR decode, then shows the option dialog, which has two
		// entries only when decoding succeeded.
		Hashtable<DecodeHintType, String> hints=null;
		QRCodeReader reader =null;
		BinaryBitmap binaryBitmap =null;
		
		// A remote picture is read from the loader's disk cache entry for its URL.
		if(path.substring(0, 4).equalsIgnoreCase("http")){
			path = imageLoader.getDiskCache().get(path).getAbsolutePath();
		}
		
		final  Bitmap bmp = BitmapFactory.decodeFile(path);
		// A file that cannot be decoded shows no dialog at all.
		if (bmp == null) {
			return;
		}
		// QR decoding is prepared only for bitmaps shorter than twice the screen height, e.g.
		// under 3840 px on a 1920 px screen; for taller ones reader stays null, the decode below
		// throws and the catch offers saving only.
		if (bmp.getHeight()<getWindowManager().getDefaultDisplay().getHeight()*2 ){
			RGBLuminanceSource rawSource= new RGBLuminanceSource(bmp);
			binaryBitmap= new BinaryBitmap(new HybridBinarizer(rawSource));
			hints = new Hashtable<DecodeHintType, String>();
			//指定编码字符集utf-8
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
			reader =  new QRCodeReader();
		} 
		
		final MyDialog.Builder dlg =new MyDialog.Builder(this);
		ListView lv = new ListView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lv.setLayoutParams(params);
		
		Result result1 = null;

		try {
			// Any exception, including ZXing's NotFoundException when no code is present, leads to
			// the single-option dialog with a null result.
			result1 = reader.decode(binaryBitmap, hints);
			String [] save_to_phone_text = new String[2];
			save_to_phone_text[0] = QYXApplication.getAppContext().getResources().getString(R.string.save_to_phone);
			save_to_phone_text[1] = QYXApplication.getAppContext().getResources().getString(R.string.recognize_code);
			switchBitmap(result1, save_to_phone_text, dlg, lv, bmp);
		} catch (Exception e) {
			 String [] save_to_phone_text = new String[1];
			save_to_phone_text[0] = QYXApplication.getAppContext().getResources().getString(R.string.save_to_phone); 
			switchBitmap(null, save_to_phone_text, dlg, lv, bmp);
		}
	}

	//selected bitmap
	private void switchBitmap(final Result result,final String[] save_to_phone_text,final MyDialog.Builder dlg,final ListView lv,final Bitmap bmp){
		// Position 0 saves the bitmap and position 1 passes the decoded text to handleDecode; both
		// then recycle the bitmap, and any choice closes the dialog.
		lv.setTag(save_to_phone_text);
		
		lv.setAdapter(new ArrayAdapter<String>(QYXApplication.getAppContext(), R.layout.custom_contenxt_menu_item, save_to_phone_text));
		dlg.setListView(lv);
		dlg.setMessage("");
		// The dialog is shown before the click listener is attached; the listener still applies
		// because it is read at click time.
		dlg.create().show();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:  //save to phone
					if(bmp != null){
						if(fileUtils.saveImageToGallery(bmp)){
							QYXApplication.showToast(getResources().getString(R.string.save_success));
						}else{
							QYXApplication.showToast(getResources().getString(R.string.save_failed));
						}
						// The bitmap was decoded only for this dialog, so it is freed once it has
						// been saved.
						if(!bmp.isRecycled()){
							bmp.recycle();
						}
					}
					break;
				case 1: 
					// Position 1 exists only in the two-entry list, which is built only after a
					// successful decode, so result is set here.
					handleDecode(result.toString());
					if(!bmp.isRecycled()){
						bmp.recycle();
					}
					break;
					
				default:
					break;
				}
				// Dismissed through the builder's dialog, the one shown by create().show() above.
				dlg.getDialog().dismiss();
				

			}
		});
	}



	private InactivityTimer inactivityTimer;
	/**
	 * Routes decoded QR text by its prefix; without network only a toast is shown and the text is
	 * dropped.
	 */
	protected void handleDecode(String result) 
	{
		
		if (!QYXApplication.is_have_network) {
			Toast.makeText(getApplicationContext(), "请打开网络连接！",
					Toast.LENGTH_SHORT).show();
		} else {
			// Marks user activity on the timer before the result is handled.
			inactivityTimer.onActivity();
			if (!TextUtils.isEmpty(result)) {

				// 需要处理的数据，进行分析，并待处理
				// 返回结果格式： Cust://{"custid":"12345678"}
				if (result.startsWith("Cust://")) {
					try {
						String body = result.substring(
								("Cust://").length(), result.length());

						JSONObject json = new JSONObject(body);
						String custId = "";
						if (json.has("custid")) {
							custId = json.optString("custid");
						}

						// A missing or empty custid does nothing and keeps the viewer open.
						if (!TextUtils.isEmpty(custId)) {
							Intent intent = new Intent();
							intent.setClass(ShowPictureActivityN.this, UserDetailActivity.class);
							intent.putExtra("cust_id", custId);
							startActivity(intent);
							this.finish();
						}

					} catch (JSONException e) {
						// Malformed JSON after a known prefix is handled like any other text.
						analysisException(result);
						e.printStackTrace();
					}
				} else if (result.startsWith("Chat://")) { // 识别群二维码
					try {
						String body = result.substring(("Chat://").length(),
								result.length());

						JSONObject json = new JSONObject(body);

						String chatid = "";
						String chatName = "";
						// custnum stays 0 when the JSON has no such key.
						int custNum = 0;

						if (json.has("chatid")) {
							chatid = json.optString("chatid");
						}
						if (json.has("chatname")) {
							chatName = json.optString("chatname");
						}
						if (json.has("custnum")) {
							custNum = json.optInt("custnum");
						}
						if (!TextUtils.isEmpty(chatid)) {
							checkExitInGroup(chatid, chatName, custNum);
						}
					} catch (JSONException e) {
						analysisException(result);
						e.printStackTrace();
					}
				} else {
					analysisException(result);
				}
			} // if
		}
	}
	/**
	 * Text that fits ISO-8859-1 has its bytes reinterpreted as GBK; URLs then open through an
	 * ACTION_VIEW intent and anything else goes to OtherContentActivity.
	 */
	private void analysisException(String result) {
		String start_str = result;
		try {
			// If the charset check or conversion throws, start_str keeps the original text.
			boolean iSO = Charset.forName("ISO-8859-1").newEncoder().canEncode(start_str);
			if (iSO) {
				start_str = new String(start_str.getBytes("ISO-8859-1"), "GBK");

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		final String temp_str = start_str.toLowerCase();
		// The URL check runs on the lower-cased, converted text, but the VIEW intent gets the
		// original result string.
		if(Utils.getUrl(temp_str)){
			Intent intent= new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(result.toString());
			intent.setData(content_url);
			startActivity(intent);
		}else{
			Intent intent=new Intent();
			intent.putExtra("content", start_str);
			intent.setClass(this, OtherContentActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Result 0 opens NotJoinGroupActivity with the member count sent as an int under cust_name;
	 * 1412 opens the group chat with chatType 2; any other code only toasts des when it is
	 * non-empty.
	 */
	private void checkExitInGroup(final String chatId, final String userName, final int custNum) {

		GroupMangerHandler mHandler = new GroupMangerHandler();
		mHandler.checkExitInGroup(chatId, new GroupMangerHandler.IAutoJoinListener() {
					@Override
					public void onAutoJoinResult(int result, String des) {
						if (result == 0) {
							Intent intent = new Intent(ShowPictureActivityN.this, NotJoinGroupActivity.class);
							intent.putExtra("chat_id", chatId);
							intent.putExtra("chat_name", userName);
							intent.putExtra("cust_name", custNum);
							startActivity(intent);
							finish();
						} else if (result == 1412) { // 进入群
							Intent intent = new Intent(ShowPictureActivityN.this, MessageListActivity.class);
							// CLEAR_TOP returns to an existing MessageListActivity in the task,
							// closing the activities above it, instead of stacking a new one.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bu = new Bundle();
							bu.putString("chat_id", chatId);
							bu.putString("chatType", "2");
							bu.putString("stranger_name", userName);
							intent.putExtras(bu);
							startActivity(intent);
							finish();

						} else {
							if(!TextUtils.isEmpty(des)){
								QYXApplication.showToast(des);
							}
						}

					}

				});
	}

}
