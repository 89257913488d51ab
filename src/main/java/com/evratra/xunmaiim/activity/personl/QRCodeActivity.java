/*
 * Shows a QR code image with an avatar and a name. It shows the current user's code, or, when both
 * "cust_id" and "cust_name" extras are supplied, the code for the chat given by cust_id. onCreate
 * reads the extras before initView, because initView picks the title, avatar, name and QR image
 * URL by whether cust_id is empty. The activity is added to the application's list in onCreate and
 * removed in onDestroy.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;

public class QRCodeActivity extends Activity {
	private MaskImageView imageView;
	private MaskImageView user_avatar;
	private TextView user_name;
	/**
	 * Defaults to empty so that, when the extras are missing, TextUtils.isEmpty selects the
	 * current user's code.
	 */
	private String cust_id="";
	private String cust_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_qr_layout);
		
		if(getIntent()!=null&&getIntent().hasExtra("cust_id")&&getIntent().hasExtra("cust_name")){
			cust_id = getIntent().getStringExtra("cust_id");
			cust_name = getIntent().getStringExtra("cust_name");
		}	
		
		initView();
		initLisenter();
	}
	
	private void initView() {
		imageView = (MaskImageView) findViewById(R.id.imageView);
		user_avatar = (MaskImageView)findViewById(R.id.user_avatar);
		user_name = (TextView)findViewById(R.id.user_name);
		String url;
		if(TextUtils.isEmpty(cust_id)){
			((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.my_qr_code));
			user_avatar.SetUrl(APIConfiguration.getAvatarUrlBig(QYXApplication.getCustId(), 1));
			user_name.setText(QYXApplication.config.getUserName());	
			// Own code: the cust QR endpoint, with the user's id and token appended as the query.
			url = APIConfiguration.getBaseUrl() + "Cust/Cust/" + "getCustQRCode" + "?"
					+APIConfiguration.getCustIdAndToken ();
		}else{
			((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.group_qr_code));
			user_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 2));
			user_name.setText(cust_name);
			// Chat code: the chat QR endpoint, with chatid set to cust_id, followed by the id and
			// token parameters.
			url = APIConfiguration.getBaseUrl() + "Chat/Chat/" + "getChatQRCode" + "?"
					+"chatid"+"="+cust_id+"&"+APIConfiguration.getCustIdAndToken ();
		}	
		imageView.SetUrl(url);
	}
	
	private void initLisenter() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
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
