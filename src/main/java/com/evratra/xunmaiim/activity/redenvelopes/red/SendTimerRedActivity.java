/*
 * Lets the user pick a future hour for a timed red packet, then a chat to send it to, and returns
 * both to the caller. The amount and a count come from the launching intent. The time comes from
 * four PickerViews in a dialog, whose picks are held in the now_year, now_month, now_day and
 * now_hour fields; these start at the hour after the screen opened. Confirming a time later than
 * the screen's opening moment sets correct, which the bottom button needs before it opens a chat
 * or group picker with request code 99. onActivityResult then passes the picked chat id, its type
 * and the time back and closes this screen.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.group.MyGroupsActivity;
import com.evratra.xunmaiim.activity.redenvelopes.chooseday.SpecialCalendar;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.PickerView;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.PickerView.onSelectListener;
import com.evratra.xunmaiim.activity.talk.PickTalkActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SendTimerRedActivity extends Activity {
    PickerView year_pv;
    PickerView month_pv;
    PickerView day_pv;
    PickerView hour_pv;
    List<String> year = new ArrayList<String>();
    List<String> month = new ArrayList<String>();
    List<String> day = new ArrayList<String>();
    List<String> hour = new ArrayList<String>();
    private TextView red_money;
    private TextView red_send_time_detail;
    private String send_red_edit_money = null;
    private String red_count = null;
    private Boolean is_red = false;
    private TextView btn_sure;
    private String the_time = null;
    private TextView send_time;
    private TextView sure_btn;
    /**
     * Timestamp taken when initView ran, in yyyy-MM-dd HH:mm:ss. Every confirmed time is compared
     * with this value, not with the moment the user confirms.
     */
    private String dateString;
    /**
     * Current picker selection, kept as zero-padded strings that match the picker lists so
     * setSelected can find them. Each picker's listener updates its field, and the fields are
     * joined into the_time on confirm.
     */
    private String now_year = null;
    private String now_day = null;
    private String now_month = null;
    private String now_hour = null;
    
    private int daysOfMonth = 0;
    private boolean isLeapyear = false;
    private SpecialCalendar sc = null;
    /**
     * Set only after a confirmed time passes the future check; while it is false the bottom button
     * shows a toast instead of continuing.
     */
    private Boolean correct = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_send_timerred);
        Bundle bundle = getIntent().getExtras();
        is_red = bundle.getBoolean("is_red");
        send_red_edit_money = bundle.getString("send_red_edit_money");
        red_count = bundle.getString("red_count");
        sc = new SpecialCalendar();
        initView();
        initData();
    }

    private void initView() {
        red_money = (TextView)findViewById(R.id.red_money);
        red_send_time_detail = (TextView)findViewById(R.id.red_send_time_detail);
        send_time = (TextView)findViewById(R.id.send_time);
        sure_btn = (TextView)findViewById(R.id.sure_btn);
        
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateString = formatter.format(currentTime);
        // Defaults come from one hour ahead so they land after dateString. For example, if the
        // screen opens at 23:30 the default hour is 00, and the day, month and possibly year roll
        // forward with it.
        String nextHour = formatter.format(new Date(currentTime.getTime() + 60 * 60 * 1000L));
        // Fixed offsets into the yyyy-MM-dd HH:mm:ss text: 0-4 is the year, 5-7 the month, 8-10
        // the day and 11-13 the hour, each keeping its leading zero.
        now_year = nextHour.substring(0, 4);
        now_month = nextHour.substring(5, 7);
        now_day = nextHour.substring(8, 10);
        now_hour = nextHour.substring(11, 13);
    }

    private void initData() {
        red_money.setText("¥ "+send_red_edit_money);
        findViewById(R.id.back_red).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.red_problem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendTimerRedActivity.this,CommonProblemActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout choose_send_time = (RelativeLayout)findViewById(R.id.choose_send_time);
        choose_send_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lists are fields reused on every opening, so they are emptied first;
                // otherwise a second opening would append a second copy of every entry.
                year.clear();
                month.clear();
                day.clear();
                hour.clear();
                final Dialog dateDialog = new Dialog(SendTimerRedActivity.this, R.style.pop_dialog);
                dateDialog.setContentView(R.layout.choose_time_red);
                dateDialog.show();
                year_pv = (PickerView)dateDialog.findViewById(R.id.year_pv);
                month_pv = (PickerView)dateDialog.findViewById(R.id.month_pv);
                day_pv = (PickerView)dateDialog.findViewById(R.id.day_pv);
                hour_pv = (PickerView)dateDialog.findViewById(R.id.hour_pv);
                btn_sure = (TextView)dateDialog.findViewById(R.id.btn_sure);
                
                // Only the current calendar year and the next one are offered.
                int this_year = Calendar.getInstance().get(Calendar.YEAR);
                year.add(String.valueOf(this_year));
                year.add(String.valueOf(this_year + 1));
                for (int i = 1; i < 13; i++) {
                    // Zero padding makes entries such as 01 match the two-digit substrings taken
                    // from nextHour, so the default selection can be found.
                    month.add(i < 10 ? "0" + i : "" + i);
                }
                // The first day list is sized from the default year and month through the
                // SpecialCalendar instance.
                isLeapyear = sc.isLeapYear(Integer.valueOf(now_year));
                daysOfMonth = sc.getDaysOfMonth(isLeapyear, Integer.valueOf(now_month));
                for (int i = 1; i < daysOfMonth + 1; i++) {
                    day.add(i < 10 ? "0" + i : "" + i);
                }
                for (int i = 0; i < 24; i++) {
                    hour.add(i < 10 ? "0" + i : "" + i);
                }
                year_pv.setData(year);
                year_pv.setSelected(now_year);
                year_pv.setOnSelectListener(new onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        now_year = text;
                        isLeapyear = sc.isLeapYear(Integer.valueOf(now_year));
                    }
                });
                month_pv.setData(month);
                month_pv.setSelected(now_month);
                month_pv.setOnSelectListener(new onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        now_month = text;
                        day.clear();
                        // Rebuilds the day list for the newly picked month, using the leap flag
                        // from the latest year pick, and lowers now_day to the month's last day
                        // when it no longer fits. For example, with now_day 31 and a 30-day month
                        // it becomes 30 before it is selected.
                        daysOfMonth = sc.getDaysOfMonth(isLeapyear, Integer.valueOf(now_month));
                        if (Integer.valueOf(now_day) > daysOfMonth) {
                            now_day = String.valueOf(daysOfMonth);
                        }
                        for (int i = 1; i < daysOfMonth + 1; i++) {
                            day.add(i < 10 ? "0" + i : "" + i);
                        }
                        day_pv.setData(day);
                         day_pv.setSelected(now_day);
                    }
                });
                day_pv.setData(day);
                day_pv.setSelected(now_day);
                day_pv.setOnSelectListener(new onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        now_day = text;
                    }
                });
                hour_pv.setData(hour);
                hour_pv.setSelected(now_hour);
                hour_pv.setOnSelectListener(new onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        now_hour = text;
                    }
                });
                btn_sure.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minutes and seconds are always :00:00, so only whole hours can be
                        // chosen. The string uses the same pattern as dateString, so one formatter
                        // parses both.
                        the_time = now_year+"-"+now_month+"-"+now_day+" "+now_hour+":00:00";
                        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long dateNow = 0;
                        long dateSelect = 0;
                        // A parse failure leaves dateSelect at 0, so the check below fails and the
                        // invalid-time toast shows.
                        try {
                             dateNow = sdr.parse(dateString).getTime();
                             dateSelect = sdr.parse(the_time).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The chosen time must be strictly later than the opening moment. For
                        // example, if the screen opened at 14:20, 14:00 on the same day is
                        // rejected while the default 15:00 passes.
                        if(dateSelect > dateNow){
                            dateDialog.dismiss();
                            red_send_time_detail.setText("红包将在"+the_time+"准时发出");
                            send_time.setText(the_time);
                            year.clear();
                            month.clear();
                            day.clear();
                            hour.clear();
                            correct = true;
                        }else{
                            QYXApplication.showToast("所选时间不合法");
                        }
                    }
                });
            }
        });
        sure_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A red_count of 1 opens the single-chat picker and any other value opens the
                // group list. Both use request code 99 so onActivityResult can recognise the
                // reply.
                if(correct){
                    if(red_count.equals("1")){
                        Intent intent = new Intent(SendTimerRedActivity.this,PickTalkActivity.class);
                        intent.putExtra("is_red", true);
                        startActivityForResult(intent,99);
                    }else{
                        Intent intent = new Intent(SendTimerRedActivity.this,MyGroupsActivity.class);
                        intent.putExtra("is_red", true);
                        startActivityForResult(intent,99);
                    }
                }else{
                    QYXApplication.showToast("请选择时间");
                }
            }
        });
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to request 99 is forwarded. The time sent back is the text in
        // send_time, which the confirm step filled in.
        if(RESULT_OK == resultCode){
            String chat_id = data.getStringExtra("result");
            String chat_type = data.getStringExtra("chat_type");
            if(requestCode == 99){
                Intent intent = new Intent();
                // Appending an empty string turns a missing extra into the text null rather than a
                // null extra.
                intent.putExtra("result", chat_id + "");
                intent.putExtra("time", send_time.getText().toString());
                intent.putExtra("chat_type", chat_type + "");
                setResult(RESULT_OK, intent);
                finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
