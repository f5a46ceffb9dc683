/*
 * Popup offering three batch bill actions, each shown only when AuthorityUtils grants its
 * permission code (88, 89 or 85) and hidden with GONE otherwise. Taps on all three entries go to
 * the inherited click handler, because the popup itself is passed as their listener.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.AuthorityUtils;

/**
 * 批量操作弹窗
 */
public class BillBatchOpPopup extends BasePopViewCustom {

    public BillBatchOpPopup(Context context) {
        super(context);
        setContentView(R.layout.view_bill_batch_operation);
        bindEvent();
    }

    private void bindEvent() {
        findViewById(R.id.tv_bill_batch_send).setOnClickListener(this);
        findViewById(R.id.tv_bill_batch_print).setOnClickListener(this);
        findViewById(R.id.tv_bill_batch_to_account).setOnClickListener(this);

        // Visibility is set once, here in the constructor, so a permission change after the popup
        // is built has no effect on it.
        findViewById(R.id.tv_bill_batch_send).setVisibility(AuthorityUtils.checkPermissions(88) ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_bill_batch_print).setVisibility(AuthorityUtils.checkPermissions(89) ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_bill_batch_to_account).setVisibility(AuthorityUtils.checkPermissions(85) ? View.VISIBLE : View.GONE);
    }

}
