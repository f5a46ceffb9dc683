/*
 * Shows the fee settings screen as four lists: deposit fees, other fee templates, income
 * categories and expense categories, each opening an add/edit screen when tapped. onCreate builds
 * the lists and starts three requests: one for fee templates and one each for income and expense
 * categories. Each response is parsed into the activity's own lists, which the adapters display
 * directly, and then the matching adapter is notified. Bus events with keys 117–122 reload one of
 * these data sets, so edits made on the detail screens show up here.
 */
package com.dravolio.enterprise.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.FeeItemBean;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.widgets.RecycleViewDivider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeesManagerActivity extends BaseActivity {
    private Context mContext;
    private RecyclerView rv_deposit, rv_hydropower,
            rv_income, rv_expend;
    /**
     * Both lists are the same objects handed to adapter1 and adapter2, so loadFeeTemps clears and
     * refills them in place; assigning new lists would leave the adapters showing stale data.
     */
    private List<FeeInfo> depositFees = new ArrayList<FeeInfo>();
    private List<FeeInfo> hyFees = new ArrayList<FeeInfo>();
    /**
     * Indexed by FeeInfo.getFeeType() in adapter2. Type 2 entries are routed to depositFees
     * instead, so the empty slot at index 2 is never shown in the hydropower list.
     */
    private String[] feeTypeNames = new String[]{"固定费用", "抄表费用", "", "手动填写"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activty_fees_manager, false);
        mContext = this;
        setTopBarTitle("费用管理");
        initView();
        // The three loads run independently and each calls showLoading; fee templates, then income
        // categories (0), then expense categories (1).
        loadFeeTemps();
        loadFeeSys(0);
        loadFeeSys(1);
    }

    private void initView() {
        rv_deposit = (RecyclerView) findViewById(R.id.rv_deposit);
        rv_hydropower = (RecyclerView) findViewById(R.id.rv_hydropower);
        rv_income = (RecyclerView) findViewById(R.id.rv_income);
        rv_expend = (RecyclerView) findViewById(R.id.rv_expend);
        rv_deposit.setLayoutManager(new LinearLayoutManager(mContext));
        rv_hydropower.setLayoutManager(new LinearLayoutManager(mContext));
        rv_income.setLayoutManager(new LinearLayoutManager(mContext));
        rv_expend.setLayoutManager(new LinearLayoutManager(mContext));
        initAdapter1();
        initAdapter2();
        initAdapter3();
        initAdapter4();
    }

    /**
     * Created in initView before any request is started, so the success callbacks can always
     * notify them.
     */
    CommonAdapter adapter1, adapter2, adapter3, adapter4;

    private void initAdapter1() {
        adapter1 = new CommonAdapter(mContext, depositFees, R.layout.item_left_right_enter) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                FeeInfo feeInfo = (FeeInfo) item;
                holder.setText(R.id.tv_left, feeInfo.getFeeName());
                // A depositByNum of 0 picks the first label and any other value picks the second.
                holder.setText(R.id.tv_right, feeInfo.getDepositByNum() == 0 ? "金额" : "计数");
                holder.setTextColor(R.id.tv_right, R.color.text_color3);
            }
        };
        rv_deposit.addItemDecoration(new RecycleViewDivider(mContext));
        rv_deposit.setAdapter(adapter1);
        // The click position indexes straight into depositFees because the adapter was built on
        // that same list; true marks the target screen as editing a deposit.
        adapter1.setOnItemClickListener((view, holder, position) -> {
            actionFeeInfo(depositFees.get(position), true);
        });
    }

    private void initAdapter2() {
        adapter2 = new CommonAdapter(mContext, hyFees, R.layout.item_left_right_enter) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                FeeInfo feeInfo = (FeeInfo) item;
                holder.setText(R.id.tv_left, feeInfo.getFeeName());
                holder.setText(R.id.tv_right, feeTypeNames[feeInfo.getFeeType()]);
                holder.setTextColor(R.id.tv_right, R.color.text_color3);
            }
        };
        rv_hydropower.addItemDecoration(new RecycleViewDivider(mContext));
        rv_hydropower.setAdapter(adapter2);
        adapter2.setOnItemClickListener((view, holder, position) -> {
            actionFeeInfo(hyFees.get(position), false);
        });
    }

    private void initAdapter3() {
        adapter3 = new CommonAdapter(mContext, incomeTypes, R.layout.item_left_right_enter) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                IncomeTypeBean.IncomeType incomeType = (IncomeTypeBean.IncomeType) item;
                // Children get their parent's name and a dash in front, because getIncomeTypes
                // stamps parentId and parentName on them; entries with parentId 0 show only their
                // own name.
                holder.setText(R.id.tv_left, (incomeType.getParentId() != 0 ? incomeType.getParentName() + "-" : "") + incomeType.getIncomeName());
                holder.setText(R.id.tv_right, "");
            }
        };
        rv_income.addItemDecoration(new RecycleViewDivider(mContext));
        rv_income.setAdapter(adapter3);
        adapter3.setOnItemClickListener((view, holder, position) -> {
            IncomeTypeBean.IncomeType incomeType = incomeTypes.get(position);
            actionFeeOtherInfo(incomeType.getIncomeId(), incomeType.getParentId(), incomeType.getIncomeName(), true);
        });
    }


    private void initAdapter4() {
        adapter4 = new CommonAdapter(mContext, expensesTypes, R.layout.item_left_right_enter) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                ExpensesTypeBean.ExpensesType expensesType = (ExpensesTypeBean.ExpensesType) item;
                holder.setText(R.id.tv_left, (expensesType.getParentId() != 0 ? expensesType.getParentName() + "-" : "") + expensesType.getExpensesName());
                holder.setText(R.id.tv_right, "");
            }
        };
        rv_expend.addItemDecoration(new RecycleViewDivider(mContext));
        rv_expend.setAdapter(adapter4);
        adapter4.setOnItemClickListener((view, holder, position) -> {
            ExpensesTypeBean.ExpensesType expensesType = expensesTypes.get(position);
            actionFeeOtherInfo(expensesType.getExpensesId(), expensesType.getParentId(), expensesType.getExpensesName(), false);
        });
    }

    private void loadFeeTemps() {
        showLoading();
        SettingApi.getInstance().getFeeItems().compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        FeeItemBean bean = FeeItemBean.objectFromData(data.toString());
                        List<FeeInfo> feeInfos = bean.getData();
                        hyFees.clear();
                        depositFees.clear();
                        for (FeeInfo feeInfo : feeInfos) {
                            // Fee type 2 goes to the deposit list and every other type to the
                            // hydropower list, so each template appears in exactly one of the two.
                            if (feeInfo.getFeeType() == 2) {
                                //押金
                                depositFees.add(feeInfo);
                            } else {
                                hyFees.add(feeInfo);
                            }
                        }
                        adapter1.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                    }
                });
    }

    /**
     * type 0 requests income categories and any other value requests expense categories; the same
     * value is captured by the callback to choose the parser and the target list.
     */
    private void loadFeeSys(int type) {
        showLoading();
        SettingApi settingApi = SettingApi.getInstance();
        (type == 0 ? settingApi.getIncomeTypeSys() : settingApi.getExpensesTypeSys()).compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        if (type == 0) {
                            IncomeTypeBean bean = IncomeTypeBean.objectFromData(data.toString());
                            getIncomeTypes(bean.getData());
                        } else {
                            ExpensesTypeBean bean = ExpensesTypeBean.objectFromData(data.toString());
                            getExpensesTypes(bean.getData());
                        }
                    }
                });
    }

    /**
     * incomeTypes and expensesTypes are the flattened lists shown by adapter3 and adapter4, while
     * the Parents lists hold only top-level entries and feed the parent choices passed to the add
     * screen.
     */
    private List<IncomeTypeBean.IncomeType> incomeTypes = new ArrayList<>();
    private List<IncomeTypeBean.IncomeType> incomeParents = new ArrayList<>();
    private List<ExpensesTypeBean.ExpensesType> expensesTypes = new ArrayList<>();
    private List<ExpensesTypeBean.ExpensesType> expensesParents = new ArrayList<>();

    /**
     * Flattens the tree one level deep, each parent followed by its children. Example: parent A
     * (id 5) with children B and C gives incomeTypes [A, B, C], shown as "A", "A-B", "A-C", with B
     * and C given parentId 5, and incomeParents [A].
     */
    private void getIncomeTypes(List<IncomeTypeBean.IncomeType> data) {
        incomeTypes.clear();
        incomeParents.clear();
        for (IncomeTypeBean.IncomeType incomeType : data) {
            incomeTypes.add(incomeType);
            incomeParents.add(incomeType);
            List<IncomeTypeBean.IncomeType> childs = incomeType.getChilds();
            if (childs.size() > 0) {
                for (IncomeTypeBean.IncomeType child : childs) {
                    child.setParentId(incomeType.getIncomeId());
                    child.setParentName(incomeType.getIncomeName());
                    incomeTypes.add(child);
                }
            }
        }
        adapter3.notifyDataSetChanged();
    }

    /**
     * Same flattening as getIncomeTypes, reading getChildren and the expense id and name.
     */
    private void getExpensesTypes(List<ExpensesTypeBean.ExpensesType> data) {
        expensesTypes.clear();
        expensesParents.clear();
        for (ExpensesTypeBean.ExpensesType expensesType : data) {
            expensesTypes.add(expensesType);
            expensesParents.add(expensesType);
            List<ExpensesTypeBean.ExpensesType> children = expensesType.getChildren();
            if (children.size() > 0) {
                for (ExpensesTypeBean.ExpensesType child : children) {
                    child.setParentId(expensesType.getExpensesId());
                    child.setParentName(expensesType.getExpensesName());
                    expensesTypes.add(child);
                }
            }
        }
        adapter4.notifyDataSetChanged();
    }

    /**
     * A null feeInfo opens the target screen for a new fee; isDeposit tells it which kind.
     */
    private void actionFeeInfo(FeeInfo feeInfo, boolean isDeposit) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("feeInfo", feeInfo);
        bundle.putBoolean("isDeposit", isDeposit);
        startActivity(FeeAddActivity.class, bundle);
    }

    /**
     * The top-level list for the chosen side is copied into id/name pairs so the target screen can
     * offer a parent choice; ArrayList is Serializable, which makes the cast safe.
     */
    private void actionFeeOtherInfo(int feeId, int parentId, String feeName, boolean isIncome) {
        Bundle bundle = new Bundle();
        bundle.putInt("feeId", feeId);
        bundle.putInt("parentId", parentId);
        bundle.putString("feeName", feeName);
        bundle.putBoolean("isIncome", isIncome);
        List<KeyValueInfo> feeParents = new ArrayList<>();
        if (isIncome) {
            for (IncomeTypeBean.IncomeType incomeType : incomeParents) {
                feeParents.add(new KeyValueInfo(incomeType.getIncomeId(), incomeType.getIncomeName()));
            }
        } else {
            for (ExpensesTypeBean.ExpensesType expensesType : expensesParents) {
                feeParents.add(new KeyValueInfo(expensesType.getExpensesId(), expensesType.getExpensesName()));
            }
        }
        bundle.putSerializable("feeParent", (Serializable) feeParents);
        startActivity(FeeOtherAddActivity.class, bundle);
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        switch (v.getId()) {
            case R.id.tv_add_deposit:
            case R.id.tv_add_hydropower:
                // Both add buttons share one call; a null fee means create, and the clicked id
                // decides deposit or not.
                actionFeeInfo(null, v.getId() == R.id.tv_add_deposit);
                break;
            case R.id.tv_add_income:
            case R.id.tv_add_expend:
                // Id 0, parent 0 and an empty name mark a new category.
                actionFeeOtherInfo(0, 0, "", v.getId() == R.id.tv_add_income);
                break;
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Keys 117–119 reload the fee templates; keys 120–122 carry an Integer that is passed
        // straight to loadFeeSys as the type, 0 for income and otherwise expenses.
        switch (event.getRxBusKey()) {
            case 117:
            case 118:
            case 119:
                loadFeeTemps();
                break;
            case 120:
            case 121:
            case 122:
                loadFeeSys((Integer) event.getRxBusData());
                break;
        }
    }
}
