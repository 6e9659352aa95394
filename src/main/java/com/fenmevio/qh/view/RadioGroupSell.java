/*
 * Four-option price selector that acts like a radio group made of check boxes inside clickable
 * rows. initView inflates the layout and binds the rows to one shared listener. initData then
 * fills each box with a price and its label with a percentage. A tap on a row checks that box
 * alone, reports its text to the registered callback, turns the chosen text white and turns the
 * rest black. setItemUnEnabled freezes the selection by making the listener ignore all later taps.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Prices;

import java.util.List;

/**
 * 出售价格选择
 */
public class RadioGroupSell extends LinearLayout {

    /**
     * Once cleared by setItemUnEnabled it is never set back to true in this class, so the freeze
     * lasts for this view's lifetime.
     */
    private boolean itemEnabled = true;

    private LinearLayout layoutBtn1;
    private LinearLayout layoutBtn2;
    private LinearLayout layoutBtn3;
    private LinearLayout layoutBtn4;

    private CheckBox sellRBtn1, sellRBtn2, sellRBtn3, sellRBtn4;
    private TextView textNumber1, textNumber2, textNumber3, textNumber4;

    public RadioGroupSell(Context context) {
        this(context, null);
    }

    public RadioGroupSell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Called from the constructor. The listener field it registers is already set at this point,
     * because field initializers run right after super returns and before initView is called.
     */
    public void initView() {
        inflate(getContext(), R.layout.layout_radio_group_sell, this);
        layoutBtn1 = (LinearLayout) findViewById(R.id.select_sell_layout_btn1);
        layoutBtn2 = (LinearLayout) findViewById(R.id.select_sell_layout_btn2);
        layoutBtn3 = (LinearLayout) findViewById(R.id.select_sell_layout_btn3);
        layoutBtn4 = (LinearLayout) findViewById(R.id.select_sell_layout_btn4);

        layoutBtn1.setOnClickListener(listener);
        layoutBtn2.setOnClickListener(listener);
        layoutBtn3.setOnClickListener(listener);
        layoutBtn4.setOnClickListener(listener);

        sellRBtn1 = (CheckBox) findViewById(R.id.select_sell_rbtn1);
        sellRBtn2 = (CheckBox) findViewById(R.id.select_sell_rbtn2);
        sellRBtn3 = (CheckBox) findViewById(R.id.select_sell_rbtn3);
        sellRBtn4 = (CheckBox) findViewById(R.id.select_sell_rbtn4);
        textNumber1 = (TextView) findViewById(R.id.select_sell_text_number1);
        textNumber2 = (TextView) findViewById(R.id.select_sell_text_number2);
        textNumber3 = (TextView) findViewById(R.id.select_sell_text_number3);
        textNumber4 = (TextView) findViewById(R.id.select_sell_text_number4);
    }

    /**
     * Reads indices 0 to 3 directly, so the list must hold at least four entries or get throws
     * IndexOutOfBoundsException. A null entry leaves that row with its layout text. Each label is
     * the scale's String.valueOf followed by the suffix %的人选择.
     */
    public void initData(List<Prices.PricesData> datas) {
        Prices.PricesData p1 = datas.get(0);
        if (p1 != null) {
            sellRBtn1.setText(String.valueOf(p1.price));
            textNumber1.setText(String.valueOf(p1.scale)+"%的人选择");
        }

        Prices.PricesData p2 = datas.get(1);
        if (p2 != null) {
            sellRBtn2.setText(String.valueOf(p2.price));
            textNumber2.setText(String.valueOf(p2.scale)+"%的人选择");
        }

        Prices.PricesData p3 = datas.get(2);
        if (p3 != null) {
            sellRBtn3.setText(String.valueOf(p3.price));
            textNumber3.setText(String.valueOf(p3.scale)+"%的人选择");
        }

        Prices.PricesData p4 = datas.get(3);
        if (p4 != null) {
            sellRBtn4.setText(String.valueOf(p4.price));
            textNumber4.setText(String.valueOf(p4.scale)+"%的人选择");
        }

    }

    /**
     * One-way switch: from now on the listener returns at once, keeping whichever row was checked
     * last.
     */
    public void setItemUnEnabled(){
        itemEnabled = false;
    }



    /**
     * Must be set before the first enabled tap, since listener calls click on it without a null
     * check.
     */
    public OnCheckItemClickListener onCheckItemClickListener;

    public void setOnCheckItemClickListener(
            OnCheckItemClickListener onCheckItemClickListener) {
        this.onCheckItemClickListener = onCheckItemClickListener;
    }

    /**
     * Receives the chosen box's text, which is the price string written by initData or the
     * layout's default text.
     */
    public static interface OnCheckItemClickListener {
        void click(String btnText);
    }

    /**
     * Shared by the four rows. Each case checks the tapped box and clears the other three, so at
     * most one box is checked. The callback gets the new price before the colours change; the
     * checked box's text then turns white and the others black. Any other view id does nothing.
     */
    public OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A frozen group ignores taps and leaves both the checks and the colours as they were.
            if(!itemEnabled){
                return;
            }
            switch (v.getId()) {
                case R.id.select_sell_layout_btn1:
                    sellRBtn1.setChecked(true);
                    sellRBtn2.setChecked(false);
                    sellRBtn3.setChecked(false);
                    sellRBtn4.setChecked(false);
                    onCheckItemClickListener.click(sellRBtn1.getText().toString());
                    sellRBtn1.setTextColor(Color.parseColor("#ffffffff"));
                    sellRBtn2.setTextColor(Color.parseColor("#ff000000"));
                    sellRBtn3.setTextColor(Color.parseColor("#ff000000"));
                    sellRBtn4.setTextColor(Color.parseColor("#ff000000"));
                    break;
                case R.id.select_sell_layout_btn2:
                    sellRBtn1.setChecked(false);
                    sellRBtn2.setChecked(true);
                    sellRBtn3.setChecked(false);
                    sellRBtn4.setChecked(false);
                    onCheckItemClickListener.click(sellRBtn2.getText().toString());
                    sellRBtn1.setTextColor(Color.parseColor("#ff000000"));
                    sellRBtn2.setTextColor(Color.parseColor("#ffffffff"));
                    sellRBtn3.setTextColor(Color.parseColor("#ff000000"));
                    sellRBtn4.setTextColor(Color.parseColor("#ff000000"));
                    break;
                case R.id.select_sell_layout_btn3:
                    sellRBtn1.setChecked(false);
                    sellRBtn2.setChecked(false);
                    sellRBtn3.setChecked(true);
                    sellRBtn4.setChecked(false);
                    onCheckItemClickListener.click(sellRBtn3.getText().toString());
                    sellRBtn1.setTextColor(Color.parseColor("#ff000000"));
                    sellRBtn2.setTextColor(Color.parseColor("#ff000000"));
                    sellRBtn3.setTextColor(Color.parseColor("#ffffffff"));
                    sellRBtn4.setTextColor(Color.parseColor("#ff000000"));
                    break;
                case R.id.select_sell_layout_btn4:
                    sellRBtn1.setChecked(false);
                    sellRBtn2.setChecked(false);
                    sellRBtn3.setChecked(false);
                    sellRBtn4.setChecked(true);
                    onCheckItemClickListener.click(sellRBtn4.getText().toString());
                    sellRBtn1.setTextColor(Color.parseColor("#ff000000"));
                    sellRBtn2.setTextColor(Color.parseColor("#ff000000"));
                    sellRBtn3.setTextColor(Color.parseColor("#ff000000"));
                    sellRBtn4.setTextColor(Color.parseColor("#ffffffff"));
                    break;
            }
        }
    };

    /**
     * Registers the shared listener on row 2 again, which initView already did, and returns box
     * 2's current text without checking the box or calling the callback.
     */
    public String setOnclickPricelayout2(){
        layoutBtn2.setOnClickListener(listener);
        String data2 = sellRBtn2.getText().toString();
        return data2;
    }

    /**
     * Same as the row 2 variant, applied to row 3 and box 3.
     */
    public String setOnclickPricelayout3(){
        layoutBtn3.setOnClickListener(listener);
        String data3 = sellRBtn3.getText().toString();
        return data3;
    }

    /**
     * Same as the row 2 variant, applied to row 4 and box 4.
     */
    public String setOnclickPricelayout4(){
        layoutBtn4.setOnClickListener(listener);
        String data4 = sellRBtn4.getText().toString();
        return data4;
    }
}
