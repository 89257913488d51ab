/*
 * Lets the user find people to add: typing a phone number and tapping the search icon runs an
 * asynchronous lookup, while the other rows open the local address book, the first joined
 * company's departments, a QR scanner or a share sheet. A search shows the loading view, and the
 * HTTP callbacks hand view changes back through myHandler by message code: 0 hides loading and 1
 * shows the empty-result panel. The activity registers itself with the application on create and
 * unregisters on destroy, so these two calls must stay paired.
 */
package com.evratra.xunmaiim.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.company.CompanyEntity;
import com.evratra.xunmaiim.activity.company.CompanyHandle;
import com.evratra.xunmaiim.activity.company.DepartmentsListActivity;
import com.evratra.xunmaiim.invokeitems.contacts.SearchFriendsByPhoneNumInvokeItem;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 *         搜索好友界面
 * 
 */
public class SearchFriendsActivity extends Activity {
	
	static String[] permissions={"android.permission.CAMERA"};
	private EditText search_phone_edit;// 搜索好友的电话
	private View loading;
	private ImageView img_search;
	private LinearLayout no_data;
	/**
	 * One handle per activity, used only by the company-contacts row to fetch the joined company
	 * list.
	 */
	private CompanyHandle mCompanyHandle = new CompanyHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_search_friends_layout);

		initView();
		initLinsenter();
		// Runs after initView because search_phone_edit is only bound there.
		Utils.showSoftKeyboard(search_phone_edit);
	}

	/**
	 * 手机号查看好友
	 */
	private Handler myHandler = new Handler() {
		// Codes other than 0 and 1 are ignored. The handler is built with the activity on the main
		// thread, so messages sent from the HTTP callbacks change views on that thread.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			} else if (msg.what == 1) {
				if (no_data != null) {
					no_data.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.title_textview))
				.setText(getResources().getString(R.string.add_friends));
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources()
				.getString(R.string.search));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		search_phone_edit = (EditText) findViewById(R.id.search_phone_edit);
		loading = findViewById(R.id.loading);
		no_data = (LinearLayout) findViewById(R.id.no_data);
		img_search = (ImageView) findViewById(R.id.img_search);
		// 屏蔽掉searchfriendsactivity中的搜索按钮
		findViewById(R.id.title_right_layout).setVisibility(View.GONE);
	}

	/**
	 * 设置监听器
	 */
	private void initLinsenter() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.hideSoftKeyboard(search_phone_edit);
						// Finishing waits 200 ms, so the keyboard-hide request runs before the
						// window goes away.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						}, 200);
					}
				});

		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phonenum = search_phone_edit.getText().toString();
				// Only the empty string is rejected; any other text is sent untrimmed, so ' 138'
				// searches with its leading space.
				if (!TextUtils.isEmpty(phonenum)) {
					Utils.hideSoftKeyboard(search_phone_edit);
					searchFriendsByPhoneNum(phonenum);
				} else {
					QYXApplication.showToast(getResources().getString(
							R.string.input_phone_number));// 请输入电话号码
				}
			}
		});

		// 本地通讯录
		findViewById(R.id.relative_local_data).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.hideSoftKeyboard(search_phone_edit);
						startActivity(new Intent(SearchFriendsActivity.this,
								LocalBookActivity.class));
					}
				});

		// 企业通讯录
		findViewById(R.id.relative_company_friends).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the first company in the result is opened, with its entid and
						// entname as extras; a null first entry opens nothing and shows no toast.
						mCompanyHandle.getMyCompanyList(1, 0, new CompanyHandle.IGetMyCompanyListener() {
							@Override
							public void onGetCompanyResult(int errorCode, String errorMessage, ArrayList<CompanyEntity> companyList) {
								//若加入企业列表数据不为空，则进入，否则弹出提示没有加入企业
								if (companyList != null && companyList.size() > 0) {
									CompanyEntity mCompanyEntity = companyList.get(0);
									Intent intent = new Intent();
									if (null != mCompanyEntity) {
										intent.setClass(SearchFriendsActivity.this, DepartmentsListActivity.class);
										intent.putExtra("entid", mCompanyEntity.entid);
										intent.putExtra("superior_department", mCompanyEntity.entname);
										startActivity(intent);
									}
								} else {
									Toast.makeText(SearchFriendsActivity.this, "没有加入企业", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
		// 扫一扫
		findViewById(R.id.relative_saoyisao).setOnClickListener(  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnCaptureActivity();
			}
		});
				// 微信通讯录
		findViewById(R.id.relative_weixin_data).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//微信分享
						showShare();
					}
				});
	}
	private void turnCaptureActivity(){
		Intent intent = new Intent(SearchFriendsActivity.this,CaptureActivity.class);
		startActivity(intent);
	}

	// 微信分享
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(false);
		// title标题
		oks.setTitle("迅脉，重新定义工作");
		// text是分享文本
		oks.setText("欢迎体验迅脉！在工作和生活模式之间自由切换。");
		// The bundled logo is written to storage first because the share call takes a file path,
		// not a bitmap. If writing fails, the error is only printed and the share still opens with
		// that path.
		Bitmap mBitmap = BitmapFactory.decodeResource(SearchFriendsActivity.this
				.getResources(), R.drawable.wx_share_logo);
		try {
			saveMyBitmap("wx_share_logo", mBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// imagePath是图片的本地路径
		oks.setImagePath("/mnt/sdcard/wx_share_logo.png"); // 确保SDcard下面存在此张图片
		// 分享链接
		oks.setUrl("http://share.example:9090/app");
		// 启动分享GUI
		oks.show(SearchFriendsActivity.this);
	}

	/**
	 * Writes the bitmap as a PNG named bitName plus '.png' under a fixed storage root, so
	 * 'wx_share_logo' yields the same file that showShare passes to setImagePath. An existing file
	 * is overwritten. Only a failure to open the stream is rethrown; flush and close errors are
	 * printed and swallowed. The quality value 100 has no effect, because PNG is lossless.
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap)
			throws IOException {
		File f = new File("/mnt/sdcard/" + bitName + ".png");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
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

	/**
	 * 根据号码搜索用户
	 * 
	 * @param phonenum
	 */
	private void searchFriendsByPhoneNum(String phonenum) {
		// 判断是否有网络
		if (!QYXApplication.is_have_network) {
			// With no network, no request is queued and the loading view is never shown.
			QYXApplication.showToast(R.string.no_network);
		} else {
			// Shows loading and clears any earlier no-data state before the request. On success or
			// failure, loading is hidden again through myHandler message 0.
			loading.setVisibility(View.VISIBLE);
			no_data.setVisibility(View.GONE);
			SearchFriendsByPhoneNumInvokeItem item = new SearchFriendsByPhoneNumInvokeItem(
					phonenum, 1);
			HttpRequestAsyncTaskQueue.getInstance().AddTask(
					new HttpTextAsyncTask(item).SetRequestType(4),
					new OnHttpRequestTextListener() {

						@Override
						public void OnFail(boolean isHitCache, String errMsg) {
							// A failure hides loading but leaves no_data hidden, so only the toast
							// tells the user.
							myHandler.sendEmptyMessage(0);
							QYXApplication.showToast(R.string.network_err);
						}

						@Override
						public void OnProgress(long totalSize, long downloaded) {
						}

						@Override
						public void OnSuccess(HttpInvokeItem item,
								boolean isHitCache, String rsp_text) {
							myHandler.sendEmptyMessage(0);
							SearchFriendsByPhoneNumInvokeItem.SearchFriendsByPhoneNumInvokeItemResult out = ((SearchFriendsByPhoneNumInvokeItem) item)
									.getOutput();
							// A null output is treated like status 0 and ends in the no-data
							// panel; any other status shows the server's msg text.
							if (out == null || out.status == 0) {// 成功
								if (out == null || out.users == null
										|| out.users.size() < 1) {// 没有数据的情况
									myHandler.sendEmptyMessage(1);
								} else {
									Intent intent = new Intent(
											SearchFriendsActivity.this,
											FriendsListActivity.class);
									// The found users travel as the 'result' extra, and this
									// screen then finishes, so back skips over it.
									intent.putExtra("result", out.users);
									startActivity(intent);
									finish();
									Utils.hideSoftKeyboard(search_phone_edit);
								}
							} else {
								QYXApplication.showToast(out.msg);
							}
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
