/*
 * Lets the user pick finance filter criteria in one panel and hands them back on confirm.
 * setFilterData seeds one int id per group from a FinanceFilterInfo and builds 3-column grids for
 * income/expense type and category source (only when isWasteBook), review status, and receipt
 * paths loaded through CommonApiUtils. It also sets the house and room label. Grid taps go through
 * setAdapterCheck, which toggles one item and stores its key, or -1, in that group's field. Reset
 * clears the checks, ids and house/room; confirm copies them into a new FinanceFilterInfo,
 * readable through getFinancelFilter, and then calls the item listener.
 */
package com.dravolio.enterprise.widgets.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.FilterFinanceAdapter;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.ReceiptPathInfo;
import com.dravolio.enterprise.model.finance.FinanceFilterInfo;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FinanceFilterHouseView extends LinearLayout {

    private Context mContext;

    private TextView tv_finance_type;
    private RecyclerView rv_finance_type;
    private TextView tv_category_source;
    private RecyclerView rv_category_source;

    private TextView tv_receipt_all;
    private ImageView iv_receipt_all;
    private RecyclerView rv_receipt_path;

    private RecyclerView rv_review_status;

    private SuperTextView stv_rooms;

    private TextView tv_reset;
    private TextView tv_sure;

    private FilterFinanceAdapter financeTypeAdapter;
    private FilterFinanceAdapter categorySourceAdapter;
    private FilterFinanceAdapter receiptPathAdapter;
    private FilterFinanceAdapter reviewStatusAdapter;

    /**
     * Selected id per group, where -1 means none. setFilterData seeds them, grid taps change them
     * through setAdapterCheck, and setFinanceFilter copies them out on confirm.
     */
    private int incomeOrExpenses = -1;
    private int category = -1;
    private int pathId = -1;
    private int reviewStatusId = -1;
    private int houseId = -1;
    private String houseName;
    private int roomId = -1;
    private String roomName;

    /**
     * Backing lists for the grids. tempReceiptPaths holds every fetched path, and receiptPaths is
     * the list the receipt adapter is built over, refilled from it by expendPaths.
     */
    List<KeyValueInfo> financeTypes;
    List<KeyValueInfo> categorySources;
    List<KeyValueInfo> tempReceiptPaths;
    List<KeyValueInfo> receiptPaths;
    List<KeyValueInfo> reviewStatus;

    /**
     * Starts false, so the first fill of receiptPaths lists every fetched path.
     */
    private boolean isExpendAllPaths;
    /**
     * Whether the type and category-source groups exist. Their adapters are created only when it
     * is true, so each use of them is guarded by it.
     */
    private boolean isWasteBook;

    /**
     * Null until confirm is first tapped; each confirm replaces it with a new object.
     */
    FinanceFilterInfo filter;

    public ItemClickListener itemClickListener;


    /**
     * Rebuilds both receipt-path lists from scratch on each response and checks the entry whose
     * key equals the seeded pathId. The show-all control appears only above 6 paths: with 8 paths
     * it is shown, with 4 it stays hidden. Taps in this grid use group index 2 of setAdapterCheck.
     */
    CommonApiUtils.CallBack<List<ReceiptPathInfo>> callBack_path = infos -> {
        // 收款方式超过6个, 展开或收起
        boolean hasExpend = infos.size() > 6;

        tempReceiptPaths = new ArrayList<>();
        receiptPaths = new ArrayList<>();

        tv_receipt_all.setVisibility(hasExpend ? VISIBLE : GONE);
        iv_receipt_all.setVisibility(hasExpend ? VISIBLE : GONE);

        for (ReceiptPathInfo pathInfo : infos) {
            KeyValueInfo item = new KeyValueInfo<>(pathInfo.getReceiptPathId(), pathInfo.getReceiptPathName());
            if (item.key == pathId) {
                item.setChecked(true);
            }

            tempReceiptPaths.add(item);
        }

        expendPaths();
        receiptPathAdapter = new FilterFinanceAdapter(mContext, receiptPaths);
        rv_receipt_path.setAdapter(receiptPathAdapter);

        rv_receipt_path.setLayoutManager(new GridLayoutManager(mContext, 3));

        receiptPathAdapter.setOnItemClickListener((view, viewHolder, position) -> {
            setAdapterCheck(2, receiptPathAdapter, receiptPaths, position);
        });
    };
    /**
     * Holds the item most recently handled by setAdapterCheck; only that method writes it.
     */
    KeyValueInfo info = null;

    View.OnClickListener onClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_reset:
                    cleanStatus();
                    break;

                case R.id.tv_sure:
                    // The current ids are snapshotted into a new FinanceFilterInfo before the
                    // listener runs, so the listener can read them through getFinancelFilter.
                    setFinanceFilter();

                    if (itemClickListener != null) {
                        itemClickListener.itemClick();
                    }
                    break;

                // The flag flips first and expendPaths then acts on it, so each tap alternates
                // between the first 6 and the full list. The 6-item branch assumes there are at
                // least 6 paths.
                case R.id.tv_receipt_all:
                    isExpendAllPaths = !isExpendAllPaths;
                    expendPaths();

                    receiptPathAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };


    public FinanceFilterHouseView(Context context) {
        super(context);
        initView(context);
    }

    public FinanceFilterHouseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FinanceFilterHouseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(mContext).inflate(R.layout.pop_view_finance_filter, this, true);

        tv_finance_type = findViewById(R.id.tv_finance_type);
        rv_finance_type = findViewById(R.id.rv_finance_type);
        tv_category_source = findViewById(R.id.tv_category_source);
        rv_category_source = findViewById(R.id.rv_category_source);
        tv_receipt_all = findViewById(R.id.tv_receipt_all);
        iv_receipt_all = findViewById(R.id.iv_receipt_all);
        rv_receipt_path = findViewById(R.id.rv_receipt_path);
        rv_review_status = findViewById(R.id.rv_review_status);
        stv_rooms = findViewById(R.id.stv_rooms);
        tv_reset = findViewById(R.id.tv_reset);
        tv_sure = findViewById(R.id.tv_sure);

        tv_reset.setOnClickListener(onClickListener);
        // Reset, confirm and the show-all control share the click handler.
        tv_sure.setOnClickListener(onClickListener);
        tv_receipt_all.setOnClickListener(onClickListener);
    }


    /**
     * The incoming filter is copied into fields first, because the init methods and the
     * receipt-path callback read them to decide which items start checked. setAdapterClick runs
     * last because it uses the adapters those init methods create. Must be called before
     * cleanStatus, which uses reviewStatusAdapter.
     */
    public void setFilterData(FinanceFilterInfo filterInfo, boolean isWasteBook) {
        incomeOrExpenses = filterInfo.getIncomeOrExpenses();
        category = filterInfo.getCategory();
        pathId = filterInfo.getReceiptPathId();
        reviewStatusId = filterInfo.getReviewStatus();
        houseId = filterInfo.getHouseId();
        houseName = filterInfo.getHouseName();
        roomId = filterInfo.getRoomId();
        roomName = filterInfo.getRoomName();
        this.isWasteBook = isWasteBook;

        tv_finance_type.setVisibility(isWasteBook ? VISIBLE : GONE);
        tv_category_source.setVisibility(isWasteBook ? VISIBLE : GONE);

        if (isWasteBook) {
            initIncomeOrExpenses();
            initCategorySources();
        }
        initReviewStatus();

        // 获取收款方式
        CommonApiUtils.getReceiptPath(mContext, callBack_path);

        initHouseAndRoom();
        setAdapterClick();
    }

    /**
     * 获取收入、支出类型
     */
    private void initIncomeOrExpenses() {
        // Keys 0 and 1 are the values stored in incomeOrExpenses; with -1 neither starts checked.
        financeTypes = new ArrayList<>();
        financeTypes.add(new KeyValueInfo<>(0, "收入"));
        financeTypes.add(new KeyValueInfo<>(1, "支出"));

        setInfoChecked(financeTypes, incomeOrExpenses);

        financeTypeAdapter = new FilterFinanceAdapter(mContext, financeTypes);
        rv_finance_type.setAdapter(financeTypeAdapter);
        rv_finance_type.setLayoutManager(new GridLayoutManager(mContext, 3));
    }

    /**
     * 获取类型来源
     */
    private void initCategorySources() {
        // Keys 0 to 5 are the values stored in category.
        categorySources = new ArrayList<>();
        categorySources.add(new KeyValueInfo<>(0, "租客账单"));
        categorySources.add(new KeyValueInfo<>(1, "租客预定"));
        categorySources.add(new KeyValueInfo<>(2, "其他收入"));
        categorySources.add(new KeyValueInfo<>(3, "其他支出"));
        categorySources.add(new KeyValueInfo<>(4, "押金单"));
        categorySources.add(new KeyValueInfo<>(5, "欠款"));

        setInfoChecked(categorySources, category);

        categorySourceAdapter = new FilterFinanceAdapter(mContext, categorySources);
        rv_category_source.setAdapter(categorySourceAdapter);
        rv_category_source.setLayoutManager(new GridLayoutManager(mContext, 3));
    }

    /**
     * Refills the same receiptPaths list in place. Example: with 9 fetched paths, true leaves the
     * first 6 and false all 9.
     */
    private void expendPaths() {
        if (isExpendAllPaths) {
            receiptPaths.clear();
            for (int i = 0; i < 6; i++) {
                receiptPaths.add(tempReceiptPaths.get(i));
            }
        } else {
            receiptPaths.clear();
            receiptPaths.addAll(tempReceiptPaths);
        }
    }

    /**
     * 获取审核状态类型
     */
    private void initReviewStatus() {
        reviewStatus = new ArrayList<>();
        reviewStatus.add(new KeyValueInfo<>(0, "未审"));
        reviewStatus.add(new KeyValueInfo<>(1, "已审"));

        setInfoChecked(reviewStatus, reviewStatusId);

        reviewStatusAdapter = new FilterFinanceAdapter(mContext, reviewStatus);
        rv_review_status.setAdapter(reviewStatusAdapter);
        rv_review_status.setLayoutManager(new GridLayoutManager(mContext, 3));
    }


    /**
     * Checks at most one item, the first whose key equals id, and never unchecks others. An id of
     * -1 matches none of the fixed keys, so the group starts unselected.
     */
    private void setInfoChecked(List<KeyValueInfo> infos, int id) {
        for (KeyValueInfo info : infos) {
            if (info.key == id) {
                info.setChecked(true);
                break;
            }
        }
    }

    /**
     * Example: house A with room 101 gives A-101; when StringUtils.isEmpty reports the room name
     * empty, only the house name is shown.
     */
    private void initHouseAndRoom() {
        String houseRoomText = houseName;
        if (!StringUtils.isEmpty(roomName)) {
            houseRoomText = houseName + "-" + roomName;
        }
        stv_rooms.setLeftString(houseRoomText);
    }


    /**
     * The receipt-path grid is not wired here; its listener is set when the path callback builds
     * its adapter.
     */
    private void setAdapterClick() {
        // 部分数据只有在流水模块才有：例如：收入/支出、类型来源
        if (isWasteBook) {
            financeTypeAdapter.setOnItemClickListener((view, viewHolder, position) -> {
                setAdapterCheck(0, financeTypeAdapter, financeTypes, position);
            });
            categorySourceAdapter.setOnItemClickListener((view, viewHolder, position) -> {
                setAdapterCheck(1, categorySourceAdapter, categorySources, position);
            });
        }

        reviewStatusAdapter.setOnItemClickListener((view, viewHolder, position) -> {
            setAdapterCheck(3, reviewStatusAdapter, reviewStatus, position);
        });
    }

    /**
     * Tapping a checked item unchecks it and records -1; tapping any other item records its key
     * and checks only that position. index picks the field: 0 income/expense, 1 category source, 2
     * receipt path, 3 review status. Example: in review status, tapping position 1 (key 1) sets
     * reviewStatusId to 1, and tapping it again sets -1.
     */
    private void setAdapterCheck(int index, FilterFinanceAdapter adapter, List<KeyValueInfo> infos, int position) {
        int id;

        info = infos.get(position);
        if (info.isChecked()) {
            info.setChecked(false);
            // Only this row changed, so a single-item refresh is enough.
            adapter.notifyItemChanged(position);
            id = -1;
        } else {
            id = (int) info.key;
            adapter.checkAll(false);
            adapter.checkSingle(position);
        }

        switch (index) {
            case 0:
                incomeOrExpenses = id;
                break;

            case 1:
                category = id;
                break;

            case 2:
                pathId = id;
                break;

            case 3:
                reviewStatusId = id;
                break;
        }
    }


    /**
     * 清除状态
     */
    public void cleanStatus() {
        // 部分数据只有在流水模块才有：例如：收入/支出、类型来源
        if (isWasteBook) {
            // These two adapters exist only if isWasteBook was true when setFilterData ran.
            financeTypeAdapter.checkAll(false);
            categorySourceAdapter.checkAll(false);
        }

        // The receipt adapter is created only once the path callback has run, so it can still be
        // null here.
        if (receiptPathAdapter != null) {
            receiptPathAdapter.checkAll(false);
        }
        // reviewStatusAdapter is created by setFilterData, which must have run before a reset.
        reviewStatusAdapter.checkAll(false);

        incomeOrExpenses = -1;
        category = -1;
        pathId = -1;
        reviewStatusId = -1;
        // House and room ids and names are reset together to the FinanceFilterInfo defaults, so
        // the next confirm carries no house or room.
        houseId = -1;
        roomId = -1;
        houseName = "全部";
        roomName = null;

        // The label is set directly, so the text shown differs from the stored houseName that
        // initHouseAndRoom would display.
        stv_rooms.setLeftString("所有房产");
    }

    /**
     * A fresh object is built on each confirm, so a filter handed out earlier is not changed by
     * later taps.
     */
    private void setFinanceFilter() {
        filter = new FinanceFilterInfo();
        filter.setHouseId(houseId);
        filter.setHouseName(houseName);
        filter.setRoomId(roomId);
        filter.setRoomName(roomName);
        filter.setIncomeOrExpenses(incomeOrExpenses);
        filter.setCategory(category);
        filter.setReceiptPathId(pathId);
        filter.setReviewStatus(reviewStatusId);
    }

    /**
     * Returns null until the first confirm.
     */
    public FinanceFilterInfo getFinancelFilter() {
        return filter;
    }


    /**
     * 确认按钮点击事件监听
     */
    public interface ItemClickListener {
        void itemClick();
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void addItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
