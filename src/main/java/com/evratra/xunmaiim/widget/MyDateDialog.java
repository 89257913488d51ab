/*
 * Bottom sheet with year, month and day wheels that reports the chosen date through
 * IDateDailogListener. The constructor stores a starting date; showDialog shows the Dialog and
 * then attaches the view built by getDataPick. One scroll listener is shared by all three wheels.
 * Whenever any wheel stops, it rebuilds the day wheel for the current year and month and caches
 * mYear, mMonth and mDay, which the confirm button reports. Those cache fields hold a 1-based
 * month, while selectedMonth and the month wheel index are 0-based.
 */
package com.evratra.xunmaiim.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelvalor.android.weight.datepicker.wheelview.OnWheelScrollListener;
import com.pelvalor.android.weight.datepicker.wheelview.WheelView;
import com.pelvalor.android.weight.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.IDateDailogListener;

import java.util.Calendar;

public class MyDateDialog {
    private WheelView year;// 创建対象
    private WheelView month;// 创建対象
    private WheelView day;// 创建対象
    private Context mContext;
    private LayoutInflater inflater = null;
    private int mYear = 1;
    private int mMonth = 0;
    private int mDay = 1;
    private Dialog dialog = null;
    private IDateDailogListener mDailogListener;
    private int minYear = 1900;

    /**
     * _selectedMonth is 0-based like Calendar.MONTH and _selectedDay is 1-based. If any of the
     * three is -1, the wheels open on today instead.
     */
    public MyDateDialog(int _selectedYear, int _selectedMonth, int _selectedDay, Context _Context, IDateDailogListener _DailogListener) {
        this.inflater = LayoutInflater.from(_Context);
        this.mContext = _Context;
        this.mDailogListener = _DailogListener;
        this.selectedYear = _selectedYear;
        this.selectedMonth = _selectedMonth;
        this.selectedDay = _selectedDay;
    }

    /****
     * 显示窗口
     ***/
    public void showDialog() {
        dialog = new Dialog(mContext, R.style.pop_dialog);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        win.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(getDataPick());
    }

    /**
     * Field initializers run before the constructor body regardless of where they appear, so the
     * values set in the constructor are the ones kept.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;

    /****
     * 生成日期窗口
     ***/
    private View getDataPick() {
        Calendar c = Calendar.getInstance();
        int norYear = c.get(Calendar.YEAR);
        // The day wheel starts with the length of the month the wheels will open on.
        int curYear = (selectedDay != -1 && selectedMonth != -1 && selectedYear != -1) ? selectedYear : norYear;
        int curMonth = (selectedDay != -1 && selectedMonth != -1 && selectedYear != -1) ? selectedMonth + 1 : c.get(Calendar.MONTH) + 1;
        View view = inflater.inflate(R.layout.wheel_date_picker, null);
        year = (WheelView) view.findViewById(R.id.year);

        // Year items run from minYear (1900) to the current year, so an item index is the year
        // minus 1900; 1900 is index 0.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(mContext, minYear, norYear);
        numericWheelAdapter1.setLabel(mContext.getResources().getString(R.string.year));
        year.setViewAdapter(numericWheelAdapter1);
        // Cyclic wheels wrap around, so scrolling past the current year lands back on 1900, and
        // scrolling past December lands on January.
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);
        month = (WheelView) view.findViewById(R.id.month);
        // Month items are 1 to 12, shown as two digits. Index 0 is month 1, which is why a 0-based
        // selectedMonth or Calendar.MONTH is used directly as the index.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(mContext, 1, 12, "%02d");
        numericWheelAdapter2.setLabel(mContext.getResources().getString(R.string.month));
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) view.findViewById(R.id.day);
        // This installs the day adapter sized for curYear and curMonth before the current day is
        // chosen below.
        initDay(curYear, curMonth);
        day.setCyclic(true);

        year.setVisibleItems(7);// 设置显示行数
        month.setVisibleItems(7);// 设置显示行数
        day.setVisibleItems(7);// 设置显示行数


        if (selectedDay != -1 && selectedMonth != -1 && selectedYear != -1) {
            // selectedYear must lie between 1900 and the current year to map onto a year item.
            year.setCurrentItem(selectedYear - minYear);
            month.setCurrentItem(selectedMonth);
            day.setCurrentItem(selectedDay - 1);
        } else {
            year.setCurrentItem(c.get(Calendar.YEAR) - minYear);
            month.setCurrentItem(c.get(Calendar.MONTH));
            day.setCurrentItem(c.get(Calendar.DATE) - 1);
        }
        day.addScrollingListener(scrollListener);

        view.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each value is padded with %02d, so month 3 becomes "03" and a four-digit year is
                // unchanged. The last two arguments are always empty strings, and the dialog is
                // dismissed after reporting.
                mDailogListener.OnDailogChick(String.format("%02d", mYear), String.format("%02d", mMonth), String.format("%02d", mDay), "", "");
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        // These run once the view is built, so confirming before any wheel stops scrolling reports
        // the date the wheels show, with a 1-based month.
        mDay = day.getCurrentItem() + 1;
        mYear = year.getCurrentItem() + minYear;
        mMonth = month.getCurrentItem() + 1;
        return view;
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int n_year = year.getCurrentItem() + minYear;
            int n_month = month.getCurrentItem() + 1;
            // The day adapter is replaced on every stop. Moving from month 1 to month 2 of a
            // non-leap year shrinks the wheel from 31 to 28 items.
            initDay(n_year, n_month);
            // The day is read after the rebuild, so it is taken against the new adapter.
            mDay = day.getCurrentItem() + 1;
            mYear = n_year;
            mMonth = n_month;
        }
    };

    private void initDay(int arg1, int arg2) {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(mContext, 1, getDay(arg1, arg2), "%02d");
        numericWheelAdapter.setLabel(mContext.getResources().getString(R.string.day));
        day.setViewAdapter(numericWheelAdapter);
    }

    /**
     * month is 1-based and the leap rule is Gregorian. 1900 is divisible by 4 and 100 but not by
     * 400, so its February has 28 days, while 2000 is divisible by 400 and gets 29. Any month
     * outside 1 to 12 falls to the default of 30.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        switch (year % 4) {
            case 0:
                // century years are leap years only when divisible by 400
                flag = year % 100 != 0 || year % 400 == 0;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

}
