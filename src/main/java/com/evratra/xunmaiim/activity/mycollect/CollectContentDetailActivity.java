/*
 * Shows one favorite, read from the "my_collect" serializable extra: sender avatar and name, its
 * text or image, and the favorite time. onCreate calls initView, initListener and getData in that
 * order, because the click handler and getData both read myCollect, which initView sets. Tapping
 * the image opens ShowPictureActivityN with that single picture.
 */
package com.evratra.xunmaiim.activity.mycollect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.weight.edittext.Emoji;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utilities.QyxDateUtils;
import com.evratra.xunmaiim.views.ShowPictureActivityN;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class CollectContentDetailActivity extends Activity {
    private TextView middleText;
    private MaskImageView from_cust_avatar;
    private TextView from_cust_name;
    private TextView content;
    private MaskImageView collect_image;
    private TextView collect_time;
    private MyCollect myCollect;
    private Emoji mEmoji;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_content_detail);
        QYXApplication.getInstance().addActivity(this);
        mEmoji = new Emoji();
        initView();
        initListener();
        getData();
	}
	
    public void initView(){
    	// Null if the extra is absent. getData then fills nothing.
    	myCollect = (MyCollect) getIntent().getSerializableExtra("my_collect");
    	middleText = (TextView) findViewById(R.id.title_textview);
    	from_cust_avatar = (MaskImageView) findViewById(R.id.from_cust_avatar);
    	from_cust_name = (TextView) findViewById(R.id.from_cust_name);
    	content = (TextView) findViewById(R.id.content);
    	collect_image = (MaskImageView) findViewById(R.id.collect_image);
    	collect_time = (TextView) findViewById(R.id.collect_time);
        middleText.setText(R.string.my_collect_detail);
    }
    
    public void initListener(){
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
        
        collect_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer gets a one-item list, and imgurl is used for msg_no, bigpath, content
				// and only_msg_no alike.
				if (!TextUtils.isEmpty(myCollect.imgurl)){
					String bigpath = myCollect.imgurl;
					Intent show = new Intent(CollectContentDetailActivity.this, ShowPictureActivityN.class);
					List<PictureData> msgStrs = new ArrayList<PictureData>();
					PictureData pictureData = new PictureData();
					pictureData.setMsg_no(bigpath);
					pictureData.setBigpath(bigpath);
					msgStrs.add(pictureData);
					Bundle bundle = new Bundle();
					bundle.putSerializable("msgStrs", (Serializable)msgStrs);
					bundle.putString("content", bigpath);
					bundle.putString("only_msg_no", bigpath);
					show.putExtras(bundle);
					startActivity(show);
				}
			}
		});
    }
    
    public void getData(){
    	if (myCollect!=null){
    		String avatar_path = APIConfiguration.getAvatarUrlNormal(myCollect.fcustid,1);
    		from_cust_avatar.SetUrl(avatar_path);
    		from_cust_name.setText(myCollect.author);
    		// Text takes priority: when content is non-empty the image branch is skipped, so at
    		// most one of the two views is made visible here.
    		if (!TextUtils.isEmpty(myCollect.content)){
    			content.setText(mEmoji.getSpannedRate(myCollect.content, this, 3));
    			content.setVisibility(View.VISIBLE);
    		}else if(!TextUtils.isEmpty(myCollect.imgurl)){
    			collect_image.SetUrl(myCollect.imgurl);
    			collect_image.setVisibility(View.VISIBLE);
    		}
    		
    		try{
    			// createtime is taken as seconds and multiplied by 1000 for milliseconds, so
    			// "1000" becomes 1000000 ms. CollectListInvokeItem has already cut it to 10
    			// characters.
    			collect_time.setText(getResources().getString(R.string.collect_time)+" "+QyxDateUtils.generateDateTimeString(new Date(Long.parseLong(myCollect.createtime)*1000)));
    		}catch (Exception e) {
    			// A null or non-numeric createtime makes parseLong throw, and the raw string is
    			// shown instead.
    			collect_time.setText(getResources().getString(R.string.collect_time)+" "+myCollect.createtime);
			}
    	}
    }
    
	@Override
	protected void onDestroy() {		
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
