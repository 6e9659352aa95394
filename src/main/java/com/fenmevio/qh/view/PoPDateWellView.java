/*
 * A bottom popup with a day wheel and an hour wheel that lets the user pick a date and a whole
 * hour within three days. The constructor inflates the layout and adds a hidden dimming view to
 * the parent. It then fixes the start time, fills the parallel dates/showDates lists and the hours
 * list, and wires the wheel listeners. When a wheel stops scrolling, wellCurDate and wellCurHour
 * are updated, and getTime joins them. start fades the dimming view in and shows the popup at the
 * bottom; close and any dismissal fade it out again.
 */
package com.fenmevio.qh.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.datepicker.adapter.AbstractWheelTextAdapter;
import com.fenmevio.qh.datepicker.adapter.view.OnWheelChangedListener;
import com.fenmevio.qh.datepicker.adapter.view.OnWheelScrollListener;
import com.fenmevio.qh.datepicker.adapter.view.WheelView;
import com.lanlavia.lib.utils.UI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PoPDateWellView extends PopupWindow {

    /**
     * Set by initDate only when nextDay is false and the hour is 23; it makes the day list start
     * tomorrow and makes initHour(0) offer all 24 hours.
     */
    private boolean isNextDate = false;

    // 滚动控件
    private WheelView dayView;
    private WheelView hourView;


    // 设置字体
    private CalendarTextAdapter mDaydapter;
    private CalendarTextAdapter mHourAdapter;

    /**
     * Current picks read by getTime: wellCurHour is an "HH:00" entry of hours, wellCurDate a
     * "yyyy-MM-dd" entry of dates.
     */
    public String wellCurHour = "";
    public String wellCurDate = "";

    // 定义
    private SimpleDateFormat df;
    private SimpleDateFormat df2;
    private int curYear;
    private int curMonth;
    private int curDate;
    private int curDateMax;
    private int curHour;
    
    private String startTime;
    /**
     * Year, month, day, hour, minute and second parsed from startTime by setStartTime, in that
     * order.
     */
    private int[] timeInt;
    private Date date;

    // 文本转换集合
    private ArrayList<String> dates = new ArrayList<String>();//真实数据
    /**
     * Label shown on the day wheel, "yyyy年MM月dd日", at the same index as its value in dates.
     */
    private ArrayList<String> showDates = new ArrayList<String>();//显示数据

    private ArrayList<String> hours = new ArrayList<String>();

    /**
     * Text sizes setTextviewSize gives the item matching the current pick and every other item.
     */
    private int maxTextSize = 24;
    private int minTextSize = 14;
    private String resultTime = "";

    public boolean isToday = false;
    public boolean isGetBegin = true;
    private ViewGroup mParent;
    private Context mContext;
    private View dateView;
    private View mLayout;
    private Button positiveBtn;
    private Button negativeBtn;
    /**
     * Next-day mode: startTime is pushed one day ahead and the day list begins tomorrow.
     */
    private boolean nextDay=false;

    public PoPDateWellView(Context context, View parent){
        this(context, parent, true, false,false);
    }
    
    /**
     * Always builds a next-day picker; the boolean argument only selects this overload.
     */
    public PoPDateWellView(boolean isNextDay,Context context, View parent){
        this(context, parent, true, false,true);
    }

    /**
     * Behaves exactly like the two-argument constructor.
     */
    public PoPDateWellView(Context context, View parent,int nextHours){
    	this(context, parent, true, false,false);
    }

    public PoPDateWellView(Context context, View parent,boolean isTakevideo){
        this(context, parent, true, isTakevideo,false);
    }
    /**
     * parent must be a ViewGroup, because the dimming view is added to it; any other view makes
     * the cast throw.
     */
    public PoPDateWellView(Context context, View parent, boolean isUserDefined, boolean isTakevideo,boolean isNextDay) {
        this.mParent = (ViewGroup) parent;
        this.mContext = context;
        this.nextDay=isNextDay;
        this.dateView = UI.inflate(context, R.layout.layout_dialog_date_picke2);
        this.positiveBtn =  (Button) dateView.findViewById(R.id.picke_btn_submit2);
        this.negativeBtn =  (Button) dateView.findViewById(R.id.picke_btn_cancel2);

        
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.style_pop_camera_anim);
        setBackgroundDrawable(new BitmapDrawable());

        // Full-size, semi-transparent black view laid over the parent, kept GONE until start fades
        // it in.
        mLayout = new View(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout.setVisibility(View.GONE);
        mLayout.setBackgroundColor(Color.parseColor("#96000000"));
        mLayout.setLayoutParams(layoutParams);
        mParent.addView(mLayout);
        
        //拿到当前时间
        initParam();
        setStartTime();
        initWindow();
        

        // Outside touches and back presses dismiss the window without calling close, so this hook
        // still fades the dimming view out.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                close();
            }
        });

        setContentView(dateView);
    }

    /**
     * 获取起始时间
     */
    private void initParam(){
        date = new Date();
        df = new SimpleDateFormat("yyyyMMddHHmmss");
        if(nextDay){
            // Same 14-digit format, moved one calendar day ahead.
            startTime = getSpecifiedDayAfter("yyyyMMddHHmmss", df.format(date),1);
        }else{
        	startTime = df.format(date);
        }
    }
    
    /**
     * Parses specifiedDay with dayType, adds addDay to the day of month and formats with the same
     * pattern. A lenient Calendar rolls overflow into the next month, so the last day of a 31-day
     * month plus 1 gives the 1st of the next month. If parsing fails, the trace is printed, date
     * stays null and setTime throws.
     */
    public static String getSpecifiedDayAfter(String dayType,String specifiedDay,int addDay){
        Calendar c = Calendar.getInstance();  
        Date date=null;  
        try {  
            date = new SimpleDateFormat(dayType).parse(specifiedDay);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        c.setTime(date);  
        int day=c.get(Calendar.DATE);  
        c.set(Calendar.DATE,day+addDay);  
    
        String dayAfter=new SimpleDateFormat(dayType).format(c.getTime());  
        return dayAfter;  
      }
    
    //解析时间
    private void setStartTime(){
        // startTime must be at least 14 digits in yyyyMMddHHmmss order; each field is cut at a
        // fixed offset.
        timeInt = new int[6];
        timeInt[0] = Integer.valueOf(startTime.substring(0, 4));
        timeInt[1] = Integer.valueOf(startTime.substring(4, 6));
        timeInt[2] = Integer.valueOf(startTime.substring(6, 8));
        timeInt[3] = Integer.valueOf(startTime.substring(8, 10));
        timeInt[4] = Integer.valueOf(startTime.substring(10, 12));
        timeInt[5] = Integer.valueOf(startTime.substring(12, 14));
    }
    
    /**
     * 初始化控件部件
     */
    private void initWindow() {
        dayView = (WheelView) dateView.findViewById(R.id.picke_day2);
        hourView = (WheelView) dateView.findViewById(R.id.picke_hours2);

        // Three days: today plus the next two, or the three days from tomorrow with nextDay or at
        // 23 o'clock. dates
        // and showDates are filled in step, so one index names the same day in both.
        initDate(3);

        // The day wheel shows showDates; dates supplies the value at the same index.
        mDaydapter = new CalendarTextAdapter(mContext, showDates, 0, maxTextSize, minTextSize);
        dayView.setVisibleItems(5);
        dayView.setViewAdapter(mDaydapter);
        dayView.setCurrentItem(0);

        dayView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mDaydapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mDaydapter);
            }
        });

        dayView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) mDaydapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mDaydapter);
                
               initHour(wheel.getCurrentItem());
                
               mHourAdapter = new CalendarTextAdapter(mContext, hours, 0, maxTextSize, minTextSize);
                hourView.setVisibleItems(5);
                hourView.setViewAdapter(mHourAdapter);
                wellCurHour = hours.get(0);
                hourView.setCurrentItem(0 , true);//跳到0
                
                // The stored date comes from dates, not from the displayed label.
                wellCurDate = dates.get(wheel.getCurrentItem());
            }
        });
        
        
        //hourView的拼装
        initHour(0);
        
        wellCurHour = hours.get(0);
        wellCurDate = dates.get(0);
       

        mHourAdapter = new CalendarTextAdapter(mContext, hours, 0, maxTextSize, minTextSize);
        hourView.setVisibleItems(5);
        hourView.setViewAdapter(mHourAdapter);
        hourView.setCurrentItem(0);

        // Highlights the starting hour, because no scroll event has fired yet.
        String hourText = hours.get(0);
        setTextviewSize(hourText, mHourAdapter);

        hourView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mHourAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mHourAdapter);
            }
        });

        hourView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) mHourAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mHourAdapter);
                wellCurHour = currentText;
                // Reads the value from hours by index, replacing the text taken from the adapter
                // on the line above.
                wellCurHour = hours.get(wheel.getCurrentItem());
            }
        });

    }

    /**
     * Both branches add cout entries. With cout 3 and nextDay (or at 23 o'clock), cout becomes 4
     * and i runs 1..3,
     * giving tomorrow and the two days after. df is replaced with a date-only pattern; initParam
     * has already used the 14-digit one.
     */
    private void initDate(int cout) {
        date = new Date();
        df = new SimpleDateFormat("yyyy-MM-dd");
        df2 = new SimpleDateFormat("yyyy年MM月dd日");
        String strDay1 = df.format(date);
        String strDay2 = df2.format(date);
        // At 23 o'clock initHour(0) would find no later whole hour today, so the list starts from
        // tomorrow.
        isNextDate = !nextDay && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23;
        if(nextDay || isNextDate){
        	//去掉当天,从第二天开始
            cout = cout+1;
            for (int i = 1; i <cout; i++) {  
            	dates.add(PoPDateWellView.getSpecifiedDayAfter("yyyy-MM-dd",strDay1, i));
            	showDates.add(PoPDateWellView.getSpecifiedDayAfter("yyyy年MM月dd日",strDay2, i));
            }
        }else{
        	for (int i = 0; i <cout; i++) {  
	        	dates.add(PoPDateWellView.getSpecifiedDayAfter("yyyy-MM-dd",strDay1, i));
	        	showDates.add(PoPDateWellView.getSpecifiedDayAfter("yyyy年MM月dd日",strDay2, i));
            }
        }
    }

    /**
     * Builds cout consecutive dates by hand from curDate, spilling into the next month (and year
     * after December) past curDateMax. For example, with curDate 30 in a 31-day month and cout 3:
     * num is 1, so i=0 gives 30, i=1 gives 31 and i=2 gives day 01 of the next month. Next-month
     * days are written as "0" plus count, which keeps two digits while count stays below 10.
     */
    private void initDate2(int cout) {
        Calendar calendar = Calendar.getInstance();
        boolean isNextYear = false;

        if (!nextDay) {
            curYear = calendar.get(Calendar.YEAR);
            curMonth = calendar.get(Calendar.MONTH) + 1;
            if (curMonth == 12) {
                isNextYear = true;
            } else {
                int nextMonth = curMonth + 1;
            }
            curDate = calendar.get(Calendar.DATE);
        } else {
            curYear = timeInt[0];
            curMonth = timeInt[1];
            curDate = timeInt[2];
        }

        curDateMax = getDay(curYear, curMonth);
        // At 23 o'clock the start moves to the next day, wrapping to day 1 when today is the
        // month's last day.
        if (calendar.get(Calendar.HOUR_OF_DAY) == 23 && curDate == curDateMax) {
            curDate = 1;
            int nextMonth = curMonth + 1;
            isNextDate = true;
        }
        else if (calendar.get(Calendar.HOUR_OF_DAY) == 23) {
            curDate = curDate + 1;
        }

        String parmMonth = "";
        if (curMonth < 10) {
            parmMonth = "0" + curMonth;
        } else {
            parmMonth = "" + curMonth;
        }

        String parmNextMonth = "";
        if (curMonth == 12) {
            parmNextMonth = "01";
        } else if (curMonth < 9) {
            parmNextMonth = "0" + (curMonth + 1);
        } else {
            parmNextMonth = "" + (curMonth + 1);
        }

        // Days left in the month after curDate; loop indices up to num stay in the current month.
        int num = curDateMax - curDate;

        dates.clear();
        showDates.clear();
        cout = cout + 1;
        int count = 1;
        for (int i = 0; i < cout - 1; i++) {
            if (i <= num) {
                if ((curDate + i) < 10) {
                    dates.add(curYear + "-" + parmMonth + "-0" + (curDate + i));
                    showDates.add(curYear + "年" + parmMonth + "月0" + (curDate + i) + "日");
                } else {
                    dates.add(curYear + "-" + parmMonth + "-" + (curDate + i));
                    showDates.add(curYear + "年" + parmMonth + "月" + (curDate + i) + "日");
                }
            } else {
                if (isNextYear) {
                    dates.add(curYear + 1 + "-" + parmNextMonth + "-0" + (count));
                    showDates.add(curYear + 1 + "年" + parmNextMonth + "月0" + (count) + "日");
                } else {
                    dates.add(curYear + "-" + parmNextMonth + "-0" + (count));
                    showDates.add(curYear + "年" + parmNextMonth + "月0" + (count) + "日");
                }
                count = count + 1;
            }
        }
    }

    /**
     * Index 0 (the first listed day) gets the whole hours after the current one: with curHour 20,
     * num is 4 and i runs 1..3, giving 21:00, 22:00 and 23:00. The first day when isNextDate is
     * set, index 0 at hour 23, and any other index all get 00:00 through 23:00. The list is
     * cleared first, so adapters holding it see the new contents.
     */
    private void initHour(int isFristDate) {
        hours.clear();
        //大于23的当天默认从第一开始
        if (isFristDate == 0 && isNextDate) {
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    hours.add("0" + i + ":00");
                } else {
                    hours.add(i + ":00");
                }
            }
        } else if (isFristDate == 0) {
            curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (curHour < 23) {
                int num = 24 - curHour;
                for (int i = 1; i < num; i++) {
                    if ((curHour + i) < 10) {
                        hours.add("0" + (curHour + i) + ":00");
                    } else {
                        hours.add((curHour + i) + ":00");
                    }
                }
            } else {
                for (int i = 0; i < 24; i++) {
                    if (i < 10) {
                        hours.add("0" + i + ":00");
                    } else {
                        hours.add(i + ":00");
                    }
                }
            }
        } else {
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    hours.add("0" + i + ":00");
                } else {
                    hours.add(i + ":00");
                }
            }
        }
    }

    /**
     * Days in the month: 31 for months 1, 3, 5, 7, 8, 10 and 12, and 30 for the rest. February
     * gets 29 whenever year % 4 is 0, otherwise 28; month 4 gives 30.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        switch (year % 4) {
            case 0:
                flag = true;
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

    public String getTime() {
        // Date and hour joined with a space, giving "yyyy-MM-dd HH:00".
        resultTime = wellCurDate + " " + wellCurHour;

        System.out.println("resultTime: "+resultTime);
        return resultTime;
    }

    /**
     * Only attaches the listener; the popup stays open unless the listener itself calls close.
     */
    public void setOnPositiveListener(View.OnClickListener onPositiveListener){
    	positiveBtn.setOnClickListener(onPositiveListener);
    }

    public void setOnNegativeListener(View.OnClickListener onNegativeListener){
    	negativeBtn.setOnClickListener(onNegativeListener);
    }
    
    /**
     * Fades the dimming view in over 300 ms while the popup is shown at the bottom of the parent.
     */
    public void start() {
        mLayout.setVisibility(View.VISIBLE);
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(mLayout, "alpha", 0.0f, 1.0f);
        alphaAnimator.setDuration(300).start();
        showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Dismisses at once, fades the dimming view out over 300 ms and sets it GONE when the fade
     * ends.
     */
    public void close() {
        dismiss();
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(mLayout, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Enlarges each text view held by the adapter whose text equals the given item and shrinks the
     * rest. Matching is by text, so equal labels would all be enlarged, and only views the adapter
     * currently holds are touched.
     */
    public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTextViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }

    }

    /**
     * 时间数组适配器
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem,
                int maxsize, int minsize) {
            super(context, R.layout.layout_well_view_item, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Appending "" turns the entry into a CharSequence for the wheel.
            return list.get(index) + "";
        }
    }

}
