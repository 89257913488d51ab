/*
 * Searches groups by keyword, one page at a time, and lists them in an XListView with pull to
 * refresh and load more. The keyboard search action stores the keyword and resets page to 1.
 * onRefresh also resets page and onLoadMore raises it, and each of these paths calls searchGroup,
 * which asks GroupMangerHandler for that page. Page 1 replaces the adapter's data or shows the
 * empty text, and later pages are appended. Tapping a result opens GroupDetailActivity with that
 * group's id.
 */
package com.evratra.xunmaiim.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.widget.XListView;

import java.util.ArrayList;

/**
 * 
 * 搜索群组
 * 
 */
public class SearchGroupsActivity extends Activity implements XListView.IXListViewListener{

	private XListView mListView;
	private View loading;
	private EditText searchEt;
	private TextView no_data_tv;
	private String keyWord;
	private SearchGroupResultAdapter groupResultAdapter;
	/**
	 * The page to ask for next; 1 means a new search whose results replace the list.
	 */
	private int page = 1;
	private GroupMangerHandler mangerHandler = new GroupMangerHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_search_group_layout);
		initView();
		initListener();
		
	}
	
	private void initView() {
		mListView = (XListView) findViewById(R.id.discover_listview);
		searchEt = (EditText)findViewById(R.id.searchEt);
		loading = findViewById(R.id.loading);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		
	}
	
	private void initListener(){
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean is_search = false;

				// Only the IME search action starts a search; returning false for any other action
				// leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					is_search = true;
					keyWord = searchEt.getText().toString();
					page = 1;
					loading.setVisibility(View.VISIBLE);
					searchGroup();
					Utils.hideSoftKeyboard(searchEt);
				}

				return is_search;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GroupTalkEntity groupTalk = (GroupTalkEntity) arg0
				.getAdapter().getItem(arg2);
				if (groupTalk != null) {
					Intent groupDetailIntent = new Intent(SearchGroupsActivity.this,GroupDetailActivity.class);
					groupDetailIntent.putExtra("to_id", groupTalk.group_id+"");
					startActivity(groupDetailIntent);
				}
			}
		});
	}
	
	private void searchGroup(){
		// Without a network the request is skipped, but the refresh and load-more indicators and
		// the loading view are still stopped, so the list does not stay spinning.
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
			onLoad();
			loading.setVisibility(View.GONE);
		} else {
			mangerHandler.searchGroupsByKeyWord(keyWord, page, new GroupMangerHandler.IGetMyGroupsListener() {

				@Override
				public void onGetMyGroupsResult(int status, String msg,ArrayList<GroupTalkEntity> groups,boolean isCache) {
					// The indicators are stopped on every result, success or not; a non-zero
					// status changes nothing else.
					onLoad();
					loading.setVisibility(View.GONE);
					if (status == 0) {
						if (page == 1) {
							if (groups != null && groups.size()>0) {
								// The adapter is built on the first non-empty page 1 and reused
								// after that, so setAdapter below hands the list the same instance
								// each time.
								if (groupResultAdapter == null) {
									groupResultAdapter = new SearchGroupResultAdapter(
											SearchGroupsActivity.this, groups);
								}else{
									groupResultAdapter.setData(groups);
								}
								mListView.setVisibility(View.VISIBLE);
								no_data_tv.setVisibility(View.GONE);
								mListView.setAdapter(groupResultAdapter);
							}else{
								mListView.setVisibility(View.GONE);
								no_data_tv.setVisibility(View.VISIBLE);
							}
							
						}else{
							// A later page with no rows leaves the list unchanged.
							if (groups != null && groups.size()>0) {
								groupResultAdapter.addData(groups);
							}
						}
					}
					
				}
			});
		}
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		searchGroup();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, so after page 1 the first load more asks for page
		// 2.
		page++;
		searchGroup();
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
