/*
 * Shows a list of users handed over in the launching intent and opens a profile for the one
 * tapped. onCreate reads the serialized list, binds the views, wires the back button and item
 * taps, and sets the adapter only when a list was passed. Tapping the current user's own entry
 * opens their home page; tapping any other opens the user detail screen with that cust_id. The
 * activity registers itself with the application on create and removes itself on destroy.
 */
package com.evratra.xunmaiim.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.adapter.SearchResultUserListAdatper;
import com.evratra.xunmaiim.entities.QYXUserEntity;

import java.util.ArrayList;

/**
* @ClassName: FriendsListActivity
* @Description: 好友列表
 */

public class FriendsListActivity extends Activity{

	private ListView listview;//好友列表
	private SearchResultUserListAdatper adapter;
	private ArrayList<QYXUserEntity> list=null;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout_new);
		
		Intent intent = getIntent();
		// The extra under key "result" must be an ArrayList of QYXUserEntity; if it is absent,
		// list stays null and the ListView is left without an adapter.
		list = (ArrayList<QYXUserEntity>) intent.getSerializableExtra("result");		
		initView();
		initLisenter();//初始化点击事件
		
		if(list!=null){
			adapter=new SearchResultUserListAdatper(FriendsListActivity.this, list);
			listview.setAdapter(adapter);
		}
	}

	/**
	 * 
	 * @Title: initView 
	 * @Description: 初始化控件
	 */
	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText(getResources().getString(R.string.search_result));
		listview=(ListView) findViewById(R.id.listview);
	}
	
	private void initLisenter(){
		
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/* (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The entity comes from the adapter at the tapped position, so it matches the row
				// shown; a null entry makes the tap do nothing.
				QYXUserEntity entity = (QYXUserEntity) parent.getAdapter().getItem(position);
				if(entity!=null){
					Intent i=new Intent();
					// Compares against the logged-in cust id, which opens the user's own page;
					// custid must be non-null here because equals is called on it.
					if(entity.custid.equals(QYXApplication.getCustId())){
						i.setClass(FriendsListActivity.this,MyHomePageNewActivity.class);
					}else{
						i.setClass(FriendsListActivity.this,UserDetailActivity.class);
						i.putExtra("cust_id",entity.custid);
					}
					startActivity(i);
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Paired with addActivity in onCreate, so the application stops holding this screen once
		// it is destroyed.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
