/*
 * TextWatcher that sends every edit of one input field to RxBus. Only afterTextChanged acts; the
 * other two callbacks do nothing. Create one instance per field so that subscribers can tell
 * fields apart by the id.
 */
package com.dravolio.enterprise.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;

/**
 * 输入框内容变化后发 RxBus 事件：key 为输入框的 view id，data 为当前文字
 */
public class EditChangedUtils implements TextWatcher {
    private final int viewId;

    public EditChangedUtils(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for text set by code as well as for typing, and posts the whole current text
        // rather than the change.
        RxBus.getDefault().post(new RxBusEvent<>(viewId, s.toString()));
    }
}
