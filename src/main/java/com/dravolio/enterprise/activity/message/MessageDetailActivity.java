/*
 * Shows one message that arrives in the Intent as a serialized MessageBean.ListBean under
 * "message", and lets the user delete it or open the record it points to. onCreate reads the
 * message before initTopBar and initView, because initView fills the title, date and content from
 * it and picks the detail screen from its category type and id. The right-side top bar action
 * sends the delete request. On success it posts an RxBus event keyed 508 with the message id, then
 * closes the screen. RxBus keys 407 and 549 also close it.
 */
package com.dravolio.enterprise.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.apply.RepairDetailActivity;
import com.dravolio.enterprise.activity.apply.ThrowLeaseDetailActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.MessageBean;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class MessageDetailActivity extends BaseActivity {
    private MessageBean.ListBean message;
    private TextView tv_message_title;
    private TextView tv_date;
    private TextView tv_content;
    private SuperTextView stv_enter;
    private Context mContext;
    private int categoryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message_detail);
        // This must run before initView, which dereferences message for every field it shows and
        // for the entry row.
        message = (MessageBean.ListBean) getIntent().getSerializableExtra("message");
        mContext = this;
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_message_detail);
        setRightText(R.string.text_del);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // The request runs on the io_main schedulers and is bound to DESTROY, so it stops if the
        // activity is destroyed before the response arrives.
        NoticeApi.getInstance().readOrDelMessage(message.getMessageId(), false)
                .compose(RxSchedulers.<String>io_main())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        // Listeners on RxBus receive key 508 with this message's id before the
                        // screen finishes.
                        RxBus.getDefault().post(new RxBusEvent<>(508, message.getMessageId()));
                        hideLoading();
                        finish();
                    }
                });
    }

    private void initView() {
        tv_message_title = (TextView) findViewById(R.id.tv_message_title);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_content = (TextView) findViewById(R.id.tv_content);
        stv_enter = (SuperTextView) findViewById(R.id.stv_enter);

        tv_message_title.setText(message.getCategoryTypeName());
        tv_date.setText(message.getDetailTime());
        // Each segment separated by ';' is put on its own line with a trailing newline. For
        // example, "a;b;" splits to ["a","b"], because Java drops trailing empty strings, and
        // becomes "a\nb\n".
        String[] split = message.getContent().split(";");
        String data = "";
        for (String s : split) {
            data += s + "\n";
        }
        tv_content.setText(data);

        categoryType = message.getCategoryType();
        // The entry row is hidden for category 6, and for categories below 2 whose category id is
        // 0. For example, type 1 with id 0 hides it, while type 1 with id 12 shows it with the
        // bill-detail label. Every other type shows the application-detail label.
        if (categoryType == 6 || (categoryType < 2 && message.getCategoryId() == 0)) {
            stv_enter.setVisibility(View.GONE);
        } else {
            stv_enter.setVisibility(View.VISIBLE);
            stv_enter.setLeftString(categoryType < 2 ? "查看账单明细" : "查看申请详情");
        }

        // Maps the category type to a detail screen, passing the category id as the record id.
        // Types 0 and 1 open the bill detail with billType 0, type 2 opens the repair detail, and
        // types 3 to 5 open the lease detail with isThrow set to true.
        stv_enter.setOnClickListener(v -> {
            Intent intent = null;
            switch (categoryType) {
                case 0:
                case 1:
                    intent = new Intent(mContext, BillDetailActivity.class);
                    intent.putExtra("billId", message.getCategoryId());
                    intent.putExtra("billType", 0);
                    break;
                case 2:
                    intent = new Intent(mContext, RepairDetailActivity.class);
                    intent.putExtra("repairId", message.getCategoryId());
                    break;
                case 3:
                case 4:
                case 5:
                    intent = new Intent(mContext, ThrowLeaseDetailActivity.class);
                    intent.putExtra("throwaLeaseId", message.getCategoryId());
                    intent.putExtra("isThrow", true);
                    break;
            }
            startActivity(intent);
        });
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 407:
            case 549:
                finish();
                break;
        }
    }
}
