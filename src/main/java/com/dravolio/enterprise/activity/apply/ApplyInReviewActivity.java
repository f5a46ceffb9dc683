/*
 * Records the current user's decision on an application and submits it. The mode follows from
 * throwaLeaseId: when it is non-zero, the user must also choose a receipt path and
 * responseThrowaLease is called; when it is zero, the repair in the info extra is answered through
 * responseRepair. Receipt paths arrive asynchronously as RxBus key 103 after
 * CommonApiUtils.getReceiptPath. The first arrival in lease mode only preselects and shows a path;
 * later arrivals, triggered by tapping the path row, open a choice dialog whose callback updates
 * receiptPathId. A successful submit posts key 539 for approval or 540 for rejection and closes
 * the screen.
 */
package com.dravolio.enterprise.activity.apply;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.ApplyApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ApplyInfo;
import com.dravolio.enterprise.model.ReceiptPathInfo;
import com.dravolio.enterprise.model.UserInfo;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class ApplyInReviewActivity extends BaseActivity {
    private Context mContext;
    private SuperTextView stv_approver;
    private SuperTextView stv_apply_result;
    private TextView tv_apply_clean_type;
    private EditText et_apply_suggest;
    private List<TextView> views;
    private ApplyInfo info;
    /**
     * Decision passed in by the caller; it defaults to false when the extra is missing.
     */
    private boolean isSuccess;
    /**
     * Zero selects repair mode; any other value is the lease record being answered.
     */
    private int throwaLeaseId;
    private String responseUserName;
    /**
     * Zero means no path has been chosen yet; acceptRxBus and receiptTypeCb fill it.
     */
    private int receiptPathId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_apply_in_review);
        mContext = this;
        isSuccess = getIntent().getBooleanExtra("isSuccess", false);
        throwaLeaseId = getIntent().getIntExtra("throwaLeaseId", 0);
        info = (ApplyInfo) getIntent().getSerializableExtra("info");
        initTopBar();
        initView();
        // Fetched up front so a default path is already shown before the user opens the selector.
        if (throwaLeaseId!=0){
            CommonApiUtils.getReceiptPath(mContext);
        }
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_apply_result);
        setRightText(R.string.text_sure);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // views holds the path label only in lease mode; if checkData rejects the views,
        // submission stops before the loading indicator appears.
        if (!ToolUtils.checkData(views)) {
            return;
        }
        showLoading();
        if (throwaLeaseId!=0){
            ApplyApi.getInstance()
                    .responseThrowaLease(throwaLeaseId,isSuccess,receiptPathId, StringUtils.getViewStr(et_apply_suggest))
                    .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object model) {
                            hideLoading();
                            // Saving the chosen label under _income lets the next lease response
                            // preselect the same path by name in acceptRxBus.
                            Config.setLastReceiptPathName(tv_apply_clean_type.getText().toString(),"_income");
                            RxBus.getDefault().post(new RxBusEvent<>(isSuccess?539:540,""));
                            finish();
                        }
                    });
        }else {
            ApplyApi.getInstance()
                    .responseRepair(info.getRepairId(),isSuccess,StringUtils.getViewStr(et_apply_suggest))
                    .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object model) {
                            hideLoading();
                            UserInfo userInfo = Config.getUserInfo();
                            // The local copy is brought in line with the response just sent:
                            // status 2 for approval and 3 for rejection, the entered suggestion,
                            // the current user as responder, and the current time formatted as
                            // yyyy-MM-dd HH:mm.
                            info.setRepairStatus(isSuccess?2:3);
                            info.setDescription(StringUtils.getViewStr(et_apply_suggest));
                            info.setResponseUserName(userInfo.getRealName());
                            info.setResponseUserPhone(userInfo.getMobileNumber());
                            info.setPostTime(CalendarUtils.getDateStrByFormat("yyyy-MM-dd HH:mm"));
                            // Unlike the lease branch, this event carries the updated info object
                            // as its payload.
                            RxBus.getDefault().post(new RxBusEvent<>(isSuccess?539:540,info));
                            finish();
                        }
                    });
        }
    }

    private void initView() {
        views = new ArrayList<>();
        stv_approver = findViewById(R.id.stv_approver);
        stv_apply_result = findViewById(R.id.stv_apply_result);
        tv_apply_clean_type = findViewById(R.id.tv_apply_clean_type);
        et_apply_suggest = findViewById(R.id.et_apply_suggest);
        responseUserName = Config.getUserInfo().getRealName();
        stv_approver.setRightString(responseUserName);
        stv_apply_result.setRightString(getString(isSuccess ? R.string.text_apply_success : R.string.text_apply_failure));
        // The receipt path row and its validation exist only in lease mode.
        findViewById(R.id.ll_apply_clean_type).setVisibility(throwaLeaseId!=0?View.VISIBLE:View.GONE);
        if (throwaLeaseId!=0){
             views.add(tv_apply_clean_type);
        }
    }

    /**
     * Last list received with key 103; receiptTypes holds the names in the same order, so a dialog
     * index maps straight back into paths.
     */
    private List<ReceiptPathInfo> paths = null;
    private String[] receiptTypes = null;
    private String receiptPathName;

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_apply_clean_type:
                // After the first reply has cleared isFrist, the reply to this request opens the
                // selection dialog instead of filling the label silently.
                showLoading();
                CommonApiUtils.getReceiptPath(mContext);
                break;
        }
    }
    /**
     * Cleared by the first key 103 reply in lease mode, so only that reply fills the label without
     * a dialog.
     */
    private boolean isFrist = true;

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 103:
                hideLoading();
                paths = (List<ReceiptPathInfo>) event.getRxBusData();
                receiptTypes = new String[paths.size()];
                // A path already chosen is kept. Otherwise the path last used for income is
                // preferred, and the first path is the fallback.
                receiptPathName = Config.getLastReceiptPathName("_income");
                // Example: with paths A (id 5) and B (id 9), B last used and receiptPathId 0, the
                // loop picks id 9 and the label B; if no name matches, the fallback below picks A
                // with id 5. When receiptPathId is already set, nothing matches here and the
                // current id stays.
                for (ReceiptPathInfo path : paths) {
                    if (receiptPathId == 0 && path.getReceiptPathName().equals(receiptPathName)){
                        receiptPathId = path.getReceiptPathId();
                        break;
                    }
                }
                // CommonApiUtils posts 103 only with a non-empty list, so paths.get(0) exists.
                if (receiptPathId == 0){
                    receiptPathId = paths.get(0).getReceiptPathId();
                    receiptPathName = paths.get(0).getReceiptPathName();
                }

                for (int i = 0; i < paths.size(); i++) {
                    receiptTypes[i] = paths.get(i).getReceiptPathName();
                }
                if (isFrist&&throwaLeaseId!=0){
                    isFrist = false;
                    tv_apply_clean_type.setText(receiptPathName);
                    return;
                }
                // DialogUtils receives the label view along with the names, and receiptTypeCb then
                // records the id for the picked index.
                DialogUtils.ShowTypeDialog(mContext, R.string.text_apply_clean_type, receiptTypes, tv_apply_clean_type, receiptTypeCb);
                break;
        }
    }

     DialogUtils.CallBack receiptTypeCb = o -> {
         // The index refers to receiptTypes, which shares its order with paths.
         int index = (int) o;
         receiptPathId = paths.get(index).getReceiptPathId();
     };
}
