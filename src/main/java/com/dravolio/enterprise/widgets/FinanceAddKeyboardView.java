/*
 * Implements an on-screen money keypad: each key tap maps to a code, edits an integer part of up
 * to eight digits and a fractional part of up to two, then redraws the amount in tv_money as a
 * two-decimal string. The two save keys skip the editing and only report KBSave or KBSaveAgain to
 * the registered ItemClickListener. Callers read the result with getMoney, reset it with clean and
 * pick the amount colour with setIncome, and all three act on the same tv_money that the click
 * handler writes.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.RegUtils;

public class FinanceAddKeyboardView extends LinearLayout {
    /**
     * Codes passed to ItemClickListener.itemClick when the save or save-again key is tapped.
     */
    public static final int KBSave = 0;
    public static final int KBSaveAgain = 1;

    private Context mContext;
    /**
     * Code of the last key: 0 to 9 for digits, 10 for the dot, 11 for delete and -1 for either
     * save key.
     */
    private int primaryCode = 0;
    private TextView tv_money;
    private ItemClickListener itemClickListener;

    /**
     * Integer digits typed so far, at most eight; empty means zero.
     */
    private String tempNum1 = "";
    /**
     * Fractional digits, at most two; isPoint says whether new digits go here.
     */
    private String tempNum2 = "";
    private boolean isPoint;
    private boolean isIncome;

    public FinanceAddKeyboardView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FinanceAddKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_finance_add_keybord, this, true);
        findViewById(R.id.tv_key_0).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_1).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_2).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_3).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_4).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_5).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_6).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_7).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_8).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_9).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_dot).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_del).setOnClickListener(onClickListener);
        findViewById(R.id.tv_save_again).setOnClickListener(onClickListener);
        findViewById(R.id.tv_save).setOnClickListener(onClickListener);
        tv_money = findViewById(R.id.tv_money);
    }

    private void typeChange(int type) {
        // Forwards a save code only when a listener is registered, so save taps before
        // addItemClickListener have no effect.
        if (itemClickListener != null) itemClickListener.itemClick(type);
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_key_0:
                    primaryCode = 0;
                    break;
                case R.id.tv_key_1:
                    primaryCode = 1;
                    break;
                case R.id.tv_key_2:
                    primaryCode = 2;
                    break;
                case R.id.tv_key_3:
                    primaryCode = 3;
                    break;
                case R.id.tv_key_4:
                    primaryCode = 4;
                    break;
                case R.id.tv_key_5:
                    primaryCode = 5;
                    break;
                case R.id.tv_key_6:
                    primaryCode = 6;
                    break;
                case R.id.tv_key_7:
                    primaryCode = 7;
                    break;
                case R.id.tv_key_8:
                    primaryCode = 8;
                    break;
                case R.id.tv_key_9:
                    primaryCode = 9;
                    break;
                case R.id.tv_key_dot:
                    primaryCode = 10;
                    break;
                case R.id.tv_key_del:
                    primaryCode = 11;
                    // Delete removes the last fractional digit first and only then the last
                    // integer digit; a part left empty turns decimal entry off again.
                    if (tempNum2.length() != 0) {
                        tempNum2 = tempNum2.substring(0, tempNum2.length() - 1);
                        if (tempNum2.length() == 0) {
                            isPoint = false;
                        }
                    } else if (tempNum1.length() != 0) {
                        tempNum1 = tempNum1.substring(0, tempNum1.length() - 1);
                        if (tempNum1.length() == 0) {
                            isPoint = false;
                        }
                    }
                    break;
                case R.id.tv_save:
                    primaryCode = -1;
                    typeChange(KBSave);
                    break;
                case R.id.tv_save_again:
                    primaryCode = -1;
                    typeChange(KBSaveAgain);
                    break;
            }

            // Save keys stop here, so they never change the digits or the shown amount.
            if (primaryCode < 0) return;

            if (primaryCode == 10) {
                isPoint = true;
            } else if (primaryCode < 10) {
                if (isPoint) {
                    // Digits beyond the second decimal or the eighth integer digit are dropped
                    // silently.
                    if (tempNum2.length() < 2)
                        tempNum2 += String.valueOf(primaryCode);
                } else {
                    if (tempNum1.length() < 8) {
                        tempNum1 += String.valueOf(primaryCode);
                    }
                }
            }
            // Builds the shown text by padding: integer "12" with fraction "5" gives "12.50", and
            // two empty parts give "0.00".
            String num1 = "";
            if (tempNum1.length() == 0) num1 = "0";
            else num1 += tempNum1;
            String num2 = "";
            if (tempNum2.length() == 0) num2 = "00";
            else {
                if (tempNum2.length() == 1)
                    num2 = tempNum2 + "0";
                else num2 = tempNum2;
            }
            String money = num1 + "." + num2;
            // The amount is shown only when RegUtils.isMoney accepts it; otherwise tv_money keeps
            // its previous text.
            if (RegUtils.isMoney(money))
                tv_money.setText(money);
            // Drops a lone typed zero so no leading zero builds up: keys 0 then 7 leave tempNum1
            // as "" and then "7", showing "0.00" and then "7.00".
            if (num1.equals("0")) {
                tempNum1 = "";
            }
        }
    };

    /**
     * Resets both parts, decimal mode and the shown amount to "0.00"; the listener and colour are
     * left as they are.
     */
    public void clean() {
        tempNum1 = "";
        tempNum2 = "";
        tv_money.setText("0.00");
        isPoint = false;
    }

    /**
     * Stores the flag and colours the amount with state_color4 for income or state_color2
     * otherwise.
     */
    public void setIncome(boolean isIncome) {
        this.isIncome = isIncome;
        tv_money.setTextColor(CommonUtils.getColor(isIncome ? R.color.state_color4 : R.color.state_color2));
    }

    /**
     * Returns the shown text, not the raw digits, so it carries the padded decimals.
     */
    public String getMoney(){
        return tv_money.getText().toString();
    }

    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void itemClick(int type);
    }
}
