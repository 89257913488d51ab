/*
 * Lets the user create or edit one honor entry, made of a date chosen through a dialog and a text,
 * and saves or deletes it through UpdatePersonInfoCommonHandle. onCreate reads id, time and
 * content from the intent when an id extra exists. initView then uses id to decide whether the
 * delete button is shown. The save button only has a click listener while the text field is
 * non-empty, so no request is sent without text. When save or delete replies with status 0, the
 * activity returns RESULT_OK with an empty "result" extra and closes.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.IDateDailogListener;
import com.evratra.xunmaiim.widget.MyDateDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 
 * <p><b>Description:</b> 编辑荣誉<br></p>
*/

public class EditHonorActivity extends Activity {

	private View back_layout, loading;

    private TextView title_textview, edit_time;

    private EditText edit_honor;
    private Button btn_honor_save,btn_honor_delete;

    /**
     * One handle serves both the save and the delete request.
     */
    private UpdatePersonInfoCommonHandle upCommonHandle = new UpdatePersonInfoCommonHandle();

    /**
     * time holds the date sent to the server. It starts as the intent value and is replaced by the
     * Year, Month and Day strings picked in setBrithday.
     */
    private String time ="";
    private String content = "";
    /**
     * An empty id marks a new entry. The value is passed unchanged to both setCustGlorious and
     * deleteGlorious.
     */
    private String id = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application's activity list; onDestroy removes it again.
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_edit_honor);

        // The three extras are read only when "id" is present; otherwise all three stay empty
        // strings.
        if(getIntent()!=null && getIntent().hasExtra("id")){
            id = getIntent().getStringExtra("id");
            time = getIntent().getStringExtra("time");
            content = getIntent().getStringExtra("content");
        }

		initView();
	}

	private void initView() {

		loading = findViewById(R.id.loading);
		back_layout = findViewById(R.id.back_layout);
		back_layout.setBackgroundResource(R.color.bg_line_white);

		findViewById(R.id.back_imageView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("编辑个人荣誉");

        edit_time = (TextView) findViewById(R.id.edit_time);
        edit_honor = (EditText) findViewById(R.id.edit_honor);
        btn_honor_save = (Button) findViewById(R.id.btn_honor_save);
        btn_honor_delete = (Button)findViewById(R.id.btn_honor_delete);

        // With an empty id there is nothing to delete, so the delete button is hidden and the date
        // field keeps its layout text.
        if(id.equals("")||id.isEmpty()||id==null){
            btn_honor_delete.setVisibility(View.GONE);
        }else{
            edit_time.setText(time);
            btn_honor_delete.setVisibility(View.VISIBLE);
        }

        edit_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBrithday();
            }
        });

        edit_honor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Every edit puts the save button into one of two states. Non-empty text gets the
                // blue background and a fresh click listener. Empty text gets the other background
                // and loses its listener, which disables saving.
                if(!TextUtils.isEmpty(charSequence)){
                    // Reaching 30 characters only shows a warning; nothing here shortens the text.
                    if(charSequence.length()>=30){
                        Toast.makeText(EditHonorActivity.this, getResources().getString(R.string.honor_count_limit), Toast.LENGTH_SHORT).show();
                    }
                    btn_honor_save.setBackgroundResource(R.drawable.my_money_blue);
                    btn_honor_save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the date field still shows the please-select prompt, no date was
                            // chosen, so the user is asked to pick one and nothing is sent.
                            if(edit_time.getText().toString().equals(getResources().getString(R.string.please_select))){
                                Toast.makeText(EditHonorActivity.this, getResources().getString(R.string.select_data), Toast.LENGTH_SHORT).show();
                            }else{
                                loading.setVisibility(View.VISIBLE);
                                // Removes any year, month and day characters so the request gets
                                // only the joined parts. A value set by setBrithday already has
                                // that form and passes through unchanged.
                                String time = EditHonorActivity.this.time.replace("年","").replace("月","").replace("日","");
                                upCommonHandle.setCustGlorious(time, edit_honor.getText().toString(), id, new UpdatePersonInfoCommonHandle.ICustGloriousResultListener() {
                                    @Override
                                    public void onCustGloriousResult(int status, final String msg) {
                                        // The loading view is hidden and the server message shown
                                        // whatever the status; only status 0 closes the screen.
                                        loading.setVisibility(View.GONE);
                                        Toast.makeText(EditHonorActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        if (status == 0) {
                                            Intent data = new Intent();
                                            // 把返回数据存入Intent
                                            data.putExtra("result","");
                                            // 设置返回数据
                                            setResult(RESULT_OK, data);

                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }else{
                    btn_honor_save.setBackgroundResource(R.drawable.icon_green_blue);
                    btn_honor_save.setOnClickListener(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The old content is set after the watcher is attached, so onTextChanged runs and turns on
        // the save button for an existing entry.
        if(!TextUtils.isEmpty(content)){
            edit_honor.setText(content);
        }

        btn_honor_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                // Deletes by id; the button is only visible when id is non-empty.
                upCommonHandle.deleteGlorious(id, new UpdatePersonInfoCommonHandle.IGloriousDeleteResultListener() {
                    @Override
                    public void onDeleteGloriousResult(int status, final String msg) {
                        loading.setVisibility(View.GONE);
                        Toast.makeText(EditHonorActivity.this, msg, Toast.LENGTH_SHORT).show();
                        if (status == 0) {
                            Intent data = new Intent();
                            // 把返回数据存入Intent
                            data.putExtra("result","");
                            // 设置返回数据
                            setResult(RESULT_OK, data);

                            finish();
                        }
                    }
                });
            }
        });
	}


    /**
     * 选择荣誉日期
     */
    private void setBrithday(){
        int bYear = -1, bMonth = -1, bDay = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Converts the field text to year, month and day for the dialog. Calendar.MONTH is
            // zero-based, so month 03 comes out as 2. If the text is the "0000-00-00" placeholder,
            // or cannot be parsed as yyyy-MM-dd (for example the prompt, or a date with Chinese
            // markers), the ParseException is caught and all three stay -1.
            if(!edit_time.getText().toString().equals("0000-00-00")){
                Calendar cd = Calendar.getInstance();
                String str = String.valueOf(sdf.parse(edit_time.getText().toString()).getTime());
                cd.setTimeInMillis(Long.valueOf(str));
                bYear = cd.get(Calendar.YEAR);
                bMonth = cd.get(Calendar.MONTH);
                bDay = cd.get(Calendar.DAY_OF_MONTH);
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        MyDateDialog dateDialog = new MyDateDialog(bYear, bMonth, bDay, EditHonorActivity.this, new IDateDailogListener() {
            @Override
            public void OnDailogChick(String Year, String Month, String Day, String hour, String minute) {
                Date dt=new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long dateNow = 0;
                long dateSelect = 0;
                try {
                    // Formatting and reparsing the current time drops its milliseconds. The
                    // selected date is taken at midnight, so any date up to and including today
                    // passes the check below.
                    dateNow = df.parse(df.format(dt)).getTime();
                    dateSelect = df.parse(Year + "-" + Month + "-" + Day + " 00:00:00").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //判断这个日期是不是大于当前时期，或比今天还大。提示失败
                if (dateSelect <= dateNow ) {
                     // time gets the plain joined parts used for the request. The field shows the
                     // same parts with the year, month and day characters between them, which the
                     // save step strips again.
                     time = Year + Month + Day;
                    edit_time.setTextColor(getResources().getColor(R.color.the_color_black));
                    edit_time.setText(Year +"年"+Month+"月"+Day+"日");
                } else {
                    Toast.makeText(EditHonorActivity.this, getResources().getString(R.string.time_no_legal), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dateDialog.showDialog();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes the entry that onCreate added to the application's activity list.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
