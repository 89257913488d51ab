/*
 * Shows the user's saved collect entries in a pull-to-refresh list, fetching them page by page
 * through CollectHandle and handing each result to MyColletListAdapter. onRefresh resets page to 1
 * and onLoadMore advances it, then getData either replaces the list (page 1) or appends to it
 * (later pages). A long press asks for confirmation, after which deleteCollect sends a delete
 * request and removes the matching entry locally when the server answers with code 0. Network
 * callbacks post LOAD or NO_DATA to myHandler, which stops the list's refresh indicators, hides
 * the loading view or shows the empty-list text.
 */
package com.evratra.xunmaiim.activity.mycollect;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.widget.MyDialog;
import com.evratra.xunmaiim.widget.XListView;

import java.util.ArrayList;

/**
 * 我的收集列表
 */
public class MyCollectListActivity extends Activity implements XListView.IXListViewListener{
    private XListView listView;
    private View loading;
    private MyColletListAdapter adapter;
    /**
     * Null until the first page-1 result arrives. After that it is the same list object the
     * adapter holds, so load-more appends and deletes change the rows the adapter shows.
     */
    private ArrayList<MyCollect> collects;
    private CollectHandle mCollectHandle = new CollectHandle();
    private TextView middleText;
    private TextView no_data_tv;// 提示没有数据
    /**
     * Page number sent with the next fetch. It starts at 1, is reset to 1 by onRefresh and is
     * raised by one in onLoadMore before the request; the request's result never changes it.
     */
    private int page = 1;

    /**
     * Views are looked up before listeners are attached to them, and the loading view is shown
     * before the first fetch; the LOAD message hides it when that fetch returns. Registering with
     * QYXApplication here is paired with removal in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xlist_layout);
        QYXApplication.getInstance().addActivity(this);
        initView();
        initListener();
        loading.setVisibility(View.VISIBLE);
        getData();
    }

    private void initView() {
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        no_data_tv.setText(getResources().getString(R.string.no_collect));
        middleText = (TextView) findViewById(R.id.title_textview);
        middleText.setText(getResources().getString(R.string.collect));
        listView = (XListView) findViewById(R.id.discover_listview);
        loading = findViewById(R.id.loading);
        listView.setDividerHeight(0);
    }

    private void initListener() {
        // Enabling pull-load lets the list call onLoadMore, and with this activity as the
        // listener, pull gestures arrive at onRefresh and onLoadMore below.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = (Adapter) parent.getAdapter();
                MyCollect myCollect = (MyCollect) adapter.getItem(position);
                if(myCollect != null){
                    Intent intent = new Intent();
                    // Only moduleid 103 sets a target class, and it passes the whole MyCollect as
                    // the "my_collect" extra; any other module leaves the intent without a
                    // component.
                    switch (myCollect.moduleid) {
                        case 103:
                            intent.setClass(MyCollectListActivity.this, CollectContentDetailActivity.class);
                            intent.putExtra("my_collect", myCollect);
                            break;
                        default:
                            break;
                    }
                    // only items with a detail screen open one
                    if (intent.getComponent() != null) {
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Adapter adapter = (Adapter) parent.getAdapter();
                final MyCollect myCollect = (MyCollect) adapter.getItem(position);
                if(myCollect != null){
                    MyDialog.Builder alertDialog = new MyDialog.Builder(MyCollectListActivity.this);
                    alertDialog.setTitle(R.string.dialog_title);
                    alertDialog.setMessage(getResources().getString(R.string.delete_collect));
                    alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // favoriteid is the value deleteCollect later matches when removing
                            // the row from collects.
                            deleteCollect(myCollect.favoriteid);
                        }
                    });
                    alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();
                }
                // Returning true consumes the long press, so the same touch is not also delivered
                // to the item click listener.
                return true;
            }
        });
    }

    /**
     * Asks CollectHandle for the current page and routes the answer: page 1 replaces the data and
     * creates the adapter on first use, while later pages append to collects. The append branch
     * relies on collects and adapter having been set by an earlier page-1 result. Example: page 1
     * returns 20 items; a pull-up sets page to 2 and the next 20 are added, giving 40 rows; a
     * pull-down sets page back to 1 and the list becomes just the new page.
     */
    private void getData() {
        mCollectHandle.getCollectList(page, new CollectHandle.IGetCollectListResultListener() {

            @Override
            public void onGetCollectListResult(int code, String message, final ArrayList<MyCollect> mCollects) {
            	// LOAD is sent before any check, so the refresh indicators stop and the loading
            	// view hides even when the request failed.
            	myHandler.sendEmptyMessage(LOAD);
            	// A failed request (null list) leaves the list as it was.
            	if (mCollects == null) {
            		return;
            	}
                if (page == 1) {
                    // The empty-list text appears when page 1 comes back empty. The empty list is
                    // still kept, so a later load-more appends to it.
                    if(mCollects.size()<1){
                    	myHandler.sendEmptyMessage(NO_DATA);
                    }
                    if (adapter == null) {
                    	adapter = new MyColletListAdapter(MyCollectListActivity.this, mCollects);
                    	listView.setAdapter(adapter);
                    } else {
                    	adapter.setData(mCollects);
                    }
                    collects = mCollects;
                } else {
                    collects.addAll(mCollects);
                    // the adapter shares the collects list
                    adapter.setData(collects);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity registration made in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Shows the loading view, then queues a delete request for favorite_id; the listener below
     * hides the loading view on both success and failure.
     */
    private void deleteCollect(final int favorite_id) {
        loading.setVisibility(View.VISIBLE);
        final DeleteCollectInvokeItem mItem = new DeleteCollectInvokeItem(favorite_id);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mItem).SetRequestType(0),
                new OnHttpRequestTextListener() {

                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {
                    }

                    @Override
                    public void OnSuccess(HttpInvokeItem request_item, boolean loaded_from_cached, String cached_file_path) {
                        // Callbacks that arrive after the activity has started finishing do
                        // nothing, not even hide the loading view.
                        if (MyCollectListActivity.this.isFinishing())
                            return;
                        myHandler.sendEmptyMessage(LOAD);
                        DeleteCollectInvokeItem.DeleteCollectInvokeItemResult result = ((DeleteCollectInvokeItem) request_item).getOutput();
                        // A null parsed result returns after LOAD with the list unchanged, and a
                        // non-zero code likewise changes nothing.
                        if (result == null)
                            return;
                        if(result.code == 0){
                            int size = collects.size();
                            // Removes only the first entry with a matching favoriteid. The break
                            // is needed because size was read before the removal, so continuing
                            // would index past the end of the shrunk list.
                            for (int i = 0; i < size; i++) {
                                if (collects.get(i).favoriteid == favorite_id) {
                                    collects.remove(i);
                                    break;
                                }
                            }
                            // collects is the adapter's own list, so this call mainly triggers the
                            // redraw.
                            adapter.setData(collects);
                        }
                    }

                    @Override
                    public void OnFail(boolean loaded_from_cached, String reason) {
                        if (MyCollectListActivity.this.isFinishing())
                            return;
                        // On failure the reason is shown as a toast and the loading view is
                        // hidden, leaving the list as it was.
                        QYXApplication.showToast(reason);
                        myHandler.sendEmptyMessage(LOAD);
                    }
                });
    }

    private static final int LOAD = 0;
    private static final int NO_DATA = 1;
    /**
     * Created during activity construction with no explicit looper, so it binds to the main thread
     * and handleMessage runs there. The null checks cover views that are unset before initView has
     * run.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == LOAD) {
                onLoad();
                if(loading != null){
                    loading.setVisibility(View.GONE);
                }
            } else if(msg.what == NO_DATA){
                if(no_data_tv != null){
                    no_data_tv.setVisibility(View.VISIBLE);
                }
            }
        };
    };

    /**
     * Ends both the pull-to-refresh and load-more states, since the same LOAD message follows
     * either kind of fetch.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

	/**
	 * Pull-down restarts from page 1, so getData replaces the adapter's data instead of appending.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	/**
	 * Pull-up requests the next page; after pages 1 and 2 have loaded, this asks for page 3.
	 */
	@Override
	public void onLoadMore() {
		page += 1;
		getData();
	}
}
