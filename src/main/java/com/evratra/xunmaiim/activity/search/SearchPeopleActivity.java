/*
 * Collects two search filters, sex and area, and opens the result list with them. Each filter row
 * starts a picker screen for a result under its own request code, and onActivityResult stores the
 * returned value and updates the matching label. The sex code lives in a field, while the area
 * lives only as the text of its label. The search button reads both and passes them to
 * SearchResultListActivity as the extras "sex" and "area".
 */
package com.evratra.xunmaiim.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.area.AreaActivity;
import com.evratra.xunmaiim.activity.personl.UpdateSexActivity;

public class SearchPeopleActivity extends Activity {
    /**
     * Sex code shared by the picker and the search. It starts at 2, and onActivityResult shows 1
     * as man, 0 as woman and any other value as "all".
     */
    private int sex = 2;
    private TextView sex_tv, area_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the application's activity list holds this
        // screen only while it is alive.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_search_people_layout);
        initView();
        initListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.search_people);
        sex_tv = (TextView) findViewById(R.id.sex_tv);
        area_tv = (TextView) findViewById(R.id.area_tv);
    }

    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //选择地区
        findViewById(R.id.choose_area_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchPeopleActivity.this, AreaActivity.class);
                // Request code 102 is the one onActivityResult matches to put the returned area
                // string into area_tv.
                startActivityForResult(intent, 102);
            }
        });
        //选择性别
        findViewById(R.id.choose_sex_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchPeopleActivity.this, UpdateSexActivity.class);
                // The current code goes out under "sex_type", but the reply is read back under
                // "sex" with request code 100.
                intent.putExtra("sex_type", sex);
                intent.putExtra("isUpdatePersonalInfo", false);
                startActivityForResult(intent, 100);
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchPeopleActivity.this, SearchResultListActivity.class);
                intent.putExtra("sex", sex);
                // The area comes from the label's text, so it is whatever the area picker last
                // returned, or the layout's initial text if nothing was picked.
                intent.putExtra("area", area_tv.getText().toString());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled picker or a reply with no data leaves both
        // earlier selections unchanged.
        if (resultCode == -1 && data != null) {
            if (requestCode == 100) {//性别
                // A reply without the "sex" extra falls back to 2, which the else branch displays
                // as "all".
                sex = data.getIntExtra("sex", 2);
                if (sex == 1) {
                    sex_tv.setText(R.string.man);
                } else if (sex == 0) {
                    sex_tv.setText(R.string.woman);
                } else {
                    sex_tv.setText(R.string.all);
                }
            } else if (requestCode == 102) {
                // The string is stored as returned; SearchResultListActivity later cuts a
                // "province-city" style value down to its part before the first hyphen.
                area_tv.setText(data.getStringExtra("result"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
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
