/*
 * Stepper view that shows an integer in tv_text, kept between minValue and maxValue, which default
 * to 0 and 100. tv_subtract raises the value and tv_add lowers it. A tap steps once. Pressing and
 * holding starts a background thread that repeats the step every 100 ms and posts each new value
 * through setHander, so setValue runs on the handler's thread. setValue writes the text and
 * reports the value as a string to the registered ItemClickListener. The hold loops run only while
 * isAdd or isSubtract is true.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;

public class AddAndSubtractView extends LinearLayout {

    private TextView tv_add, tv_subtract, tv_text;

    /**
     * Reads the number back from the text on each tap, so non-numeric text throws
     * NumberFormatException. At a bound nothing changes: with value 100 and maxValue 100,
     * tv_subtract does nothing.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tv_subtract) {
                int val = Integer.parseInt(tv_text.getText().toString());
                if (val < maxValue) {
                    val++;
                    tv_text.setText("" + val);
                    setValue(val);
                }
            } else if (v == tv_add) {
                int val = Integer.parseInt(tv_text.getText().toString());
                if (val > minValue) {
                    val--;
                    setValue(val);
                }
            }
        }
    };

    /**
     * Bounds are inclusive, and the setters store whatever values they are given.
     */
    int minValue = 0;
    int maxValue = 100;
    /**
     * Receives values from the hold threads as boxed Integers in msg.obj and applies them through
     * setValue, which fires the listener once per step.
     */
    Handler setHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int val = (int) msg.obj;
            setValue(val);
        }

        ;
    };

    public AddAndSubtractView(Context context) {
        super(context);
        initView(context);
    }

    public AddAndSubtractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_addandsubtract, this, true);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_subtract = (TextView) findViewById(R.id.tv_subtract);
        tv_add.setOnClickListener(onClickListener);
        tv_subtract.setOnClickListener(onClickListener);

        tv_add.setOnTouchListener(onTouchListener);
        tv_subtract.setOnTouchListener(onTouchListener);
    }

    View currView = null;
    /**
     * Flags that keep the hold loops running. A touch up, any move, reaching the bound, or
     * setAdd/setSubtract clears them.
     */
    private boolean isAdd, isSubtract;
    /**
     * This listener returns true for every event, so the touch is consumed and the click listener
     * gets no taps while it is attached. setLongClick(false) removes it so that taps reach
     * onClickListener.
     */
    OnTouchListener onTouchListener = new OnTouchListener() {
        public boolean onTouch(final View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.tv_add:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        currView = v;
                        isAdd = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The loop stops once the text equals minValue. Holding from 3
                                // with minValue 0 sends 2, 1 and 0 about 100 ms apart, then clears
                                // isAdd.
                                while (isAdd) {
                                    int val = Integer.parseInt(tv_text.getText().toString());
                                    if (val != minValue) {
                                        val--;
                                        Message msg = setHander.obtainMessage();
                                        msg.obj = val;
                                        setHander.sendMessage(msg);
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        isAdd = false;
                                        break;
                                    }
                                }
                            }
                        }).start();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        isAdd = false;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Any move asks the parent not to intercept the gesture and ends the
                        // repeat, so a drag stops the stepping.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        isAdd = false;
                    }
                    ;
                    return true;
                case R.id.tv_subtract:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        currView = v;
                        isSubtract = true;
                        new Thread(() -> {
                            // The same loop in the other direction, stopping when the text equals
                            // maxValue.
                            while (isSubtract) {
                                int val = Integer.parseInt(tv_text.getText().toString());
                                if (val != maxValue) {
                                    val++;
                                    Message msg = setHander.obtainMessage();
                                    msg.obj = val;
                                    setHander.sendMessage(msg);
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    isSubtract = false;
                                    break;
                                }
                            }
                        }).start();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        isSubtract = false;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        isSubtract = false;
                        return true;
                    }
                    break;
            }
            return true;
        }
    };


    /**
     * Every value change from a tap, a hold or a caller goes through here and notifies the
     * listener with the text value.
     */
    public void setValue(int v) {
        tv_text.setText("" + v);
        if (itemClickListener != null)
            itemClickListener.itemClick(getValue());
    }

    public String getValue() {
        return tv_text.getText().toString();
    }

    /**
     * Throws NumberFormatException if the text is not a whole number.
     */
    public int getValueByInt() {
        return Integer.parseInt(getValue());
    }

    public void setminValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * 计算屏幕绝对坐标
     *
     * @param view
     * @return
     */
    public static RectF calcViewScreenLocation(View view) {
        // Builds the rectangle from the top-left screen position plus the current size. A view at
        // (10, 20) with size 30×40 gives left 10, top 20, right 40 and bottom 60.
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的是左上角的坐标
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * 设置长按事件
     *
     * @param is
     */
    public void setLongClick(boolean is) {
        // Only swaps the touch listeners, turning hold-to-repeat on or off. The click listener
        // stays.
        if (is) {
            tv_add.setOnTouchListener(onTouchListener);
            tv_subtract.setOnTouchListener(onTouchListener);
        } else {
            tv_add.setOnTouchListener(null);
            tv_subtract.setOnTouchListener(null);
        }

    }

    private ItemClickListener itemClickListener;

    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置按钮是否可用
     *
     * @param is
     */
    public void setBtnEnabled(boolean is) {
        // Turns the buttons off by removing both click and touch listeners, not by changing the
        // views' enabled state.
        if (is) {
            tv_add.setOnClickListener(onClickListener);
            tv_subtract.setOnClickListener(onClickListener);
            tv_add.setOnTouchListener(onTouchListener);
            tv_subtract.setOnTouchListener(onTouchListener);
        } else {
            tv_add.setOnClickListener(null);
            tv_subtract.setOnClickListener(null);
            tv_add.setOnTouchListener(null);
            tv_subtract.setOnTouchListener(null);
        }
    }

    /**
     * Setting either flag to false stops a running hold loop at its next check.
     */
    public void setAdd(boolean add) {
        isAdd = add;
    }

    public void setSubtract(boolean subtract) {
        isSubtract = subtract;
    }

    public interface ItemClickListener {
        void itemClick(String value);
    }
}
