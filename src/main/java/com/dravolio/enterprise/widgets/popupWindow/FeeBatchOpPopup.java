/*
 * Popup with two fee batch actions, add and update, both gated by permission code 72, so they are
 * either both visible or both GONE. Taps go to the inherited click handler, because the popup is
 * their listener.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.AuthorityUtils;

/**
 * 收租租客-批量操作弹窗
 */
public class FeeBatchOpPopup extends BasePopViewCustom {

    public FeeBatchOpPopup(Context context) {
        super(context);
        setContentView(R.layout.view_fee_batch_operation);
        bindEvent();
    }

    private void bindEvent() {
        findViewById(R.id.tv_fee_batch_add).setOnClickListener(this);
        findViewById(R.id.tv_fee_batch_upd).setOnClickListener(this);

        findViewById(R.id.tv_fee_batch_add).setVisibility(AuthorityUtils.checkPermissions(72) ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_fee_batch_upd).setVisibility(AuthorityUtils.checkPermissions(72) ? View.VISIBLE : View.GONE);
    }

}
