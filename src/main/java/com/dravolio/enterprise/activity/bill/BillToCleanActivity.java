/*
 * Shows a screen that submits a bill either for clearing or for another apply request, with the
 * choice set by the isClear intent extra. onCreate reads the bill, billId and isClear from the
 * intent, then initView shows the total, embeds a ToAccountEditFragment and builds a three-column
 * single-choice list of five evaluation options. A right top-bar click runs submit, which copies
 * the fragment's payment fields onto the bill and gathers the rating, remark and chosen options.
 * It then sends them all through BillApi.clearingOrApply, and on success it posts an RxBus event
 * and closes. initView must run before submit, because submit reads the fragment and adapter it
 * creates.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.EvaluateAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.ToAccountEditFragment;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.bill.ToAccountInfo;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class BillToCleanActivity extends BaseActivity {

    private Context mContext;

    private RecyclerView rv_evaluate;
    private EvaluateAdapter mAdpter;
    private List<KeyValueInfo> evaluates;

    private EditText et_remark;
    private RatingBar rb_1;

    private TextView tv_money;

    /**
     * Stored as a field because the success callback reads it after submit has returned.
     */
    String receiptPathName;

    /**
     * Chooses the title, is passed to the API call, and picks which RxBus event code is posted on
     * success.
     */
    private boolean isClear;
    int billId;
    BillInfo bill;

    private ToAccountEditFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_bill_to_clean);
        // Falls back to 0 when the intent has no billId extra.
        billId = getIntent().getIntExtra("billId", 0);
        bill = (BillInfo) getIntent().getSerializableExtra("bill");
        isClear = getIntent().getBooleanExtra("isClear", false);
        mContext = this;
        initTopBar();
        initView();
    }

    private void initTopBar() {
        if (isClear) setTopBarTitle(R.string.text_to_clean);
        else setTopBarTitle(R.string.text_index_throw_lease);
        setRightText(R.string.text_sure);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Returns without submitting whenever ToolUtils.isFastClick() reports true.
        if (ToolUtils.isFastClick()) return;
        this.submit();
    }

    private void initView() {
        tv_money = findViewById(R.id.tv_money);
        rb_1 = findViewById(R.id.rb_1);
        et_remark = findViewById(R.id.et_remark);
        rv_evaluate = findViewById(R.id.rv_evaluate);

        // The bill extra must be present: a null bill throws here before anything else is shown.
        tv_money.setText(StringUtils.double2Str(bill.getTotalMoney()));

        initToAccountFragment();
        setEvaluates();
    }

    private void initToAccountFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment starts from an empty ToAccountInfo, and submit later reads the user's input
        // back through getInfo().
        fragment = ToAccountEditFragment.newInstance(new ToAccountInfo());
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    private void setEvaluates() {
        evaluates = new ArrayList<>();
        // Keys run 0 to 4 in display order, but submit sends only each option's value text to the
        // API.
        evaluates.add(new KeyValueInfo(0, getString(R.string.text_evaluate_check1)));
        evaluates.add(new KeyValueInfo(1, getString(R.string.text_evaluate_check2)));
        evaluates.add(new KeyValueInfo(2, getString(R.string.text_evaluate_check3)));
        evaluates.add(new KeyValueInfo(3, getString(R.string.text_evaluate_check4)));
        evaluates.add(new KeyValueInfo(4, getString(R.string.text_evaluate_check5)));

        mAdpter = new EvaluateAdapter(mContext, evaluates);
        // Three columns, so the five options appear as one row of three and one row of two.
        rv_evaluate.setLayoutManager(new GridLayoutManager(mContext, 3));
        rv_evaluate.setAdapter(mAdpter);
        mAdpter.setOnItemClickListener((view, viewHolder, position) -> {
            //单选
            mAdpter.checkSingle(position);
        });
    }

    public void submit() {
        showLoading();
        ToAccountInfo info = fragment.getInfo();
        receiptPathName = info.getPayPathName();
        // The bill object is changed in place before the request is sent, so these fields stay set
        // even if the call does not succeed.
        bill.setToAccountStatus(1);
        bill.setReceiptPathName(receiptPathName);
        bill.setToAccountDate(info.getPayData());
        bill.setReceiptPathId(info.getPayPathId());
        bill.setPayRemark(info.getPayRemark());

        List<ImageInfo> payVoucher = info.getPayVoucher();
        // The cast drops the fraction, so a rating of 3.5 is sent as 3.
        int numStars = (int) rb_1.getRating();
        String remark = et_remark.getText().toString();
        List<String> list = new ArrayList<>();
        for (KeyValueInfo k : (List<KeyValueInfo>) mAdpter.getSelects()) list.add(k.value);
        // Work runs on the io_main schedulers, and bindUntilEvent(DESTROY) disposes the
        // subscription so this callback cannot run after the activity is destroyed.
        BillApi.getInstance().clearingOrApply(isClear, bill, billId, numStars, remark, list, payVoucher)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                               @Override
                               protected void onHandleSuccess(Object data) {
                                   hideLoading();
                                   if (isClear){
                                       // Only the clearing path saves the receipt path, under the
                                       // "_income" suffix.
                                       Config.setLastReceiptPathName(receiptPathName,"_income");
                                       RxBus.getDefault().post(new RxBusEvent<>(405, bill));
                                   }
                                   else {
                                       // The apply path posts code 407 instead of 405 and shows a
                                       // short toast.
                                       RxBus.getDefault().post(new RxBusEvent<>(407, bill));
                                       ToolUtils.Toast_S("申请成功");
                                   }
                                   // Both branches close the screen once their event has been
                                   // posted.
                                   finish();
                               }
                           }
                );
    }
}
