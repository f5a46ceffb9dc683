/*
 * Composes a notice from a selected list of customer groups, a title and content, then sends it.
 * The group selection arrives as RxBus key 604, and a picked template's title and content arrive
 * as key 607; each replaces what is shown. Sending first checks the three views with
 * ToolUtils.checkData, then calls send with the groups and both texts. On success it parses the
 * returned notice, opens its record detail by noticeSendId and closes this screen.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.CustomerGroupInfo;
import com.dravolio.enterprise.model.NoticeInfo;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeSendActivity extends BaseActivity {

    /**
     * Selected customer groups. The field is null until a 604 event sets it, and it is sent as the
     * recipient list.
     */
    private List<CustomerGroupInfo> infos;
    private TextView tv_names;
    private EditText et_title;
    private EditText et_template_content;
    /**
     * The group label and both text fields, in the order checkData receives them.
     */
    private List<TextView> views;
    private Context mContext;
    private NoticeInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_notice_send);
        mContext = this;
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_notice_send);
        setRightText(R.string.text_send);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Nothing is sent unless checkData accepts all three views, so the tv_names label is
        // checked along with the two edit fields.
        if (ToolUtils.checkData(views)) {
            showLoading();
            NoticeApi.getInstance().send(infos,
                    StringUtils.getViewStr(et_title),
                    StringUtils.getViewStr(et_template_content))
                    .compose(RxSchedulers.<String>io_main())
                    .compose(NoticeSendActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object o) {
                            hideLoading();
                            // The success payload is parsed as a NoticeInfo, and only its
                            // noticeSendId is forwarded. The detail screen therefore loads the
                            // header and recipients by id.
                            NoticeInfo info = NoticeInfo.objectFromData(o.toString());
                            Intent intent = new Intent(mContext, NoticeRecordDetailActivity.class);
                            intent.putExtra("noticeSendId", info.getNoticeSendId());
                            startActivity(intent);
                            finish();
                        }
                    });
        }
    }

    private void initView() {
        views = new ArrayList<>();
        tv_names = (TextView) findViewById(R.id.tv_names);
        et_title = (EditText) findViewById(R.id.et_title);
        et_template_content = (EditText) findViewById(R.id.et_template_content);
        views.add(tv_names);
        views.add(et_title);
        views.add(et_template_content);
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (ToolUtils.isFastClick()) return;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_send:
                intent = new Intent(mContext, NoticeSendGroupSelect1.class);
                Bundle bundle = new Bundle();
                // The current selection, which is null before any 604 event, is passed under
                // "infos".
                bundle.putSerializable("infos", (Serializable) infos);
                intent.putExtras(bundle);
                break;
            case R.id.ll_select_template:
                intent = new Intent(mContext, NoticeTemplateListActivity.class);
                intent.putExtra("isSend", true);
                break;
        }
        startActivity(intent);
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 604:
                infos = (List<CustomerGroupInfo>) event.getRxBusData();
                String str = "";
                CustomerGroupInfo info = infos.get(0);
                if (infos.size() == 1) {
                    // A single group shows its label alone when its type is below 4, and otherwise
                    // its label plus the all-customers text. For example, one group of type 4
                    // labelled X shows X followed by that text. With several groups, each gets the
                    // suffix and a "; " separator, so the result ends with a trailing separator.
                    str = info.getGroupType() < 4
                            ? info.getLable()
                            : info.getLable() + getString(R.string.text_all_customers);
                } else {
                    for (CustomerGroupInfo info1 : infos) {
                        str += info1.getLable() + getString(R.string.text_all_customers) + "; ";
                    }
                }
                tv_names.setText(str);
                break;
            case 607:
                // A picked template overwrites whatever is in the title and content fields.
                this.info = (NoticeInfo) event.getRxBusData();
                et_title.setText(this.info.getTitle());
                et_template_content.setText(this.info.getContent());
                break;
            default:
                break;
        }
    }
}
