/*
 * Builds a filter panel for finance records in which each choice group is a three-column grid of
 * KeyValueInfo items, and each grid's selection is mirrored into a matching int field that stays
 * -1 while nothing is chosen. setFilterData must be called first: it seeds those fields from a
 * FinanceFilterInfo, builds the fixed lists (the type and category groups only when isBook is
 * true), requests receipt paths through CommonApiUtils and wires item clicks. The paths arrive
 * later in callBack_path, which builds its own adapter. The confirm button copies the fields into
 * a new FinanceFilterInfo, readable through getFinancelFilter, and then notifies
 * itemClickListener.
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

public class FinanceFilterView extends LinearLayout {

    /**
     * Selected key for each group, where -1 means no choice. setAdapterCheck writes them,
     * cleanStatus resets them and setFinanceFilter copies them out.
     */
    private int incomeOrExpenses = -1;
    private int category = -1;
    private int pathId = -1;
    private int reviewStatusId = -1;
    private int houseId = -1;
    private int roomId = -1;

    private String houseName;
    private String roomName;

    private FilterFinanceAdapter financeTypeAdapter;
    private FilterFinanceAdapter categorySourceAdapter;
    private FilterFinanceAdapter receiptPathAdapter;
    private FilterFinanceAdapter reviewStatusAdapter;

    /**
     * Stays null until the confirm button has been pressed once; getFinancelFilter returns it as
     * is.
     */
    FinanceFilterInfo filter;
    List<KeyValueInfo> financeTypes;
    List<KeyValueInfo> categorySources;
    /**
     * tempReceiptPaths holds every path from the server. receiptPaths is the list the adapter
     * shows, and expendPaths refills it in place so the adapter keeps the same list object.
     */
    List<KeyValueInfo> tempReceiptPaths;
    List<KeyValueInfo> receiptPaths;
    List<KeyValueInfo> reviewStatus;

    private SuperTextView stv_rooms;
    private Context mContext;

    private TextView tv_receipt_all;
    private ImageView iv_receipt_all;

    private RecyclerView rv_review_status;
    private RecyclerView rv_receipt_path;
    private RecyclerView rv_finance_type;
    private RecyclerView rv_category_source;
    private TextView tv_finance_type;
    private TextView tv_category_source;

    private TextView tv_reset;
    private TextView tv_sure;

    private boolean isWasteBook;
    private boolean isExpendAllPaths;
    public ItemClickListener itemClickListener;

    /**
     * Runs when CommonApiUtils delivers the receipt paths. The show-all label and icon appear only
     * for more than six paths, so 7 paths show them and 6 hide them. A path whose id equals pathId
     * is pre-checked, so a path chosen earlier stays selected. Both lists are recreated and a new
     * adapter is attached on each call, and its clicks report under type 2.
     */
    CommonApiUtils.CallBack<List<ReceiptPathInfo>> callBack_path = paths -> {
        boolean isShowExpend = false;
        int pathSize = paths.size();
        if (pathSize>6){
            isShowExpend = true;
        }
        tempReceiptPaths=new ArrayList<>();
        receiptPaths=new ArrayList<>();
        tv_receipt_all.setVisibility(isShowExpend ? VISIBLE : GONE);
        iv_receipt_all.setVisibility(isShowExpend ? VISIBLE : GONE);

        for (ReceiptPathInfo pathInfo : paths){
            KeyValueInfo kv = new KeyValueInfo(pathInfo.getReceiptPathId(),pathInfo.getReceiptPathName());
            if (kv.key == pathId){
                kv.setChecked(true);
            }
            tempReceiptPaths.add(kv);
        }
        expendPaths();
        receiptPathAdapter = new FilterFinanceAdapter(mContext,receiptPaths);
        rv_receipt_path.setAdapter(receiptPathAdapter);
        rv_receipt_path.setLayoutManager(new GridLayoutManager(mContext, 3));
        receiptPathAdapter.setOnItemClickListener((view, holder, position) -> setAdapterCheck(2,receiptPathAdapter,receiptPaths,position));
    };

    /**
     * Holds the item last passed through setAdapterCheck.
     */
    KeyValueInfo info=null;

    public FinanceFilterView(Context context) {
        super(context);
        initView(context);
    }

    public FinanceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public FinanceFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflates into this view with attachToRoot true, so the findViewById calls below search
        // the inflated children.
        LayoutInflater.from(mContext).inflate(R.layout.pop_view_finance_filter, this,true);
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
        tv_sure.setOnClickListener(onClickListener);
        tv_receipt_all.setOnClickListener(onClickListener);
    }

    //初始化数据
    public void setFilterData(FinanceFilterInfo filter, boolean isBook) {
        this.incomeOrExpenses = filter.getIncomeOrExpenses();
        this.category = filter.getCategory();
        this.pathId = filter.getReceiptPathId();
        this.reviewStatusId = filter.getReviewStatus();
        this.houseId = filter.getHouseId();
        this.houseName = filter.getHouseName();
        this.roomId = filter.getRoomId();
        this.roomName = filter.getRoomName();
        this.isWasteBook = isBook;
        // Only the group headers are hidden here; when isBook is false the type and category grids
        // simply receive no adapter.
        tv_finance_type.setVisibility(isBook ? VISIBLE : GONE);
        tv_category_source.setVisibility(isBook ? VISIBLE : GONE);

        if (isBook){
            initIncomeOrExpenses();
            initCategorySources();
        }
        initReviewStatus();
        // The receipt path grid is filled later in callBack_path, so receiptPathAdapter can still
        // be null right after this call; cleanStatus checks for that.
        CommonApiUtils.getReceiptPath(mContext,callBack_path);
        initHouseAndRoom();
        // Must run after the init methods above because it attaches listeners to the adapters they
        // create; when isBook is false only the review grid gets one here.
        setAdapterClick();
    }

    private void initIncomeOrExpenses(){
        financeTypes = new ArrayList<>();
        financeTypes.add(new KeyValueInfo(0,"收入"));
        financeTypes.add(new KeyValueInfo(1,"支出"));
        // Pre-checks the entry whose key equals the stored selection; -1 matches no key, so the
        // grid starts unchecked.
        setInfoChecked(financeTypes,incomeOrExpenses);
        financeTypeAdapter = new FilterFinanceAdapter(mContext,financeTypes);
        rv_finance_type.setAdapter(financeTypeAdapter);
        rv_finance_type.setLayoutManager(new GridLayoutManager(mContext, 3));
    }

    private void initCategorySources(){
        categorySources = new ArrayList<>();
        categorySources.add(new KeyValueInfo(0,"租客账单"));
        categorySources.add(new KeyValueInfo(1,"租客预定"));
        categorySources.add(new KeyValueInfo(2,"其他收入"));
        categorySources.add(new KeyValueInfo(3,"其他支出"));
        categorySources.add(new KeyValueInfo(4,"押金单"));
        categorySources.add(new KeyValueInfo(5,"欠款"));
        setInfoChecked(categorySources,category);
        categorySourceAdapter = new FilterFinanceAdapter(mContext,categorySources);
        rv_category_source.setAdapter(categorySourceAdapter);
        rv_category_source.setLayoutManager(new GridLayoutManager(mContext, 3));
    }

    /**
     * Refills receiptPaths from tempReceiptPaths, taking only the first six entries while the flag
     * is set and all of them otherwise. The flag starts false, so the first fill shows every path.
     */
    private void expendPaths(){
        if (isExpendAllPaths){
            receiptPaths.clear();
            for (int i=0;i<6;i++){
                receiptPaths.add(tempReceiptPaths.get(i));
            }
        }else {
            receiptPaths.clear();
            receiptPaths.addAll(tempReceiptPaths);
        }

    }


    private void initReviewStatus(){
        reviewStatus = new ArrayList<>();
        reviewStatus.add(new KeyValueInfo(0,"未审"));
        reviewStatus.add(new KeyValueInfo(1,"已审"));
        setInfoChecked(reviewStatus,reviewStatusId);
        reviewStatusAdapter = new FilterFinanceAdapter(mContext,reviewStatus);
        rv_review_status.setAdapter(reviewStatusAdapter);
        rv_review_status.setLayoutManager(new GridLayoutManager(mContext, 3));
    }

    /**
     * Checks only the first matching item and stops; an id missing from the list leaves every item
     * unchecked.
     */
    private void setInfoChecked(List<KeyValueInfo> infos,int id){
        for (KeyValueInfo kv : infos){
            if (kv.key==id){
                kv.setChecked(true);
                break;
            }
        }
    }

    private void initHouseAndRoom(){
        // Shows the house name alone, or house and room joined by a dash when a room name exists.
        // For example, houseName A and roomName 101 give A-101.
        String infos = houseName;
        if (!StringUtils.isEmpty(roomName)){
            infos = houseName+"-"+ roomName;
        }
        stv_rooms.setLeftString(infos);
    }

    private void setAdapterClick() {
        if (isWasteBook){
            financeTypeAdapter.setOnItemClickListener((view, holder, position) -> setAdapterCheck(0,financeTypeAdapter,financeTypes,position));
            categorySourceAdapter.setOnItemClickListener((view, holder, position) -> setAdapterCheck(1,categorySourceAdapter,categorySources,position));
        }
        reviewStatusAdapter.setOnItemClickListener((view, holder, position) -> setAdapterCheck(3,reviewStatusAdapter,reviewStatus,position));
    }

    /**
     * Toggles one item. Tapping a checked item unchecks it and leaves selId at -1. Tapping an
     * unchecked item clears the grid through checkAll(false), checks that position and takes its
     * key. The type argument picks the field: 0 income or expense, 1 category, 2 receipt path, 3
     * review status.
     */
    private void setAdapterCheck(int type,FilterFinanceAdapter adapter,List<KeyValueInfo> infos, int position){
        int selId = -1;
        info = infos.get(position);
        if (info.isChecked()){
            info.setChecked(false);
            adapter.notifyItemChanged(position);
        }else {
            selId = info.key;
            adapter.checkAll(false);
            adapter.checkSingle(position);
        }
        // The group's field is overwritten on every tap. For example, tapping key 1 in review
        // status sets reviewStatusId to 1, and tapping it again sets it back to -1.
        switch (type){
            case 0:
                incomeOrExpenses = selId;
                break;
            case 1:
                category = selId;
                break;
            case 2:
                pathId = selId;
                break;
            case 3:
                reviewStatusId = selId;
                break;
        }
    }

    /**
     * 重置状态
     */
    public void cleanStatus() {
        // The type and category adapters exist only when isWasteBook is true, and the receipt path
        // adapter only after the server reply, hence the guards.
        if (isWasteBook){
            financeTypeAdapter.checkAll(false);
            categorySourceAdapter.checkAll(false);
        }
        if (receiptPathAdapter != null){
            receiptPathAdapter.checkAll(false);
        }
        reviewStatusAdapter.checkAll(false);
        incomeOrExpenses = -1;
        category = -1;
        pathId = -1;
        reviewStatusId = -1;
        // House and room ids and names are reset together to the FinanceFilterInfo defaults, so
        // the next setFinanceFilter carries no house or room.
        houseId = -1;
        roomId = -1;
        houseName = "全部";
        roomName = null;
        stv_rooms.setLeftString("所有房产");
    }

    /**
     * Handles the reset, confirm and show-all buttons registered in initView.
     */
    View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_reset:
                    cleanStatus();
                    break;
                case R.id.tv_sure:
                    // The filter is rebuilt before the listener runs, so a caller reading
                    // getFinancelFilter inside itemClick sees the new values.
                    setFinanceFilter();
                    if (itemClickListener != null) {
                        itemClickListener.itemClick();
                    }
                    break;
                case R.id.tv_receipt_all:
                    // Flips the flag first and then repopulates the list, so the list shown
                    // matches the new state of the flag.
                    isExpendAllPaths=!isExpendAllPaths;
                    expendPaths();
                    receiptPathAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Builds a new FinanceFilterInfo on each call rather than changing the earlier one, so an
     * object returned before keeps its values.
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

    public FinanceFilterInfo getFinancelFilter() {
        return filter;
    }

    /**
     * Only one listener is held; a second call replaces the first.
     */
    public void addItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void itemClick();
    }

}
