/*
 * Lets the user build a finance list filter and hands it back to the calling screen. The screen
 * takes a FinanceFilterInfo from the "filter" extra and copies its values into fields. It builds
 * the inflow/outflow and review-status choices locally, and loads categories, receipt paths and
 * houses from FinanceApi. Taps on the grids update the shared KeyValueInfo check flags and the
 * single-choice fields. House and room selection goes through FilterSelHActivity, which reports
 * back in onActivityResult. Confirming assembles a new FinanceFilterInfo from the fields and
 * returns it with RESULT_OK, while reset clears every selection.
 */
package com.dravolio.enterprise.activity.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.FilterFinanceAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.FinanceApi;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FinanceFilterBean;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.ReceiptPathInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.finance.FinanceFilterInfo;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 财务管理筛选
 */
public class FinanceFilterActivity extends BaseActivity {
    private RecyclerView rv_finance_type, rv_category_source, rv_receipt_path, rv_review_status;
    private TextView tv_finance_type;
    private TextView tv_category_source;
    private TextView tv_receipt_all;
    private TextView tv_reset, tv_sure;
    private ImageView iv_receipt_all;
    private SuperTextView stv_rooms;

    private Context mContext;
    private FinanceFilterInfo filter;//此filter只是本页面的临时筛选器，确认后通过setResult返回
    private FilterFinanceAdapter financeTypeAdapter, categorySourceAdapter, receiptPathAdapter, reviewStatusAdapter;

    List<KeyValueInfo> financeTypes;//流入流出
    List<KeyValueInfo> categorySources;//收支项目
    List<KeyValueInfo> tempReceiptPaths;
    List<KeyValueInfo> receiptPaths;//收支方式
    List<KeyValueInfo> reviewStatus;//审计状态
    private String houseName, roomName;
    private boolean isWasteBook;
    /**
     * -1 means no inflow/outflow restriction; otherwise the key of the checked item built in
     * initIncomeOrExpenses (0 inflow, 1 outflow).
     */
    private int incomeOrExpenses = -1;
    private List<Integer> categorys;
    /**
     * Replaced by the incoming filter's list in setFilterData, then refilled in place from the
     * checked receipt paths when the user confirms.
     */
    private List<Integer> pathIds = new ArrayList<>();
    /**
     * -1 means no review-status restriction; otherwise 0 or 1, matching the keys built in
     * initReviewStatus.
     */
    private int reviewStatusId = -1;
    /**
     * -1 means no house chosen; these ids come from the incoming filter or from the
     * FilterSelHActivity result. Id 0 is the "未关联房产" entry added by unLinkHouse.
     */
    private int houseId = -1;
    private int roomId = -1;

    private List<Integer> selectHouseIds;
    private List<Integer> selectRoomIds;

    /**
     * Starts false, so a list of more than 6 receipt paths is first shown collapsed.
     */
    private boolean isExpendAllPaths;
    /**
     * Empty until loadFilters succeeds; it is then refilled with the server houses plus the
     * unlinked-house entry and passed to the house picker.
     */
    private List<HouseInfo> allHouses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_finance_filter);
        mContext = this;
        // The "filter" extra must be present, because setFilterData reads it without a null check;
        // a missing "isWasteBook" extra counts as false and hides the inflow/outflow and category
        // sections.
        filter = (FinanceFilterInfo) getIntent().getSerializableExtra("filter");
        isWasteBook = getIntent().getBooleanExtra("isWasteBook", false);
        setTopBarTitle("筛选");
        initView();
    }

    private void initView() {
        tv_finance_type = (TextView) findViewById(R.id.tv_finance_type);
        rv_finance_type = (RecyclerView) findViewById(R.id.rv_finance_type);
        tv_category_source = (TextView) findViewById(R.id.tv_category_source);
        rv_category_source = (RecyclerView) findViewById(R.id.rv_category_source);
        tv_receipt_all = (TextView) findViewById(R.id.tv_receipt_all);
        iv_receipt_all = (ImageView) findViewById(R.id.iv_receipt_all);
        rv_receipt_path = (RecyclerView) findViewById(R.id.rv_receipt_path);
        rv_review_status = (RecyclerView) findViewById(R.id.rv_review_status);
        stv_rooms = (SuperTextView) findViewById(R.id.stv_rooms);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_sure = (TextView) findViewById(R.id.tv_sure);

        tv_reset.setOnClickListener(onClickListener);
        tv_sure.setOnClickListener(onClickListener);
        stv_rooms.setOnClickListener(onClickListener);
        setFilterData();
    }

    public void setFilterData() {
        // Copies the incoming filter into fields that the clicks edit, so the passed object itself
        // is only replaced on confirm. loadFilters is started before the local adapters are
        // created, and its success callback later wires clicks onto those adapters.
        incomeOrExpenses = filter.getIncomeOrExpenses();
        categorys = filter.getCategorys();
        pathIds = filter.getReceiptPathIds();
        reviewStatusId = filter.getReviewStatus();
        houseId = filter.getHouseId();
        houseName = filter.getHouseName();
        roomId = filter.getRoomId();
        roomName = filter.getRoomName();
        selectHouseIds = filter.getSelectHouseIds();
        selectRoomIds = filter.getSelectRoomIds();
        // Only the section titles are toggled here; each RecyclerView is made visible by the
        // method that fills it.
        tv_finance_type.setVisibility(isWasteBook ? View.VISIBLE : View.GONE);
        tv_category_source.setVisibility(isWasteBook ? View.VISIBLE : View.GONE);
        loadFilters();
        if (isWasteBook)
            initIncomeOrExpenses();
        initReviewStatus();
        initHouseAndRoom();
    }

    /**
     * 加载筛选项：收支项目、收支方式、房产
     */
    private void loadFilters() {
        // Fetches the server-side options in one call; the subscription is bound to DESTROY, so a
        // response arriving after the screen is destroyed is not delivered.
        FinanceApi.getInstance().getFilters()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        FinanceFilterBean bean = FinanceFilterBean.objectFromData(result.toString());
                        if (isWasteBook)
                            initCategorySources(bean.getCategory());

                        initReceiptPaths(bean.getReceiptPath());

                        allHouses.clear();
                        allHouses.addAll(bean.getHouse());
                        // The unlinked house gets id 0 and is appended after the server houses, so
                        // it always ends up last in allHouses.
                        allHouses.add(unLinkHouse());//添加一个未关联房产
                        // Wires taps for the inflow/outflow, category and review-status grids only
                        // now, so those grids ignore taps until the options have loaded; receipt
                        // paths get their listener inside initReceiptPaths.
                        setAdapterClick();
                    }
                });
    }

    private HouseInfo unLinkHouse() {
        HouseInfo houseInfo = new HouseInfo();
        houseInfo.setHouseId(0);
        houseInfo.setHouseName("未关联房产");
        return houseInfo;
    }

    /**
     * 设置 流入流出
     */
    private void initIncomeOrExpenses() {
        rv_finance_type.setVisibility(View.VISIBLE);
        financeTypes = new ArrayList<>();
        financeTypes.add(new KeyValueInfo(0, "流入"));
        financeTypes.add(new KeyValueInfo(1, "流出"));
        // Pre-checks at most one item, the one whose key equals incomeOrExpenses; a value of -1
        // leaves both unchecked.
        setInfoChecked(financeTypes, incomeOrExpenses);
        financeTypeAdapter = new FilterFinanceAdapter(mContext, financeTypes);
        rv_finance_type.setAdapter(financeTypeAdapter);
        rv_finance_type.setLayoutManager(new GridLayoutManager(mContext, 3));
    }

    /**
     * 设置 收支项目
     *
     * @param billInfos
     */
    private void initCategorySources(List<BillInfo> billInfos) {
        rv_category_source.setVisibility(View.VISIBLE);
        categorySources = new ArrayList<>();
        for (BillInfo b : billInfos) {
            categorySources.add(new KeyValueInfo(b.getCategoryId(), b.getCategoryName()));
        }
        // Multi-choice: every category whose id appears in the incoming list is checked.
        setInfoChecked(categorySources, categorys);
        categorySourceAdapter = new FilterFinanceAdapter(mContext, categorySources);
        rv_category_source.setAdapter(categorySourceAdapter);
        rv_category_source.setLayoutManager(new GridLayoutManager(mContext, 3));
    }

    /**
     * 设置 收支方式
     *
     * @param receiptPathInfos
     */
    private void initReceiptPaths(List<ReceiptPathInfo> receiptPathInfos) {
        // The "全部" toggle and its arrow appear only above 6 paths. With 6 paths they stay hidden
        // and all 6 show; with 7 the toggle appears and 6 show at first.
        boolean isShowAll = receiptPathInfos.size() > 6;
        tempReceiptPaths = new ArrayList<>();
        receiptPaths = new ArrayList<>();
        tv_receipt_all.setVisibility(isShowAll ? View.VISIBLE : View.GONE);
        iv_receipt_all.setVisibility(isShowAll ? View.VISIBLE : View.GONE);
        for (ReceiptPathInfo r : receiptPathInfos) {
            KeyValueInfo info = new KeyValueInfo<>(r.getReceiptPathId(), r.getReceiptPathName());
            // Pre-checks paths saved in the incoming filter, including ones that will be hidden
            // while the list is collapsed.
            if (pathIds.contains(info.key)) {
                info.setChecked(true);
            }
            tempReceiptPaths.add(info);
        }
        // receiptPaths, the list the adapter shows, holds the same KeyValueInfo objects as
        // tempReceiptPaths, so checking a shown item also marks it in the full list.
        expendPaths();
        receiptPathAdapter = new FilterFinanceAdapter(mContext, receiptPaths);
        rv_receipt_path.setAdapter(receiptPathAdapter);
        rv_receipt_path.setLayoutManager(new GridLayoutManager(mContext, 3));
        // typeId 2 is multi-choice, so a tap only toggles that item; selections are read from
        // tempReceiptPaths on confirm.
        receiptPathAdapter.setOnItemClickListener((view, viewHolder, position) -> setAdapterCheck(2, receiptPathAdapter, receiptPaths, position));
        tv_receipt_all.setOnClickListener(onClickListener);
    }

    /**
     * 点击全部 展开或收起
     */
    private void expendPaths() {
        // Rebuilds the shown subset in place, because the adapter keeps a reference to this same
        // list; callers must notify the adapter afterwards. The arrow points up when expanded and
        // down when collapsed.
        receiptPaths.clear();
        AnimatorUtils.rotateArrow(iv_receipt_all, isExpendAllPaths ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
        // Example: with 9 paths, collapsed shows indices 0 to 5 and expanded shows all 9; with 6
        // or fewer the full list is shown either way.
        if (tempReceiptPaths.size() > 6 && !isExpendAllPaths) {
            for (int i = 0; i < 6; i++) {
                receiptPaths.add(tempReceiptPaths.get(i));
            }
        } else {
            receiptPaths.addAll(tempReceiptPaths);
        }
    }

    /**
     * 设置 审计状态
     */
    private void initReviewStatus() {
        reviewStatus = new ArrayList<>();
        reviewStatus.add(new KeyValueInfo(0, "未审"));
        reviewStatus.add(new KeyValueInfo(1, "已审"));
        setInfoChecked(reviewStatus, reviewStatusId);
        reviewStatusAdapter = new FilterFinanceAdapter(mContext, reviewStatus);
        rv_review_status.setAdapter(reviewStatusAdapter);
        rv_review_status.setLayoutManager(new GridLayoutManager(mContext, 3));
    }

    /**
     * Single-choice pre-check: -1 means nothing selected; otherwise only the first item with a
     * matching key is checked.
     */
    private void setInfoChecked(List<KeyValueInfo> infos, int typeId) {
        if (typeId == -1) return;
        for (KeyValueInfo k : infos) {
            if (k.key == typeId) {
                k.setChecked(true);
                break;
            }
        }
    }

    /**
     * Multi-choice pre-check: every item whose key is contained in typeIds is checked.
     */
    private void setInfoChecked(List<KeyValueInfo> infos, List<Integer> typeIds) {
        for (KeyValueInfo k : infos) {
            if (typeIds.contains(k.key)) {
                k.setChecked(true);
            }
        }
    }

    private void initHouseAndRoom() {
        // Builds the summary shown on the rooms row. Example: house "A", room "101" and 3 selected
        // rooms give "A-101等3个房间". When more than one house and more than one room are selected,
        // both count suffixes are appended.
        String houseRoom = houseName;
        if (!StringUtils.isEmpty(roomName)) {
            houseRoom += "-" + roomName;
        }
        if (selectHouseIds.size() > 1) {
            houseRoom += "等" + selectHouseIds.size() + "个房产";
        }
        if (selectRoomIds.size() > 1) {
            houseRoom += "等" + selectRoomIds.size() + "个房间";
        }
        stv_rooms.setRightString(houseRoom);
    }

    private void setAdapterClick() {
        if (isWasteBook) {
            // financeTypeAdapter and reviewStatusAdapter are created by setFilterData right after
            // loadFilters is started; categorySourceAdapter was just created in the same success
            // callback.
            financeTypeAdapter.setOnItemClickListener((view, viewHolder, position) -> setAdapterCheck(0, financeTypeAdapter, financeTypes, position));
            categorySourceAdapter.setOnItemClickListener((view, viewHolder, position) -> setAdapterCheck(1, categorySourceAdapter, categorySources, position));
        }
        reviewStatusAdapter.setOnItemClickListener((view, viewHolder, position) -> setAdapterCheck(3, reviewStatusAdapter, reviewStatus, position));
    }

    /**
     * typeId values: 0 income/expense, 1 category, 2 receipt path, 3 review status. Types 0 and 3
     * are single choice and are mirrored into fields here. Types 1 and 2 are multi-choice and read
     * back on confirm: categories from their adapter, paths from every item in tempReceiptPaths.
     */
    private void setAdapterCheck(int typeId, FilterFinanceAdapter adapter, List<KeyValueInfo> infoList, int position) {
        // Tapping a checked item unchecks it and leaves selectId at -1, which clears a
        // single-choice field. Tapping an unchecked item records its key. Example: review status 1
        // is checked and the user taps "未审" (key 0): all items are unchecked, item 0 is checked
        // and reviewStatusId becomes 0. Tapping it again sets reviewStatusId back to -1.
        if (position < 0) return;
        KeyValueInfo info = infoList.get(position);
        int selectId = -1;
        if (info.isChecked()) {
            info.setChecked(false);
            adapter.notifyItemChanged(position);
        } else {
            selectId = info.key;
            if (typeId == 0 || typeId == 3) {//typeId=0 流入流出，typeId=3 审核状态，均为单选
                // Clearing the whole grid first enforces one selection for single-choice groups;
                // multi-choice groups keep their other checks.
                adapter.checkAll(false);
            }
            adapter.checkSingle(position);
        }

        // Only the single-choice groups are mirrored into fields; category and path choices live
        // in the items' check flags.
        switch (typeId) {
            case 0:
                incomeOrExpenses = selectId;
                break;
            case 3:
                reviewStatusId = selectId;
                break;
        }
    }

    View.OnClickListener onClickListener = view -> {
        // Rapid repeated taps are dropped, so the picker is not opened twice and confirm does not
        // run twice.
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_reset:
                cleanStatus();
                break;
            case R.id.tv_receipt_all:
                // Flips between the first 6 paths and the full list; checks survive because the
                // same objects are reused.
                isExpendAllPaths = !isExpendAllPaths;
                expendPaths();
                receiptPathAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_sure:
                // Replaces filter with a new object built from the current fields and returns it
                // under the same "filter" key the screen was started with.
                setFinanceFilter();
                Intent resultIntent = new Intent();
                Bundle b = new Bundle();
                b.putSerializable("filter", filter);
                resultIntent.putExtras(b);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case R.id.stv_rooms:
                // Request code 0 is the one onActivityResult handles. allHouses is passed as it
                // currently stands, so it is empty if the options have not loaded yet.
                Intent intent = new Intent(mContext, FilterSelHActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("houseId", houseId);
                bundle.putSerializable("selectHouseIds", (Serializable) selectHouseIds);
                bundle.putSerializable("selectRoomIds", (Serializable) selectRoomIds);
                bundle.putSerializable("allHouses", (Serializable) allHouses);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;
        }
    };

    public void cleanStatus() {
        if (isWasteBook) {
            // financeTypeAdapter exists in waste book mode from setFilterData on, so it needs no
            // null check here.
            financeTypeAdapter.checkAll(false);
            if (categorySourceAdapter != null)
                categorySourceAdapter.checkAll(false);
        }
        // receiptPathAdapter and, in waste book mode, categorySourceAdapter are only created once
        // loadFilters has succeeded, so they may still be null here.
        if (receiptPathAdapter != null) {
            // The adapter's checkAll only covers the shown subset, so paths hidden by the
            // collapsed list are unchecked directly.
            for (KeyValueInfo info : tempReceiptPaths) {
                info.setChecked(false);
            }
            receiptPathAdapter.checkAll(false);
        }
        reviewStatusAdapter.checkAll(false);

        incomeOrExpenses = -1;
        // Fresh empty lists are assigned rather than clearing the old ones, because categorys and
        // pathIds start out as the incoming filter's own lists.
        categorys = new ArrayList<>();
        pathIds = new ArrayList<>();
        reviewStatusId = -1;
        houseId = -1;
        roomId = -1;
        // "全部" is shown as the house label after a reset, in place of a house name.
        houseName = "全部";
        roomName = "";
        selectHouseIds = new ArrayList<>();
        selectRoomIds = new ArrayList<>();
        stv_rooms.setRightString(houseName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies only a confirmed pick from the house picker (request code 0); the "roomInfo"
        // extra supplies the ids and names, and the two id lists replace the current selection.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                RoomInfo info = (RoomInfo) data.getSerializableExtra("roomInfo");
                houseId = info.getHouseId();
                roomId = info.getRoomId();
                houseName = info.getHouseName();
                roomName = info.getRoomName();
                selectHouseIds = (List<Integer>) data.getSerializableExtra("selectHouseIds");
                selectRoomIds = (List<Integer>) data.getSerializableExtra("selectRoomIds");
                initHouseAndRoom();
            }
        }
    }

    private void setFinanceFilter() {
        // Refills the lists in place from the UI state. If the options never loaded, the adapter
        // and tempReceiptPaths are null, so both lists stay empty.
        categorys.clear();
        pathIds.clear();
        if (categorySourceAdapter != null) {
            for (KeyValueInfo info : (List<KeyValueInfo>) categorySourceAdapter.getSelects()) {
                categorys.add(info.key);
            }
        }
        if (tempReceiptPaths != null) {
            // Reads the full path list rather than the shown subset, so checked paths hidden by
            // the collapsed view are still included.
            for (KeyValueInfo pathInfo : tempReceiptPaths) {
                if (pathInfo.isChecked()) {
                    pathIds.add(pathInfo.key);
                }
            }
        }

        // A new object is built rather than editing the incoming one; fields the screen does not
        // copy are left at FinanceFilterInfo's defaults.
        filter = new FinanceFilterInfo();
        filter.setHouseId(houseId);
        filter.setHouseName(houseName);
        filter.setRoomId(roomId);
        filter.setRoomName(roomName);
        filter.setIncomeOrExpenses(incomeOrExpenses);
        filter.setCategorys(categorys);
        filter.setReceiptPathIds(pathIds);
        filter.setReviewStatus(reviewStatusId);
        filter.setSelectHouseIds(selectHouseIds);
        filter.setSelectRoomIds(selectRoomIds);
    }

    /**
     * Returns the incoming filter until confirm has run, and the rebuilt one after that.
     */
    public FinanceFilterInfo getFinancelFilter() {
        return filter;
    }
}
