/*
 * Shows one sent notice. A header holds its title, content, creation time and customer group, and
 * below it sits a paged list of recipient rows with their send status. The notice arrives either
 * as a serialized NoticeInfo under "info" or only as an int "noticeSendId". When info is absent,
 * loadHeader fetches the notice by id, and each request takes the id from info once info is set.
 * loadData and loadComplete share pageIndex and the list behind the adapter. Rows with status 0
 * can be re-sent by SMS, and the right-side action deletes the whole send after a confirmation
 * dialog.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.NoticeInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class NoticeRecordDetailActivity extends BaseActivity {
    private NoticeInfo info;
    private List<NoticeInfo> list;
    private TextView tv_title;
    private TextView tv_tenants;
    private TextView tv_date;
    private TextView tv_content;
    private String[] statusArr;
    private Context mContext;
    /**
     * Id used when only "noticeSendId" was passed. It is overwritten from info before each request
     * whenever info is non-null.
     */
    private int noticeSendId;
    /**
     * Next recipient page to request. It is reset to 1 on refresh and advanced after each
     * successful load.
     */
    private int pageIndex;
    private XRecyclerView rv_status;
    private CommonAdapter mAdapter;
    /**
     * Header added to the XRecyclerView, so the notice fields scroll together with the recipient
     * rows.
     */
    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_notice_record_detail);
        mContext = this;
        noticeSendId = getIntent().getIntExtra("noticeSendId", 0);
        info = (NoticeInfo) getIntent().getSerializableExtra("info");
        initTopBar();
        initView();
        // Both calls start network requests, and the header and recipient page can arrive in
        // either order. loadData reads the id from info only if info came in the Intent.
        loadHeader();
        loadData(false);
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_notice_record_detail);
        setRightText(R.string.text_del);
    }

    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    @Override
    public void onRightClick() {
        super.onRightClick();
        new MaterialDialog.Builder(mContext).title(R.string.text_dlg_title)
                .content("您确认要删除这条通知吗?")
                .negativeText(R.string.text_cancel)
                .positiveText(R.string.text_del)
                .onPositive((dialog, which) -> {
                    // The id is taken from info when present, because info may have been filled by
                    // loadHeader after a launch that carried only noticeSendId.
                    if (info != null) noticeSendId = info.getNoticeSendId();

                    NoticeApi.getInstance().delSend(noticeSendId)
                            .compose(RxSchedulers.<String>io_main())
                            .compose(NoticeRecordDetailActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(new BaseObserver<String>(mContext) {
                                @Override
                                protected void onHandleSuccess(Object o) {
                                    // Key 606 carries the deleted send id, and the record list
                                    // reloads from page 1 when it sees it.
                                    RxBus.getDefault().post(new RxBusEvent<>(606, noticeSendId));
                                    finish();
                                    ToolUtils.Toast_S("删除成功");
                                }
                            });
                }).show();
    }

    private void initView() {
        // The header is inflated against the content view for layout parameters but not attached,
        // because addHeaderView attaches it to the list.
        header = LayoutInflater.from(mContext).inflate(R.layout.header_notice_record_detail,
                (ViewGroup) findViewById(android.R.id.content), false);
        statusArr = CommonUtils.getStringArray(R.array.notice_status);
        tv_title = (TextView) header.findViewById(R.id.tv_title);
        tv_tenants = (TextView) header.findViewById(R.id.tv_tenants);
        tv_date = (TextView) header.findViewById(R.id.tv_date);
        tv_content = (TextView) header.findViewById(R.id.tv_content);
        rv_status = (XRecyclerView) findViewById(R.id.rv_status);
        list = new ArrayList<>();
        rv_status.setLayoutManager(new LinearLayoutManager(this));
        rv_status.addHeaderView(header);
        mAdapter = new CommonAdapter(mContext, list, R.layout.item_notice_record_status) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                NoticeInfo info = (NoticeInfo) o;
                // A status of -1 is treated as 0, so both read statusArr[0], get the highlight
                // colour and show the resend button.
                int status = info.getStatus() == -1 ? 0 : info.getStatus();
                holder.setText(R.id.tv_about_room, info.getHouseName() + "-"
                        + info.getRoomName() + "-" + info.getCustomerName());
                holder.setText(R.id.tv_status, statusArr[status]);
                if (status == 0) {
                    holder.setTextColor(R.id.tv_status, R.color.state_color4);
                    holder.setVisible(R.id.tv_resend, true);
                    ((TextView) holder.getView(R.id.tv_resend)).setOnClickListener(v -> {
                        // The outer class's info is used here on purpose, because the local info
                        // is the recipient row. The tap is ignored until the outer info is loaded.
                        if (NoticeRecordDetailActivity.this.info == null) return;
                        StringBuffer sb = new StringBuffer("").append(NoticeRecordDetailActivity.this.info.getTitle())
                                .append("\n").append(NoticeRecordDetailActivity.this.info.getContent());
                        // Opens an SMS composer addressed to this recipient's phone, with the
                        // notice title and content joined by a newline as the body.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + info.getPhone()));
                        intent.putExtra("sms_body", sb.toString());
                        startActivity(intent);
                        // Calls sendSms with this row's detail id, then sets the row's status to 3
                        // locally. Because only status 0 shows the resend button, the redraw hides
                        // the button.
                        sendSms(info.getNoticeSendDetailId());
                        info.setStatus(3);
                        notifyDataSetChanged();
                    });
                } else {
                    holder.setTextColor(R.id.tv_status, R.color.text_color2);
                    holder.setVisible(R.id.tv_resend, false);
                }
            }
        };
        rv_status.setAdapter(mAdapter);
        rv_status.setLoadingListener(loadingListener);
    }

    private void setUI() {
        tv_title.setText(info.getTitle());
        tv_content.setText(info.getContent());
        tv_date.setText(info.getCreateTime());
        tv_tenants.setText(info.getCustomerGroup());
    }

    private void loadHeader() {
        // Without info, the code calls getSendList with noticeSendId and 0 and uses the first
        // returned entry as the notice.
        if (info == null) {
            NoticeApi.getInstance().getSendList(noticeSendId, 0)
                    .compose(RxSchedulers.<String>io_main())
                    .compose(NoticeRecordDetailActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext, "GET_TEMP_LIST") {
                        @Override
                        protected void onHandleSuccess(Object o) {
                            List<NoticeInfo> infos = (List<NoticeInfo>) o;
                            // From here on info is non-null, so later loadData calls and the
                            // delete take the id from it.
                            info = infos.get(0);
                            setUI();
                        }
                    });
        } else {
            setUI();
        }
    }

    private void loadData(final boolean isLoadMore) {
        if (!isLoadMore) pageIndex = 1;
        if (info != null) noticeSendId = info.getNoticeSendId();
        NoticeApi.getInstance().getSendDetailList(noticeSendId, pageIndex)
                .compose(RxSchedulers.<String>io_main())
                .compose(NoticeRecordDetailActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_TEMP_LIST") {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        List<NoticeInfo> infos = (List<NoticeInfo>) o;
                        // A refresh replaces the recipient rows, and a load-more appends the new
                        // page to them.
                        if (!isLoadMore) {
                            list.clear();
                        }
                        list.addAll(infos);
                        loadComplete(isLoadMore, infos);
                    }
                });
    }

    private void loadComplete(final boolean isLoadMore, List<NoticeInfo> infos) {
        // The page advances after every successful load, refresh included. For example, a refresh
        // loads page 1 and leaves pageIndex at 2 for the next load-more.
        pageIndex++;
        if (isLoadMore) {
            rv_status.loadMoreComplete();
            // Only an empty load-more page marks the end, which stops further load-more calls.
            if (infos.size() == 0) {
                rv_status.setNoMore(true);
            }
        } else {
            rv_status.refreshComplete();
        }
        hideLoading();
        mAdapter.notifyDataSetChanged();
    }

    private void sendSms(int noticeSendDetailId) {
        NoticeApi.getInstance().sendSms(noticeSendDetailId)
                .compose(RxSchedulers.<String>io_main())
                .compose(NoticeRecordDetailActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_TEMP_LIST") {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        List<NoticeInfo> infos = (List<NoticeInfo>) o;
                        // Rows returned by sendSms are appended to the recipient list, and the
                        // adapter is redrawn.
                        list.addAll(infos);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Key 543 reloads the recipients from page 1, key 549 closes the screen, and other keys
        // are left to the base class.
        switch (event.getRxBusKey()) {
            case 543:
                loadData(false);
                break;
            case 549:
                finish();
                break;
            default:
                break;
        }
    }
}
