/*
 * Builds a numeric keypad for entering a meter reading with a fixed number of decimal places and
 * reports each key action to one registered listener. Every key in the inflated layout shares one
 * click handler, which either puts a digit, dot or delete into the two text buffers for the
 * integer and decimal parts, or sends a navigation key straight to the listener with an empty
 * text. After each digit, dot or delete press, the handler rebuilds the reading as the integer
 * part, a dot and the zero-padded decimals, then passes it on as KBNum. clean() must run before
 * the first key press, since both buffers start out null.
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

public class MeterReadingKeyboardView extends LinearLayout {
    /**
     * Type codes passed as the first argument of ItemClickListener.itemClick; the navigation keys
     * send KBPrevious, KBNext, KBComplete or KBLight, and every reading update sends KBNum.
     */
    public static final int KBPrevious = 0;
    public static final int KBNext = 1;
    public static final int KBComplete = 2;
    public static final int KBLight = 3;
    public static final int KBNum = 4;
    public static final int MeterReadingComplete = 5;

    /**
     * True once the dot key has been pressed, so later digits go to tempNum2; delete clears it
     * again when it empties either buffer.
     */
    private boolean isPoint;//是否小数点
    /**
     * Code of the last pressed key: 0 to 9 for digits, 10 for the dot, 11 for delete and -1 for
     * navigation keys, which skip the reading update below the switch.
     */
    private int primaryCode = 0;
    private TextView tv_key_previous, tv_key_next;
    private Context mContext;
    /**
     * Digits typed before and after the dot; tempNum1 holds at most 8 characters and tempNum2 at
     * most limitNum.
     */
    private String tempNum1, tempNum2;

    private int limitNum = 2;// 小数点后限制收个数
    private ItemClickListener itemClickListener;
    /**
     * Shared click handler for every key: the switch sets primaryCode and handles delete and
     * navigation keys, then the block after it updates the buffers and emits the reading.
     */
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
                    //输入点击事件
                    primaryCode = 10;
                    break;
                case R.id.tv_key_del:
                    //删除点击事件
                    primaryCode = 11;
                    // Delete removes the last decimal digit first and only touches the integer
                    // part once no decimals remain; isPoint is cleared when the trimmed buffer
                    // becomes empty, so the next digit goes to the integer part.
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
                case R.id.tv_key_complete:
                    // -1 keeps the reading block below from running, so a navigation key sends
                    // only its own type code.
                    primaryCode = -1;
                    typeChange(KBComplete, "");
                    break;
                case R.id.tv_key_light:
                    primaryCode = -1;
                    typeChange(KBLight, "");
                    break;
                case R.id.tv_key_previous:
                    primaryCode = -1;
                    typeChange(KBPrevious, "");

                    break;
                case R.id.tv_key_next:
                    primaryCode = -1;
                    typeChange(KBNext, "");
                    break;
            }
            String str = "";
            // Runs for digits, the dot (10) and delete (11); dot and delete change no buffer here
            // but still send the current reading again.
            if (primaryCode >= 0) {
                if (primaryCode == 10) {
                    isPoint = true;
                } else if (primaryCode < 10) {

                    if (isPoint) {
                        // Digits past either limit are dropped without notice, but the unchanged
                        // reading is still sent.
                        if (tempNum2.length() < limitNum) {
                            tempNum2 = tempNum2 + String.valueOf(primaryCode);
                        }
                    } else {
                        if (tempNum1.length() < 8) {
                            tempNum1 = tempNum1 + String.valueOf(primaryCode);
                        }

                    }

                }

                // An empty integer part is shown as 0. With limitNum 2, the keys 1, 2, dot, 5 give
                // tempNum1 "12", tempNum2 "5" and resoult "12.50".
                if (tempNum1.length() == 0) {
                    str = "0";
                } else {
                    str = "" + tempNum1 ;
                }
                String resoult = str + "." + getTempNum2Str(tempNum2);
                // The reading reaches the listener only when RegUtils.isMoney accepts it with
                // limitNum decimals.
                if (RegUtils.isMoney(resoult, limitNum))
                    typeChange(KBNum, resoult);

                // A lone leading 0 is removed from the buffer after it is shown, so pressing 0 and
                // then 7 yields 7.00 rather than 07.00.
                if (str.equals("0")) {
                    tempNum1 = "";
                }
            }

        }
    };


    public MeterReadingKeyboardView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MeterReadingKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Inflates the keypad layout into this view and wires every key to the shared handler; the
     * previous and next keys are kept in fields so their enabled state and colour can be changed
     * later.
     */
    public void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_meter_reading_keybord, this, true);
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

        findViewById(R.id.tv_key_light).setOnClickListener(onClickListener);

        tv_key_previous = (TextView) findViewById(R.id.tv_key_previous);
        tv_key_next = (TextView) findViewById(R.id.tv_key_next);
        findViewById(R.id.tv_key_complete).setOnClickListener(onClickListener);
        tv_key_previous.setOnClickListener(onClickListener);
        tv_key_next.setOnClickListener(onClickListener);

    }


    /**
     * Pads the decimal digits with trailing zeros up to limitNum: with limitNum 2, "5" becomes
     * "50" and "" becomes "00"; a string already at or past the limit is returned unchanged.
     */
    private String getTempNum2Str(String str) {
        String temp = "";
        for (int i = 0; i < limitNum - str.length(); i++) {
            temp += "0";
        }
        return str + temp;
    }

    /**
     * Does nothing until addItemClickListener has set a listener.
     */
    private void typeChange(int type, String str) {
        if (itemClickListener != null) {
            itemClickListener.itemClick(type, str);
        }

    }

    /**
     * Empties the reading; call it before the first key press and whenever a new reading starts.
     */
    public void clean() {
        tempNum1 = "";
        tempNum2 = "";
        isPoint = false;
    }

    /**
     * Disabling the key also stops its clicks, and the text colour switches between text_color1
     * and text_color3 to show the state.
     */
    public void setPreviousEnable(boolean isPrevious) {
        tv_key_previous.setEnabled(isPrevious);
        if (isPrevious)
            tv_key_previous.setTextColor(CommonUtils.getColor(R.color.text_color1));
        else
            tv_key_previous.setTextColor(CommonUtils.getColor(R.color.text_color3));
    }

    public void setNextEnable(boolean isNext) {
        tv_key_next.setEnabled(isNext);
        if (isNext) {
            tv_key_next.setTextColor(CommonUtils.getColor(R.color.text_color1));
        } else {
            tv_key_next.setTextColor(CommonUtils.getColor(R.color.text_color3));
        }
    }

    /**
     * Sets how many decimal digits are accepted, padded and checked by RegUtils.isMoney; digits
     * already typed are not trimmed.
     */
    public void setLimitNum(int num) {
        limitNum = num;
    }


    /**
     * A flag the host stores and reads back; nothing else in this view reads or changes it.
     */
    private boolean isShowing;

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public boolean getShowing() {
        return isShowing;
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public interface ItemClickListener {
        void itemClick(int type, String text);
    }

}
