/*
 * Shows the signed-in user's own profile and lets the user edit it. onCreate binds the views,
 * wires the click handlers and calls getPersonInfo, which fetches the profile from the server and
 * fills every field. Each editable row opens an editor screen with a distinct request code, and
 * onActivityResult either writes the returned text straight into its view or, for area, awards,
 * birthday and honors, sends it to the server and reloads the whole profile. Avatar changes go
 * from take-photo or pick-image, through a crop screen, to a downscale, JPEG compression and
 * upload. Every network call shows the loading view, and myHandler hides it again.
 */
package com.evratra.xunmaiim.activity.personl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.area.AreaActivity;
import com.evratra.xunmaiim.activity.photo.TakePhotoActivity;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.callback.IDateDailogListener;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.callback.OnCommonCallBack;
import com.evratra.xunmaiim.callback.OnUploadFile2Listener;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.ImageSize;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.UploadFile;
import com.evratra.xunmaiim.invokeitems.person.GetPersonInfoInvokeItem;
import com.evratra.xunmaiim.invokeitems.person.UpdateInfoInvokItem;
import com.evratra.xunmaiim.invokeitems.person.UpdateNewInfoInvokItem;
import com.evratra.xunmaiim.utilities.QyxDateUtils;
import com.pelvalor.android.weight.view.MyListView;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.evratra.xunmaiim.widget.BottomDialog;
import com.evratra.xunmaiim.widget.MyDateDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情
 */
public class MeDetailActivity extends Activity {
	/**
	 * Loading overlay; it is shown when a request starts and hidden only through myHandler message
	 * 0.
	 */
	private View loading;
	
	/** 头像 */
	private RoundedImageView me_detail_my_avatar;
	/** 昵称 */
	private TextView me_detail_my_name;
	/** 性别 */
	private TextView me_detail_my_sex;
	
	/** 邮箱 */
	private TextView me_detail_my_email;
	/** 微信 */
	private TextView me_detail_wechat;
	/** APP号 */
	private TextView me_detail_my_app_num;
	/** 手机号码 */
	private TextView me_detail_my_phone;
	/** 标签*/
	private TextView me_detail_my_tag;
	/** 年龄*/
	private TextView me_detail_gae_tv;
	/** 生日*/
	private TextView me_detail_brithday_tv;
	/**
	 * Zodiac sign text, filled from the month and day of the birthday in getPersonInfo.
	 */
	private TextView me_detail_constellation_tv;
	
	/** 城市*/
	private TextView me_detail_my_area;
	/** 个性签名*/
	private TextView me_detail_my_signature;
	
	/**公司*/
	private TextView me_detail_my_company;
	/**荣誉*/
	private MyListView my_honor_list;
	
	/**
	 * Rebuilt on each successful profile load that has honor data, so it always wraps the latest
	 * userGlorious array.
	 */
	private MyHonorAdapter myHonorAdapter = null;
	
	/**头衔*/
	private TextView me_detail_my_prize;
	/**职位*/
	private TextView me_detail_my_position;
	/**部门*/
	private TextView me_detail_my_department;

	private ScrollView my_scroll;
	/**
	 * This row and its divider view_constellation are hidden together when no sign can be worked
	 * out from the birthday.
	 */
	private RelativeLayout me_detail_constellation_layout;
	private View view_constellation;
	/**
	 * Honor entries from the last profile load; the item click listener reads id, time and content
	 * from it by list position, so it must stay in step with the adapter's data.
	 */
	private JSONArray userGlorious = null;
	
	/**上下布局*/
	private RelativeLayout relative_info_upanddown;
	/** 上下三角 */
	private ImageView img_info_upanddown;
	/** 工作资料*/
	private LinearLayout linear_work_data;
	/** 是否显示工作资料*/
	private boolean is_show_work = false;
	
	/** 选择相机图片的requestCode**/
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE 		= 110;
	/** 选择图库图片的requestCode**/
	private final int CHOOSE_IMAGE_REQUEST_CODE 			= 111;
	/** 相册裁剪后图片**/
	private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE 	= 112;
	
	/** 性别*/
	private int sex_type = 0;

	/**
	 * Read from the launching intent; when true, most rows become read-only and their clicks do
	 * nothing.
	 */
	private boolean is_from_talk = false;
	/**
	 * Ten award labels, rebuilt before use; an award number from the server is used as an index
	 * into it.
	 */
	private String[] prizes = null;
	
	/**
	 * The layout must be set before initView looks up views, and initView must run before
	 * initLinsenter and getPersonInfo, because both use the fields it fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将Activity添加到集合
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_me_detail_layout);
		if (getIntent() != null) {
			is_from_talk = getIntent().getBooleanExtra("is_from_talk", false);
		}
		initView();
		initLinsenter();
		getPersonInfo();
	}

	
	/**
	 * Message 0 is the only message handled and it hides the loading overlay; the network
	 * callbacks post to it rather than touching the overlay themselves.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		}
	};
	
	
	/**
	 * Caches every view used later; each id must exist in activity_me_detail_layout or the later
	 * calls on these fields fail.
	 */
	private void initView(){
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.me_detail));
		loading = findViewById(R.id.loading);
		me_detail_my_avatar = (RoundedImageView) findViewById(R.id.me_detail_my_avatar);
		me_detail_my_name = (TextView) findViewById(R.id.me_detail_my_name);
		me_detail_my_sex = (TextView) findViewById(R.id.me_detail_my_sex);
		me_detail_my_email = (TextView) findViewById(R.id.me_detail_my_email);
		me_detail_my_app_num = (TextView) findViewById(R.id.me_detail_my_app_num);
		me_detail_gae_tv=(TextView) findViewById(R.id.me_detail_gae_tv);
		me_detail_brithday_tv=(TextView) findViewById(R.id.me_detail_brithday_tv);
		me_detail_constellation_tv=(TextView) findViewById(R.id.me_detail_constellation_tv);
		me_detail_my_area = (TextView) findViewById(R.id.me_detail_my_area);
		me_detail_my_signature = (TextView) findViewById(R.id.me_detail_my_signature);
		me_detail_my_company = (TextView) findViewById(R.id.me_detail_my_company);
		me_detail_my_prize = (TextView) findViewById(R.id.me_detail_my_prize);
		me_detail_my_position = (TextView) findViewById(R.id.me_detail_my_position);
		me_detail_my_department = (TextView) findViewById(R.id.me_detail_my_department);
		me_detail_wechat = (TextView) findViewById(R.id.me_detail_wechat);
		me_detail_my_tag = (TextView)findViewById(R.id.me_detail_my_tag);	
		me_detail_my_phone = (TextView)findViewById(R.id.me_detail_my_phone);
		my_honor_list = (MyListView)findViewById(R.id.my_honor);
		my_scroll = (ScrollView)findViewById(R.id.my_scroll);
		me_detail_constellation_layout = (RelativeLayout)findViewById(R.id.me_detail_constellation_layout);
		view_constellation = findViewById(R.id.view_constellation);
		relative_info_upanddown = (RelativeLayout)findViewById(R.id.relative_info_upanddown);
		img_info_upanddown = (ImageView)findViewById(R.id.img_info_upanddown);
		linear_work_data = (LinearLayout)findViewById(R.id.linear_work_data);
	}
	/**
	 * Scrolls to the top first, then attaches listeners to the rows that are not routed through
	 * onActionMeDetail.
	 */
	private void initLinsenter() {
		my_scroll.fullScroll(View.FOCUS_UP);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The back button returns RESULT_OK with an empty result extra, so the caller
				// always gets a result from this screen.
				Intent data = new Intent();
                data.putExtra("result", "");
                setResult(Activity.RESULT_OK, data);
                finish();
			}
		});
		findViewById(R.id.me_detail_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				updateAvatarDialog();
			}
		});
		findViewById(R.id.me_detail_my_area_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MeDetailActivity.this, AreaActivity.class);
				// Request code 4 makes onActivityResult show the chosen area and push it to the
				// server with updateInfo.
				startActivityForResult(intent, 4);
			}
		});
		findViewById(R.id.me_detail_my_qrcode_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MeDetailActivity.this, QRCodeActivity.class);
				startActivity(intent);
			}
		});
		me_detail_my_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The large avatar URL is built from the current customer id; the viewer opens
				// only when that URL is non-empty.
				if (!TextUtils.isEmpty(APIConfiguration.getAvatarUrlBig(
						QYXApplication.getCustId(), 1))) {
					String bigpath = APIConfiguration.getAvatarUrlBig(
							QYXApplication.getCustId(), 1);
					Intent show = new Intent(MeDetailActivity.this, ShowPictureActivityN.class);
					List<PictureData> msgStrs = new ArrayList<PictureData>();
					// The picture viewer takes a list, so the single avatar is wrapped as one
					// PictureData whose message number and big path are both the big avatar URL.
					PictureData pictureData = new PictureData();
					pictureData.setMsg_no(bigpath);
					pictureData.setBigpath(bigpath);
					msgStrs.add(pictureData);
					Bundle bundle = new Bundle();
					bundle.putSerializable("msgStrs", (Serializable) msgStrs);
					bundle.putString("content", bigpath);
					bundle.putString("only_msg_no", bigpath);
					show.putExtras(bundle);
					MeDetailActivity.this.startActivity(show);

				}
			}
		});

	}
	
	/**
	 * Dispatches on the clicked view's id. Each edit row starts an editor with its own request
	 * code: 1 name, 2 email, 3 sex, 5 signature, 6 age, 7 award, 8 position, 9 department, 10
	 * honor, 11 WeChat and 12 tag. All of them are skipped when is_from_talk is set, except the
	 * tag row and the work-section toggle.
	 */
	public void onActionMeDetail(View v) {
		switch (v.getId()) {
		case R.id.me_detail_my_name_layout:
			if (!is_from_talk) {
				Intent intent = new Intent(this, EditInfoActivity.class);
				intent.putExtra("oldStr", me_detail_my_name.getText().toString());
				intent.putExtra("update_type", (short) 1);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.me_detail_my_sex_layout:
			if (!is_from_talk) {
				Intent sexIntent = new Intent(this, UpdateSexActivity.class);
				sexIntent.putExtra("sex_type", sex_type);
				startActivityForResult(sexIntent, 3);
			}
			break;
		case R.id.me_detail_brithday_layout:
			if (!is_from_talk) {
				setBrithday();
			}
			break;
		case R.id.age_layout:
			if (!is_from_talk) {
				Intent ageIntent = new Intent(this, EditInfoActivity.class);
				ageIntent.putExtra("oldStr", me_detail_gae_tv.getText().toString());
				ageIntent.putExtra("update_type", (short) 6);
				startActivityForResult(ageIntent, 6);
			}
			break;
		case R.id.me_detail_tag_layout:
				// Unlike the other edit rows, the tag editor opens even when is_from_talk is set.
				Intent intent_tag = new Intent(this, PerTagActivity.class);
				intent_tag.putExtra("oldStr", me_detail_my_tag.getText().toString());
				startActivityForResult(intent_tag, 12);
			break;
		case R.id.me_detail_my_signature_layout:
			if (!is_from_talk) {
				Intent signatureIntent = new Intent(this, EditInfoActivity.class);
				signatureIntent.putExtra("update_type", (short) 5);
				signatureIntent.putExtra("oldStr", me_detail_my_signature.getText().toString());
				startActivityForResult(signatureIntent, 5);
			}
			break;
		case R.id.me_detail_my_prize_layout:
			if (!is_from_talk) {
				Intent prizeIntent = new Intent(this, AreaActivity.class);
				// The area picker is reused as a list picker: it gets the award labels plus the
				// is_prize flag, and under request code 7 its result is read as an int index.
				prizes = new String[]{"\u666e\u901a\u4f1a\u5458", "\u7eff\u5b9d", "\u7ea2\u5b9d", "\u84dd\u5b9d",
						"\u9ec4\u94bb", "\u84dd\u94bb", "\u9ed1\u94bb", "\u7687\u51a0", "\u7687\u51a0\u5927\u4f7f",
						"\u7687\u51a0\u7279\u4f7f"};
				prizeIntent.putExtra("prizes", prizes);
				prizeIntent.putExtra("is_prize", true);
				startActivityForResult(prizeIntent, 7);
			}
			break;
		case R.id.me_detail_my_position_layout:
			if (!is_from_talk) {
				Intent positionIntent = new Intent(this, EditInfoActivity.class);
				positionIntent.putExtra("update_type", (short) 8);
				positionIntent.putExtra("oldStr", me_detail_my_position.getText().toString());
				startActivityForResult(positionIntent, 8);
			}
			break;
		case R.id.me_detail_my_department_layout:
			if (!is_from_talk) {
				Intent departmentIntent = new Intent(this, EditInfoActivity.class);
				departmentIntent.putExtra("update_type", (short) 9);
				departmentIntent.putExtra("oldStr", me_detail_my_department.getText().toString());
				startActivityForResult(departmentIntent, 9);
			}
			break;
		case R.id.me_detail_my_email_layout:
			if (!is_from_talk) {
				Intent emailIntent = new Intent(this, EditInfoActivity.class);
				emailIntent.putExtra("update_type", (short) 2);
				emailIntent.putExtra("oldStr", me_detail_my_email.getText().toString());
				startActivityForResult(emailIntent, 2);
			}
			break;
		case R.id.me_detail_wechat_layout:
			if (!is_from_talk) {
				Intent wechatIntent = new Intent(this, EditInfoActivity.class);
				wechatIntent.putExtra("update_type", (short) 11);
				wechatIntent.putExtra("oldStr", me_detail_wechat.getText().toString());
				startActivityForResult(wechatIntent, 11);
			}
			break;
		// Toggles the work section and swaps the arrow icon, keeping is_show_work equal to the
		// section's visibility.
		case R.id.relative_info_upanddown:
			if (is_show_work) {
				linear_work_data.setVisibility(View.GONE);
				img_info_upanddown.setImageResource(R.drawable.icon_info_down);
				is_show_work = false;
			} else {
				linear_work_data.setVisibility(View.VISIBLE);
				img_info_upanddown.setImageResource(R.drawable.icon_info_up);
				is_show_work = true;
			}
			break;
		case R.id.me_detail_my_honor_layout:
			if (!is_from_talk) {
				Intent honorIntent = new Intent(this, EditHonorActivity.class);
				startActivityForResult(honorIntent, 10);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows the loading overlay and queues an asynchronous profile request for the current
	 * customer id. On success it fills every view from the returned user; on failure it only hides
	 * the overlay. It is also called after each successful server update and after the honor
	 * editor returns, so the screen always reflects the server.
	 */
	private void getPersonInfo(){
		loading.setVisibility(View.VISIBLE);
		GetPersonInfoInvokeItem item = new GetPersonInfoInvokeItem(QYXApplication.getCustId());
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(2), new OnHttpRequestTextListener() {
			
			// Each call creates a new listener, so this starts empty on every load and stays empty
			// when the birthday is missing.
			private String constellationString = "";
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				// The overlay is hidden before the result is checked, so it also goes away when
				// the status is not 0 and nothing is filled in.
				Message msg=myHandler.obtainMessage();
				msg.what=0;
				myHandler.sendMessage(msg);
				GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult result = ((GetPersonInfoInvokeItem)item).getOutput();
				prizes = new String[]{"\u666e\u901a\u4f1a\u5458", "\u7eff\u5b9d", "\u7ea2\u5b9d",
						"\u84dd\u5b9d", "\u9ec4\u94bb", "\u84dd\u94bb", "\u9ed1\u94bb", "\u7687\u51a0",
						"\u7687\u51a0\u5927\u4f7f", "\u7687\u51a0\u7279\u4f7f"};
				if (result!=null&&result.status==0) {
					final QYXUserEntity user = result.user;
					sex_type = user.sex;//获取性别
					me_detail_my_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(user.custid, 1));
					me_detail_my_name.setText(user.nickname);//昵称
					me_detail_my_area.setText(user.area);//城市
					// Only sex value 1 shows the man label; any other value shows the woman label.
					if (user.sex==1) {
						me_detail_my_sex.setText(getResources().getString(R.string.man));
					}else {
						me_detail_my_sex.setText(getResources().getString(R.string.woman));
					}
					me_detail_my_email.setText(user.email);//邮箱
					me_detail_my_app_num.setText(user.idenum);//ID
					me_detail_gae_tv.setText(user.age+"");//年龄
					me_detail_my_phone.setText(user.mobile + "");//手机
					// A birthday of 10 characters or fewer is shown whole; a longer one is cut to
					// its first 11 characters.
					if (user.birthday != null && !user.birthday.equals("")) {
						if (user.birthday.length() <= 10) {
							me_detail_brithday_tv.setText(user.birthday);
						} else {
							me_detail_brithday_tv.setText(user.birthday.substring(0, 11));
						}
					}
					// Assumes a yyyy-MM-dd prefix: for example "1990-05-20" gives month "05" and
					// day "20", which are parsed to 5 and 20 and passed to getConstellation.
					if (user.birthday != null && !user.birthday.isEmpty()) {
						String month = user.birthday.substring(5, 7);
						String day = user.birthday.substring(8, 10);
						constellationString  = QyxDateUtils.getConstellation(Integer.parseInt(month),
								Integer.parseInt(day));
					}
					if (constellationString.equals("")||constellationString==null) {
						me_detail_constellation_layout.setVisibility(View.GONE);
						view_constellation.setVisibility(View.GONE);
					}else{
						me_detail_constellation_layout.setVisibility(View.VISIBLE);
						view_constellation.setVisibility(View.VISIBLE);
						me_detail_constellation_tv.setText(constellationString);
					}
					me_detail_my_signature.setText(user.signature);//签名
					
					me_detail_my_tag.setText(user.tagName); 
					
					if (user.company != null) {
						findViewById(R.id.me_detail_my_company_layout).setVisibility(View.VISIBLE);
						me_detail_my_company.setText(user.company);//公司
					}else {
						findViewById(R.id.me_detail_my_company_layout).setVisibility(View.GONE);
					}
					
					//奖项
					if (user.awards == -1) {
						// An award of -1 clears the row. A value of 10 or more is clamped to the
						// last label, so 12 shows prizes[9]. Any other value is used as a direct
						// index, so 3 shows prizes[3].
						me_detail_my_prize.setText("");
					} else {
						if (user.awards >= 10) {
							me_detail_my_prize.setText(prizes[9]);
						} else {
							me_detail_my_prize.setText(prizes[user.awards]);
						}
					}
					me_detail_my_position.setText(user.position);//职位
					me_detail_my_department.setText(user.department);//部门
					me_detail_wechat.setText(user.wechat);//微信
					
					// When honors come back, the list gets a fresh adapter and a click listener
					// that opens the honor editor for the tapped entry; otherwise the list is
					// hidden.
					if (user.glorious != null) {
						userGlorious = user.glorious;
						myHonorAdapter = new MyHonorAdapter(MeDetailActivity.this, userGlorious);
						my_honor_list.setAdapter(myHonorAdapter);
						my_honor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
								// The three values start as null, so if the entry lacks a key the
								// editor still opens with whatever was read before the
								// JSONException.
								String id = null;
								String time = null;
								String content = null;
								try {
									id = userGlorious.getJSONObject(arg2).getString("id");
									time = userGlorious.getJSONObject(arg2).getString("time");
									content = userGlorious.getJSONObject(arg2).getString("content");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(MeDetailActivity.this, EditHonorActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("time", time);
								intent.putExtra("content", content);
								startActivityForResult(intent, 10);
							}
						});
						// Setting the adapter can change the page height, so the scroll is reset
						// to the top again afterwards.
						my_scroll.fullScroll(View.FOCUS_UP);
					} else {
						my_honor_list.setVisibility(View.GONE);
					}
					
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				// A failed request leaves the fields as they were and only hides the overlay.
				Message msg=myHandler.obtainMessage();
				msg.what=0;
				myHandler.sendMessage(msg);
			}
		});
	}

	
    /**
     * Only RESULT_OK is handled; a cancelled editor changes nothing. Text editors (1, 2, 5, 6, 8,
     * 9, 11, 12) and the sex editor (3) only update the view here. Area (4) and award (7) are sent
     * to the server, and honor (10) triggers a full reload. The image codes chain into the crop
     * screen and then into the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码为RESULT_OK时
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
                // Gallery result: the picker was opened with a maximum of one selection, and each
                // selected path is sent to the crop screen under request code 112.
                ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
				if (select_gl_arr.size()>0) {
					for (int i = 0; i < select_gl_arr.size(); i++) {
						String path = select_gl_arr.get(i).getPath();
						Intent intent = new Intent(this,ClipImageActivity.class);
						intent.putExtra("picPath", path);
						startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
					}
					
				}
            } else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
				// Camera result: the full-size file name is passed on to the same crop screen, so
				// both sources end in the same upload step.
				String path = data.getStringExtra("big_pic_filename");
				Intent intent = new Intent(this,ClipImageActivity.class);
				intent.putExtra("picPath", path);
				startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
            } else if (requestCode == 3) {
    			// A missing sex extra defaults to 0. Only 1 and 0 change the label, while sex_type
    			// keeps any value it is given.
    			int sex = data.getIntExtra("sex", 0);
    			sex_type = sex;
    			if (me_detail_my_sex != null) {
    				if (sex == 1) {
        				me_detail_my_sex.setText(getResources().getString(R.string.man));
    				}else if(sex == 0){
        				me_detail_my_sex.setText(getResources().getString(R.string.woman));
    				}
    			}
			} else if (requestCode == 1) {
				if (me_detail_my_name != null) {
					me_detail_my_name.setText(data.getStringExtra("result"));
				}
			} else if (requestCode == 2) {
				if (me_detail_my_email != null) {
					me_detail_my_email.setText(data.getStringExtra("result"));
				}
			}  else if (requestCode == 4) {
				if (me_detail_my_area != null) {
					me_detail_my_area.setText(data.getStringExtra("result"));
				}
				// Area is the only plain text field that is also saved to the server here; a
				// successful save reloads the profile.
				updateInfo("area", data.getStringExtra("result"));
			} else if (requestCode == 5) {
				if (me_detail_my_signature != null) {
					me_detail_my_signature.setText(data.getStringExtra("result"));
				}
			} else if (requestCode == 6) {
				if (me_detail_gae_tv != null) {
					me_detail_gae_tv.setText(data.getStringExtra("result"));
				}
			} else if (requestCode == 7) {
				// The picker returns the chosen label's index, which is sent as a string value for
				// "awards".
				updateNewInfo("awards", data.getIntExtra("result", 0) + "");
			} else if (requestCode == 8) {
				me_detail_my_position.setText(data.getStringExtra("result"));
			} else if (requestCode == 9) {
				me_detail_my_department.setText(data.getStringExtra("result"));
			} else if (requestCode == 10) {
				// The honor editor saves on its own side, so this only reloads the profile to
				// rebuild the honor list.
				getPersonInfo();
			} else if (requestCode == 11) {
				if (me_detail_wechat != null) {
					me_detail_wechat.setText(data.getStringExtra("result"));
				}
			} else if (requestCode == 12) {
				if (me_detail_my_tag != null) {
					me_detail_my_tag.setText(data.getStringExtra("result"));
				}
			} else if (requestCode == CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE) {
				// 这里只需要从相机裁剪出来就可以了，因为这个裁减以后就会给修改头像了
				if (data == null) {
					return;
				} else {
					// The crop screen returns a file path; an empty path or a file that cannot be
					// decoded ends the flow without uploading.
					String pic_path = data.getStringExtra("pic_path");
					if (!TextUtils.isEmpty(pic_path)) {
						Bitmap photo = getBitmapFromUri(Uri.fromFile(new File(pic_path)));
						if (photo == null) {
							return;
						}

						int imageWidth = photo.getWidth();
						int imageHeight = photo.getHeight();
						
						// 最大的宽度限制，保持图片的尺寸比例不变
						int SeventyDp = 640;
						// The scale factor comes from the larger side, and both sides are divided
						// by the same factor so the aspect ratio is kept. For example, 1280x960
						// gives ratio 2.0 and becomes 640x480.
						if (SeventyDp < imageWidth || SeventyDp < imageHeight) {
							float ratio = (float) Math.max(imageWidth, imageHeight) / (float) SeventyDp;

							imageWidth = (int) (imageWidth / ratio);
							imageHeight = (int) (imageHeight / ratio);

							photo = Bitmap.createScaledBitmap(photo, imageWidth,
									imageHeight, true);
						}

						// 压缩
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The bitmap is encoded as JPEG at quality 90 into memory, and those bytes
						// are what gets uploaded.
						photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);
						byte[] bytes = baos.toByteArray();

						// The upload URL carries the customer id and token as query parameters
						// after the setCustAvatar path.
						String url = APIConfiguration.getBaseUrl()
								+ "Cust/Cust/setCustAvatar?"
								+ APIConfiguration.getCustIdAndToken();

						uploadAvatar(bytes, url);

						// The bitmap is recycled right after the upload is started, because the
						// upload works on the byte array and not on the bitmap.
						if (photo != null && !photo.isRecycled()) {
							photo.recycle();
						}
					}
				}
			}
        }
    }
    
	public class CropOption {
		public CharSequence title;
		public Drawable icon;
		public Intent appIntent;
	}
    
    /**
     * 上传头像选择照片或拍照
     */
    private void updateAvatarDialog(){
    	// Bottom sheet with take-photo, pick-image and cancel buttons; the first listener starts
    	// the camera flow and the second starts the gallery flow.
    	BottomDialog.showBottomDialog(MeDetailActivity.this, getResources().getString(R.string.take_photo), getResources().getString(R.string.take_image), getResources()
				.getString(R.string.cancel), -1, new IOnBottomDialogListener() {
					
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
	/**
	 * Returns null instead of throwing when the image cannot be loaded, and the caller treats null
	 * as "stop".
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
					uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * 上传头像
	 */
	private void uploadAvatar(byte[] bytes, String url){
		// Without network only a toast is shown and nothing is sent, so the loading overlay is
		// never shown in that case.
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			loading.setVisibility(View.VISIBLE);
			new UploadFile(bytes, new OnUploadFile2Listener() {
				
				@Override
				public void OnUploadFileSuccess(String response) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						try {
			        		// The server message is shown whatever the status. Only status 0
			        		// clears both cached avatar bitmaps and reloads the small one, so old
			        		// images are not served from cache.
			        		int status = json.optInt("status");
			        		String msg = json.optString("msg");
			        		QYXApplication.showToast(msg);
			        		if (status == 0) {
								String small = APIConfiguration.getAvatarUrlNormal(
										QYXApplication.getCustId(), 1);
								HttpStreamCache.getInstance().ClearCacheBitmap(small);
								HttpStreamCache.getInstance().ClearCacheBitmap(
										APIConfiguration.getAvatarUrlBig(QYXApplication
												.getCustId(), 1));
								me_detail_my_avatar.SetUrl(small, true);
							}
						} catch (Exception e) { 
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 更新头像的同时，也对个人中QRcode的缓存清除
					String patern = APIConfiguration.getBaseUrl()
							+ "Cust/Cust/getCustQRCode?"
							+ APIConfiguration.getCustIdAndToken();
					// The QR code image holds the avatar, so its cached bitmap is cleared after
					// every upload response, even when the status is not 0 or the JSON cannot be
					// parsed.
					HttpStreamCache.getInstance().ClearCacheBitmap(patern);
					
					// The overlay is hidden on both success and failure.
					myHandler.sendEmptyMessage(0);
				}
				
				@Override
				public void OnUploadFileFail(String response) {
					myHandler.sendEmptyMessage(0);
				}
			}, url);
		}
	}
    
	private void takePhoto() {
		Intent getImageByCamera = new Intent(this, TakePhotoActivity.class);
		ArrayList<ImageSize> size = new ArrayList<ImageSize>();
		// Asks the camera screen for a single 960 by 960 output size.
		size.add(new ImageSize(960, 960, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", size);
		getImageByCamera.putExtras(bundle);
		startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
	}
	/**
	 * Opens the multi-picker with nothing preselected and a limit of one image, under request code
	 * 111.
	 */
	private void pickImage() {
		Intent getImage = new Intent(this, PhotoActivity.class);
		getImage.putExtra("selected_count", 0);
		getImage.putExtra("max_select_count", 1);
		startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
	}
	
	/**
	 * Seeds the date dialog with the current birthday, or with -1 for year, month and day when the
	 * text is "0000-00-00" or cannot be parsed. The chosen date is sent to the server as a
	 * "year-Month-Day" string.
	 */
	private void setBrithday() {
		int selectedYear = -1, selectedMonth = -1, selectedDay = -1;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String str = "";
		try {
			if (!me_detail_brithday_tv.getText().toString().equals("0000-00-00")) { 
				Calendar calendar = Calendar.getInstance();
				// 出生日期
				str = String.valueOf((sdf.parse(me_detail_brithday_tv.getText()
						.toString()).getTime()));
				calendar.setTimeInMillis(Long.valueOf(str));
				selectedYear = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so "1990-05-20" gives year 1990, month 4 and day
				// 20.
				selectedMonth = calendar.get(Calendar.MONTH);
				selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		MyDateDialog dateDialog = new MyDateDialog(selectedYear, selectedMonth,
				selectedDay, MeDetailActivity.this, new IDateDailogListener() {
					@Override
					public void OnDailogChick(String year, String Month,
							String Day, String hour, String minute) {
						// Nothing is shown locally here; the new birthday appears only after the
						// server update succeeds and getPersonInfo reloads.
						updateInfo("birthday",
								year + "-" + Month + "-" + Day);
					}
				});
		dateDialog.showDialog();
	}

	/**
	 * 更新资料
	 * 
	 * @param field 字段
	 * @param value 字段对应的值
	 */
	private void updateInfo(String field, String value) {
		// Sends one field to the older update endpoint; on status 0 it shows the server message
		// and reloads the whole profile. A non-zero status shows nothing, while a failure shows
		// its reason.
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			loading.setVisibility(View.VISIBLE);
			UpdatePersonInfoCommonHandle.udpatePersonInfo(field, value, new OnCommonCallBack() {

				@Override
				public void onSuccess(Object result) {
					myHandler.sendEmptyMessage(0);
					UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
					if (results != null && results.status == 0) {
						QYXApplication.showToast(results.msg);
						getPersonInfo();
					}
				}

				@Override
				public void onFailed(String reason) {
					myHandler.sendEmptyMessage(0);
					QYXApplication.showToast(reason);
				}
			});
		}
	}

	/**
	 * 更新资料新接口
	 * 
	 * @param field 字段
	 * @param value 字段对应的值
	 */
	private void updateNewInfo(String field, String value) {
		// Same flow as updateInfo, but through the newer endpoint and result type, and a non-zero
		// status with a non-empty message is also shown to the user.
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			loading.setVisibility(View.VISIBLE);
			UpdatePersonInfoCommonHandle.udpateNewPersonInfo(field, value, new OnCommonCallBack() {

				@Override
				public void onSuccess(Object result) {
					myHandler.sendEmptyMessage(0);
					UpdateNewInfoInvokItem.UpdateNewInfoInvokItemResult results = (UpdateNewInfoInvokItem.UpdateNewInfoInvokItemResult) result;
					if (results != null && results.status == 0) {
						QYXApplication.showToast(results.msg);
						getPersonInfo();
					} else if (results != null && !TextUtils.isEmpty(results.msg)) {
						QYXApplication.showToast(results.msg);
					}
				}

				@Override
				public void onFailed(String reason) {
					myHandler.sendEmptyMessage(0);
					QYXApplication.showToast(reason);
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Removes this screen from the application's activity collection, undoing the add made in
	 * onCreate.
	 */
	@Override
	protected void onDestroy() {
		// 将Activity从集合中删除
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
