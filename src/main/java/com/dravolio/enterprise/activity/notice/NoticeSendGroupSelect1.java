/*
 * Lets the user choose who receives a notice and then sends it. The SMS template or WeChat notice
 * arrives as an intent extra. loadData fetches the group counts and then the house list, and
 * getHouseCb turns both into selectable rows. The right top-bar button collects the adapter's
 * selection and passes it to one of two send calls, chosen by which extra is present. After a
 * successful send it opens the send record, posts event 608 on RxBus and finishes.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.CustomerGroupAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.CustomerGroupInfo;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.NoticeInfo;
import com.dravolio.enterprise.model.NoticeWeChat;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知，发送对象选择器，第一步
 */
public class NoticeSendGroupSelect1 extends BaseActivity {

    private Context mContext;

    /**
     * Rows shown by mAdapter: positions 0 to 3 are the fixed groups built in getHouseCb, followed
     * by one row per house. The list is appended to and never cleared, and loadData runs only from
     * onCreate.
     */
    private List<CustomerGroupInfo> groups;
    /**
     * Scratch reference reused by both loops in getHouseCb; each pass stores a new object in it
     * before adding it to groups.
     */
    private CustomerGroupInfo info;
    /**
     * Parsed getGroupList reply, read for getSet1, getSet2 and getSet3. loadData assigns it before
     * it starts the house request, so it is set by the time getHouseCb runs.
     */
    private CustomerGroupInfo tempInfo;
    private List<HouseInfo> houses;

    private CustomerGroupAdapter mAdapter;
    private RecyclerView rv_tenants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_one);
        mContext = this;
        // When weChatInfo is null, sendNotice reads the title and content of smsInfo, so smsInfo
        // has to be present in that case.
        smsInfo = (NoticeInfo) getIntent().getSerializableExtra("smsInfo");
        weChatInfo = (NoticeWeChat) getIntent().getSerializableExtra("noticeWeChat");
        initTopBar();
        initView();
        loadData();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_send_to);
        setRightText(R.string.text_send);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // infos is kept in a field so sendNotice sends this same selection. An empty selection
        // stops here with a toast and no request.
        infos = mAdapter.getSelects();
        if (infos.size() == 0) {
            ToolUtils.Toast_S("请选择租客");
            return;
        }
        sendNotice();
    }

    private NoticeInfo smsInfo;
    private NoticeWeChat weChatInfo;


    List<CustomerGroupInfo> infos;

    private void sendNotice() {
        showLoading();
        // A WeChat notice goes to wechatNotice/send, an SMS template (smsInfo) to notice/send.
        (weChatInfo != null ? NoticeApi.getInstance().sendWeChatDetail(weChatInfo, infos)
                : NoticeApi.getInstance().send(infos, smsInfo.getTitle(), smsInfo.getContent()))
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // The id of the created send record is read from the response's "id" field
                        // and handed to the record detail screen as noticeSendId.
                        int noticeSendId = AppApi.getIdByJson(data, "id");
                        Intent intent = new Intent(mContext, NoticeWxRecordDetailActivity.class);
                        intent.putExtra("noticeSendId", noticeSendId);
                        startActivity(intent);

                        // NoticeTemplateListActivity finishes when it receives 608, so an open
                        // template list closes along with this screen.
                        RxBus.getDefault().post(new RxBusEvent<>(608, null));
                        finish();
                    }
                });
    }

    private void initView() {
        groups = new ArrayList<>();
        rv_tenants = findViewById(R.id.tv_list);
        rv_tenants.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CustomerGroupAdapter(mContext, groups, R.layout.item_notice_group_select1);
        rv_tenants.setAdapter(mAdapter);
        // Fixed groups (type below 4) first call checkAll(false), while house rows call the
        // adapter's cleanCustomer instead. In both cases checkSingle then marks the tapped
        // position.
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            if (groups.get(position).getGroupType() < 4) {
                mAdapter.checkAll(false);
            } else {
                mAdapter.cleanCustomer();
            }
            mAdapter.checkSingle(position);
        });
    }

    private void loadData() {
        showLoading();
        NoticeApi.getInstance().getGroupList()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // The reply is parsed into one CustomerGroupInfo that holds the three
                        // counts. The loading indicator stays up until getHouseCb hides it.
                        tempInfo = CustomerGroupInfo.objectFromData(data.toString());
                        CommonApiUtils.getHouseList(mContext, getHouseCb);
                    }
                });

    }

    /**
     * Builds the rows in a fixed order. For example, with getSet1() equal to 3 and two houses,
     * groups gets six rows: type 0 with value 0, types 1 to 3 whose labels embed their counts
     * (such as "3"), then two type-4 rows whose values are the house ids.
     */
    CommonApiUtils.CallBack getHouseCb = result -> {
        hideLoading();

        GetHouseList list = (GetHouseList) result;
        houses = new ArrayList<>();
        houses.addAll(list.getHouses());
        // i runs from 0 to 3, so the default branch is never reached, and each fixed row's group
        // type equals its index.
        for (int i = 0; i < 4; i++) {
            info = new CustomerGroupInfo();
            info.setGroupType(i);
            switch (i) {
                case 0:
                    info.setGroupValue(0);
                    info.setLable(getString(R.string.text_all_customers));
                    break;
                case 1:
                    info.setGroupValue(tempInfo.getSet1());
                    info.setLable(getString(R.string.text_notice_getrent_tenants, tempInfo.getSet1() + ""));
                    break;
                case 2:
                    info.setGroupValue(tempInfo.getSet2());
                    info.setLable(getString(R.string.text_notice_timeout_tenants, tempInfo.getSet2() + ""));
                    break;
                case 3:
                    info.setGroupValue(tempInfo.getSet3());
                    info.setLable(getString(R.string.text_notice_leaseTime_tenants, tempInfo.getSet3() + ""));
                    break;
                default:
                    break;
            }
            groups.add(info);
        }
        for (HouseInfo h : houses) {
            info = new CustomerGroupInfo();
            info.setGroupType(4);
            info.setGroupValue(h.getHouseId());
            info.setLable(h.getHouseName());
            groups.add(info);
        }
        mAdapter.notifyDataSetChanged();

    };

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);

    }
}
