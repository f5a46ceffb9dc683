/*
 * Turns BaseSelectAdapter into single selection: any tap routed to checkSingle clears every row
 * and checks only the tapped one.
 */
package com.dravolio.enterprise.adapter.base;

import android.content.Context;

import java.util.List;

/**
 * 单选列表：点一行即只选中这一行
 */
public abstract class BaseSingleSelectAdapter<T> extends BaseSelectAdapter<T> {

    public BaseSingleSelectAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void checkSingle(int position) {
        cancelAllAndCheckSingle(position);
    }
}
