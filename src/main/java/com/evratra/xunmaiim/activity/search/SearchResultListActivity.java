/*
 * Shows paged people-search results for the sex and area received from the intent. getData builds
 * a SearchPeopleInvokeItem for the current page and queues it, and the callbacks either fill the
 * adapter (page 1) or append to it (later pages). Pull-to-refresh resets page to 1, and load-more
 * increments it before requesting. A failed or unparseable later page rolls page back, so the next
 * load-more asks for the same page again. The page field is shared between these triggers and the
 * asynchronous callbacks.
 */
package com.evratra.xunmaiim.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.widget.XListView;

/**
 * 搜索结果
 **/
public class SearchResultListActivity extends Activity implements XListView.IXListViewListener {

    private XListView mListView;
    private TextView no_data;
    private View loading;
    private SearchResultAdapter mSearchResultAdapter = null;
    /**
     * page is 1-based. sex keeps 1 only when the intent carries no "sex" extra.
     */
    private int page = 1, sex = 1;
    private String faction, dans, martialart, school, area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist_layout);
        sex = getIntent().getIntExtra("sex", sex);
        martialart = getIntent().getStringExtra("martialart");
        faction = getIntent().getStringExtra("faction");
        dans = getIntent().getStringExtra("dans");
        school = getIntent().getStringExtra("school");
        area = getIntent().getStringExtra("area");
        initView();
        initListener();
        // The full-screen loading view is shown only for this first request; both callbacks hide
        // it.
        loading.setVisibility(View.VISIBLE);
        getData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.search_result);
        loading = findViewById(R.id.loading);
        mListView = (XListView) findViewById(R.id.discover_listview);
        no_data = (TextView) findViewById(R.id.no_data_tv);
    }

    private void initListener() {
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list's own adapter rather than the field, and a
                // null item is ignored.
                QYXUserEntity mQYXUserEntity = (QYXUserEntity) ((Adapter) parent.getAdapter()).getItem(position);
                if (mQYXUserEntity != null) {
                    Intent intent = new Intent();
                    // A result matching the logged-in user's custid opens their own home page;
                    // anyone else opens the detail screen with "cust_id".
                    if (mQYXUserEntity.custid.equals(QYXApplication.getCustId())) {
                        intent.setClass(SearchResultListActivity.this, MyHomePageNewActivity.class);
                    } else {
                        intent.setClass(SearchResultListActivity.this, UserDetailActivity.class);
                        intent.putExtra("cust_id", mQYXUserEntity.custid);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    private void getData() {

        // Keeps the part before the first hyphen, so "A-B" becomes "A", while a value like "A-"
        // splits to one piece and stays "A-". indexOf > 0 leaves a value that starts with a hyphen
        // untouched. The field is overwritten, so later pages reuse the trimmed value.
        if (!TextUtils.isEmpty(area) && area.indexOf("-") > 0) {
            String[] areaStrs = area.split("-");
            if (areaStrs.length > 1) {
                area = areaStrs[0];
            }
        }

        // Captures which page this request is for, so the callbacks can tell first page from later
        // pages even if page changes before they run.
        final int requestPage = page;
        SearchPeopleInvokeItem item = new SearchPeopleInvokeItem(page, sex, area);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener() {

            @Override
            public void OnSuccess(HttpInvokeItem item, boolean bIsGotFromCache, String cacheFilePath) {
                onLoad();
                loading.setVisibility(View.GONE);
                SearchPeopleInvokeItem.SearchPeopleInvokeItemResult result = ((SearchPeopleInvokeItem) item).getOutPut();
                // A null result counts as failure. For example, if load-more raised page to 3 and
                // the reply can't be parsed, page goes back to 2, but only if no newer request has
                // changed page meanwhile.
                if (result == null && requestPage > 1 && requestPage == page) {
                    page = requestPage - 1;
                }
                if (result != null) {
                    // The first page replaces the contents. An empty first page hides the list,
                    // shows no_data and turns off load-more.
                    if (requestPage == 1) {
                        if (result.arrayList == null || result.arrayList.size() < 1) {
                            no_data.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            mListView.setPullLoadEnable(false);
                        } else {
                            if (mSearchResultAdapter == null) {
                                mSearchResultAdapter = new SearchResultAdapter(SearchResultListActivity.this, result.arrayList);
                            } else {
                                // On refresh the adapter switches to the new list instead of
                                // appending.
                                mSearchResultAdapter.setData(result.arrayList);
                            }
                            no_data.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mListView.setAdapter(mSearchResultAdapter);
                            mListView.setPullLoadEnable(true);
                        }
                    } else {
                        if (result.arrayList != null && result.arrayList.size() > 0) {
                            // Later pages append. An empty page is taken as the end of the results
                            // and turns off load-more.
                            mSearchResultAdapter.addData(result.arrayList);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                    }
                }
            }

            @Override
            public void OnProgress(long uploaded_bytes, long total_bytes) {
            }

            @Override
            public void OnFail(boolean bIsGotFromCache, String failDescription) {
                loading.setVisibility(View.GONE);
                onLoad();
                // The same rollback as for a null result, so a failed load-more can be retried at
                // the same page number.
                if (requestPage > 1 && requestPage == page) {
                    page = requestPage - 1;
                }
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

    private void onLoad() {
        // Stops both indicators, because either a refresh or a load-more may have started the
        // request.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, whose result replaces the adapter contents.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; the callbacks undo it if the request fails or
        // returns nothing parseable.
        ++page;
        getData();
    }
}
