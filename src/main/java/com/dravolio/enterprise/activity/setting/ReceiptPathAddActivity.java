/*
 * Edits the name of one receipt path passed in as the "receiptPathInfo" extra, and saves or
 * deletes it through SettingApi. A receipt path id of 0 marks a new entry: the delete button is
 * hidden, and the success toast and event key differ from those for an existing entry. After a
 * successful save or delete it posts an RxBus event (126, 127 or 128) and closes, and that event
 * makes the list screen reload.
 */
package com.dravolio.enterprise.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ReceiptPathInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;

public class ReceiptPathAddActivity extends BaseActivity {

    /**
     * Must not be null, because initView and both requests read it; the list screen passes a fresh
     * object when adding.
     */
    private ReceiptPathInfo receiptPathInfo;
    private CleanEditText et_path_name;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_receipt_path_add);
        mContext = this;
        // Must be read before initView, which takes the name and id from this object.
        receiptPathInfo = (ReceiptPathInfo) getIntent().getSerializableExtra("receiptPathInfo");
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle("交易方式");
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        saveOrUpd();
    }

    /**
     * Writes the typed name into the shared receiptPathInfo and sends the whole object; one server
     * call handles both add and update, and the id decides which message and event follow.
     */
    private void saveOrUpd() {
        // Empty input stops here with a toast and leaves the stored name untouched.
        if (TextUtils.isEmpty(et_path_name.getText())) {
            ToolUtils.Toast_S("请输入交易方式");
            return;
        }
        receiptPathInfo.setReceiptPathName(et_path_name.getText().toString());
        showLoading();
        SettingApi.getInstance().addOrUpdReceiptPath(receiptPathInfo)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();
                        ToolUtils.Toast_S(receiptPathInfo.getReceiptPathId() == 0 ? "添加成功" : "修改成功");
                        // An id of 0 posts key 126 and any other id posts 127; the list screen
                        // reloads on either key.
                        RxBus.getDefault().post(new RxBusEvent<>(receiptPathInfo.getReceiptPathId() == 0 ? 126 : 127, null));
                        finish();
                    }
                });
    }

    private void initView() {
        et_path_name = findViewById(R.id.et_path_name);
        et_path_name.setText(receiptPathInfo.getReceiptPathName());
        // Delete is only offered for an existing entry, so delRoomLayout always sends a non-zero
        // id.
        findViewById(R.id.tv_delete).setVisibility(receiptPathInfo.getReceiptPathId() == 0 ? View.GONE : View.VISIBLE);
    }


    private void delRoomLayout() {
        showLoading();
        SettingApi.getInstance().delReceiptPath(receiptPathInfo.getReceiptPathId())
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();
                        ToolUtils.Toast_S("删除成功");
                        RxBus.getDefault().post(new RxBusEvent<>(128, null));
                        finish();
                    }
                });
    }


    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick())
            return;
        if (view.getId() == R.id.tv_delete) {
            DialogUtils.showSureOrCancelDialog(mContext, "提示", "确定要删除该交易方式吗？", position -> {
                // Only the dialog button at position 0 confirms; any other position closes the
                // dialog without deleting.
                if (((int) position) == 0)
                    delRoomLayout();
            });
        }
    }
}
