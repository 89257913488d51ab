/*
 * Shows a swipeable full-screen gallery of chat pictures, opening on the one whose message number
 * was passed in, and lets the user save a picture or act on a QR code found in it. initView reads
 * the picture list from the intent extras and hands it to TouchImageAdapter, which creates one
 * XImageView page per picture and loads its large image. The adapter's load callback and the
 * page-change listener share INDEX and the per-page loaded flags to decide when to hide the
 * loading overlay. A long press leads to saveToAlbumDialog, and a recognized QR text then flows
 * through handleDecode to a user, group, link or plain-content screen.
 */
package com.evratra.xunmaiim.views;

import android.app.Activity;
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

import com.alvotor.ui.TouchViewPager;
import com.alvotor.ui.imgutils.XImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavivia.android.http.cache.HttpStreamCache;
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

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureShowActivity extends Activity {
    private TouchViewPager mViewPager;
    
    /**
     * Helper whose saveImageToGallery writes the bitmap chosen in the save dialog.
     */
    private FileUtils fileUtils = new FileUtils("QuaviVia.apk");
    
    /**
     * Replaced in initView by the list from the "msgStrs" extra; its order defines the page
     * positions.
     */
    private List<PictureData> msgnoList = new ArrayList<PictureData>();
    
    /**
     * Loading overlay, visible while the current page's image has not finished loading.
     */
    private View mTransLoading;
    
    /**
     * Position of the page on screen; written by initView and the page listener, and compared
     * against page tags by the adapter.
     */
    private int INDEX = 0;
    
    /**
     * Read from the "isClearCache" extra in initView, so the initial true is overwritten; a
     * missing extra reads as false.
     */
    private boolean isClearCache = true;
    
    /**
     * Notified from handleDecode each time a scanned result is handled with network available.
     */
    private InactivityTimer inactivityTimer;
    
    int screenWidth;
    int screenHeight;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chating_show);
        QYXApplication.getInstance().addActivity(this);
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		inactivityTimer = new InactivityTimer(this);
		initView();
    }
    
    /**
     * 初始化数据
     */
    public void initView(){
        mViewPager = (TouchViewPager)findViewById(R.id.viewPager);
        this.mTransLoading = this.findViewById(R.id.loading);
        // Expects the launching intent to carry extras with the picture list and the selected
        // message number.
        Bundle bundle = getIntent().getExtras();
        isClearCache = bundle.getBoolean("isClearCache");
        String only_msg_no = bundle.getString("only_msg_no");
        // Stays 0 when no message number matches, so the pager then opens on the first picture.
        // Example: with three pictures and only_msg_no equal to the third one's number, position
        // and INDEX both become 2.
        int position = 0;
        
        msgnoList = (List<PictureData>) bundle.getSerializable("msgStrs");
        int length = msgnoList.size();
        for(int i=0; i < length; i++){
            if(msgnoList.get(i).getMsg_no().equals(only_msg_no)){
                position = i;
                INDEX = i;
                break;
            }
        }
        TouchImageAdapter pagerAdapter = new TouchImageAdapter(msgnoList);
        // Keeps up to two pages on each side of the current one alive, so neighbours start loading
        // their images before the user swipes to them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(position);
        // The dot indicator, and with it the page listener that updates INDEX, is set up only when
        // there is more than one picture.
        if(msgnoList.size() > 1){
	        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            circlePageIndicator.setViewPager(mViewPager);
            circlePageIndicator.setRadius(this.getResources().getDimension(R.dimen.circle_page_radius_small_width));
            circlePageIndicator.setStrokeWidth(0.0f);
            circlePageIndicator.setStrokeColor(getResources().getColor(R.color.CLR252525));
            circlePageIndicator.setFillColor(getResources().getColor(R.color.CLR818181));
            circlePageIndicator.setPageColor(getResources().getColor(R.color.CLR252525));
            
            // Records the selected page in INDEX and hides the overlay at once if that page's
            // image already loaded; otherwise the adapter's OnSuccess hides it later.
            circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					INDEX = position;
					if (((TouchImageAdapter) mViewPager.getAdapter()).mImgLoaded.get(position)) {
						mTransLoading.setVisibility(View.GONE);
					}
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
        }
    }
    
    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        // Image views are recycled only when the caller asked for it through the extra.
        if(isClearCache){
            Recycle(mViewPager);
        }
        super.onDestroy();
    }
    
    /**
     * Pager adapter with one page per PictureData; mImgLoaded holds one flag per position, set
     * once that page's image reports a successful load.
     */
    class TouchImageAdapter extends PagerAdapter {
        private List<PictureData> mResources;
        
        private List<Boolean> mImgLoaded = new ArrayList<Boolean>();
        private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int index = (Integer)v.getTag();
				saveToAlbumDialog(TouchImageAdapter.this.mResources.get(index).getBigpath());
				return false;
			}
		};
		
		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    finish();
			}
		};
		/**
		 * Load callback registered on every page's image view; only OnSuccess acts, progress and
		 * failure are ignored.
		 */
		private OnProgressListener mOnProgressListener = new OnProgressListener() {
			@Override
			public void OnSuccess(View v) {
				// The position comes from the tag set in instantiateItem, so a view without a tag
				// cannot be matched to a page and is skipped.
				if (v == null || v.getTag() == null) {
					return;
				}
				int position = (Integer) v.getTag();
				if (v instanceof XImageView) {
					XImageView iv = (XImageView) v;
					iv.setVisibility(View.VISIBLE);
					// A page counts as loaded only when the view's mIsDefault flag is false; the
					// overlay is hidden only if that page is the current one, so a neighbour
					// finishing first leaves it visible.
					if (!iv.mIsDefault) {
						TouchImageAdapter.this.mImgLoaded.set(position, true);
						if (PictureShowActivity.this.INDEX == position) {
							PictureShowActivity.this.mTransLoading.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnFail(String reason) {

			}
		};
        /**
         * Adds one false flag per picture so flag indexes line up with page positions; three
         * pictures give [false, false, false].
         */
        public TouchImageAdapter(List<PictureData> resources) {
            this.mResources = resources;
            int size = mResources.size();
            for (int i = 0; i < size; ++i) {
                mImgLoaded.add(false);
            }
        }
        @Override
        public int getCount() {
            return mResources.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each call inflates a fresh page; its image stays hidden until OnSuccess makes it
            // visible.
            View view = View.inflate(PictureShowActivity.this, R.layout.layout_page, null);
            XImageView iv = (XImageView) view.findViewById(R.id.xImageView);
            iv.setVisibility(View.GONE);
			// The tag carries the position so the listeners can look up the picture and its loaded
			// flag.
			iv.setTag(position);
			// Shows the overlay only for the current page whose image has not loaded; returning to
			// an already loaded page skips it.
			if (PictureShowActivity.this.INDEX == position && !this.mImgLoaded.get(position)) {
				PictureShowActivity.this.mTransLoading.setVisibility(View.VISIBLE);
			}
			iv.OnProgress(this.mOnProgressListener);
			iv.setActionListener(new XImageView.OnActionListener() {
                @Override
                public void onSetImageFinished(XImageView view, boolean success,
                        Rect image) {
                }
                @Override
                public boolean onDoubleTapped(XImageView view,
                        MotionEvent event) {
                    return false;
                }
                @Override
                public void onLongPressed(XImageView view, MotionEvent event) {
                    // A long press opens the save/scan dialog for this page's large image path.
                    int index = (Integer)view.getTag();
                    saveToAlbumDialog(TouchImageAdapter.this.mResources.get(index).getBigpath());
                }
                @Override
                public void onSingleTapped(XImageView view, MotionEvent event,
                        boolean onImage) {
                    // A single tap closes the viewer.
                    finish();
                }
            });
			iv.SetUrl(mResources.get(position).getBigpath(), false);
			container.addView(view);
			return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object instanceof XImageView){
                XImageView iv=(XImageView)object;
	            if(iv!=null){
	            	iv.Recycle();
	        	}
            }
            // The page view is removed from the pager whatever its type.
            container.removeView((View) object);
        }
    }
    
    /**
     * Walks only the direct children of the given layout and recycles those that are XImageView;
     * deeper descendants are not visited.
     */
    private void Recycle(ViewGroup layout) {
        if(layout instanceof ViewGroup){
            int count = layout.getChildCount();
            for(int i = 0; i < count; i++){
                if(layout.getChildAt(i) instanceof XImageView){
                    XImageView iv = (XImageView) layout.getChildAt(i);
                    iv.Recycle();
                    
                }
            }
        }
    }
    
    /**
     * Resolves the picture to a local file, decodes it and tries to read a QR code from it; the
     * outcome decides whether the dialog offers one entry (save) or two (save and recognize).
     */
    public void saveToAlbumDialog(String bigUrl) {
    	String bigpath = bigUrl;

    	// Only the first four characters are compared, case-insensitively, so both http and https
    	// addresses are mapped to the file path HttpStreamCache gives for them; any other value is
    	// used as a file path as it stands.
    	if(bigUrl.substring(0, 4).equalsIgnoreCase("http")){
    		bigpath=HttpStreamCache.getInstance().GetFilePath(bigUrl);
    	}else{
    		bigpath=bigUrl;
    	}
    	final Bitmap bitmap = BitmapFactory.decodeFile(bigpath);
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		// Asks the QR reader to decode the code's text as UTF-8.
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		QRCodeReader reader = new QRCodeReader();

    	final MyDialog.Builder dlg = new MyDialog.Builder(this);
    	final ListView menus = new ListView(this);
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	menus.setLayoutParams(layoutParams);
    	// Any exception from building the source or decoding, including no QR code being found,
    	// falls through to the catch block's save-only menu.
    	try {
			RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
			BinaryBitmap binaryBitmap = new BinaryBitmap(
					new HybridBinarizer(source));
    		final Result result = reader.decode(binaryBitmap, hints);
    		// Entry order matters: onItemClick treats position 0 as save and position 1 as
    		// recognize.
    		String[] array = {QYXApplication.getAppContext().getResources().getString(R.string.save_to_phone),
    						QYXApplication.getAppContext().getResources().getString(R.string.recognize_code)};
    		menus.setTag(array);
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(QYXApplication.getAppContext(),
                    R.layout.custom_contenxt_menu_item, array);
      		menus.setAdapter(adapter);
            dlg.setListView(menus);
            dlg.setMessage("");
        	dlg.create().show();
        	menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
    				switch (position) {
    				case 0:
    					
    					// The bitmap is null when the file could not be decoded; choosing save
    					// then only dismisses the dialog.
    					if (bitmap != null) {
							// 保存图片
							if (fileUtils.saveImageToGallery(bitmap)) {
								QYXApplication.showToast(PictureShowActivity.this.getResources().getString(R.string.save_success));
							} else {
								QYXApplication.showToast(PictureShowActivity.this.getResources().getString(R.string.save_failed));
							}
							// Frees the bitmap's pixels after saving; the dialog is dismissed
							// right after, so this menu does not use the bitmap again.
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
    					
    					break;
    				case 1:
    					// Passes the QR text on; handleDecode routes it by its prefix.
    					handleDecode(result.toString());
    					break;
    				}
    				// The dialog closes after either choice.
    				dlg.getDialog().dismiss();
    			}
    		});
		} catch (Exception e) {
			
			// Fallback menu with only the save entry, used whenever QR decoding threw.
			String[] array = {QYXApplication.getAppContext().getResources().getString(R.string.save_to_phone)};

    		menus.setLayoutParams(layoutParams);
    		menus.setTag(array);
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(QYXApplication.getAppContext(),
                    R.layout.custom_contenxt_menu_item, array);
      		menus.setAdapter(adapter);
            dlg.setListView(menus);
            dlg.setMessage("");
        	dlg.create().show();
        	menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
    				switch (position) {
    				case 0:
    					
    					if (bitmap != null) {
							// 保存图片
							if (fileUtils.saveImageToGallery(bitmap)) {
								QYXApplication.showToast(PictureShowActivity.this.getResources().getString(R.string.save_success));
							} else {
								QYXApplication.showToast(PictureShowActivity.this.getResources().getString(R.string.save_failed));
							}
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
    					
    					break;
    				}
    				dlg.getDialog().dismiss();
    			}
    		});
		}
    }
    /**
     * Handler scan result
     * 
     * @param result
     */
    protected void handleDecode(String result) {
        // Without network only a short toast asking to enable the network is shown (duration 0 is
        // Toast.LENGTH_SHORT) and the result is dropped.
        if (!QYXApplication.is_have_network) {
            Toast.makeText(getApplicationContext(),
                    "请打开网络连接！", 0)
                    .show(); // 请打开网络连接！
        }else{
            inactivityTimer.onActivity();
            // Empty or null results are ignored.
            if(!TextUtils.isEmpty(result)){
                if(result.startsWith("Cust://")){
                    try {
                        String body = result.substring(7, result.length());
                        JSONObject json = new JSONObject(body);
                        String custId = "";
                        if(json.has("custid")){
                            custId = json.optString("custid");
                        }
                        // A missing or empty custid opens nothing and leaves the viewer open.
                        if(!TextUtils.isEmpty(custId) ){
                            Intent intent = new Intent();
                            intent.setClass(this, UserDetailActivity.class);
                            intent.putExtra("cust_id", custId);
                            this.startActivity(intent);  
                            finish();
                        }
                    }catch (JSONException e) {
                        // Text that starts with the prefix but is not valid JSON is handled like
                        // any other content.
                        analysisException(result);
                        e.printStackTrace();
                    }
                }else if(result.startsWith("Chat://")){
                    try {
                        String body = result.substring(7, result.length());
                        JSONObject json = new JSONObject(body);
                        String chatid = "", chatName = "";
                        // custnum defaults to 0 when absent; only a non-empty chatid leads to the
                        // membership check.
                        int custNum = 0;
                        if(json.has("chatid")){
                            chatid = json.optString("chatid");
                        }
                        if(json.has("chatname")){
                            chatName = json.optString("chatname");
                        }
                        if(json.has("custnum")){
                            custNum = json.optInt("custnum");
                        }
                        if(!TextUtils.isEmpty(chatid) ){
                            checkExitInGroup(chatid, chatName, custNum);
                        }
                    }catch (JSONException e) {
                        analysisException(result);
                        e.printStackTrace();
                    }
                }else{
                    analysisException(result);
                }
            }
        }
    }  
    
    /**
     * Re-reads text the QR reader may have decoded with another charset, then opens it either as a
     * link or on the plain-content screen.
     */
    private void analysisException(String result){
        String start_str = result;
        try {
            // When every character fits ISO-8859-1, its bytes are re-read as GBK; ASCII text such
            // as "abc" comes out unchanged. Any failure keeps the text as it was.
            boolean iSO = Charset.forName("ISO-8859-1").newEncoder()
                    .canEncode(start_str);
            if (iSO) {
                start_str = new String(start_str.getBytes("ISO-8859-1"),"GBK");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String temp_str = start_str.toLowerCase();
        // Utils.getUrl tests the lowercased text; on true the original, unconverted result is
        // handed to a VIEW intent.
        if (Utils.getUrl(temp_str)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(result.toString());
            intent.setData(content_url);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("content", start_str);
            intent.setClass(this, OtherContentActivity.class);
            startActivity(intent);
        }
    }
    
    /**
     * Asks GroupMangerHandler about the scanned group and routes on the status returned to the
     * callback.
     */
    private void checkExitInGroup(final String chatId, final String userName, final int custNum){
        GroupMangerHandler mHandler = new GroupMangerHandler();
        mHandler.checkExitInGroup(chatId, new GroupMangerHandler.IAutoJoinListener() {
            @Override
            public void onAutoJoinResult(int status, String msg) {
                // Status 0 opens NotJoinGroupActivity and closes the viewer; the member count
                // travels under the "cust_name" key.
                if (status == 0) {
                    Intent intent = new Intent(PictureShowActivity.this, NotJoinGroupActivity.class);
                    intent.putExtra("chat_id", chatId);
                    intent.putExtra("chat_name", userName);
                    intent.putExtra("cust_name", custNum);
                    startActivity(intent);
                    finish();
                }else if(status == 1412){
                    Intent intent = new Intent(PictureShowActivity.this,MessageListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    
                    Bundle bu = new Bundle();
                    bu.putString("chat_id", chatId);
                    bu.putString("chatType", "2");
                    bu.putString("stranger_name", userName);
                    intent.putExtras(bu);
                    startActivity(intent);
                    finish();
                }else if(!TextUtils.isEmpty(msg)){
                    QYXApplication.showToast(msg);
                }
            }
        });
    }
}
