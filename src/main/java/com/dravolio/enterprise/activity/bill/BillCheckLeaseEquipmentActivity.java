/*
 * Lists the leased equipment of a bill with one editable row per price entry, where the user marks
 * damage and sets a compensation amount. initView builds an item per equipment and a ViewHolder
 * per price, keeps the holders in viewHolderList and attaches each one as its checkbox tag. submit
 * copies every row's checkbox and amount back into the Price objects of the same list. With a
 * non-zero leaseBillId it sends that list to the server; with 0 it returns the list to the caller
 * as the "equipments" result.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 验房 查看
 */
public class BillCheckLeaseEquipmentActivity extends BaseActivity {
    private int leaseBillId;  //有id表示是直接调用接口  0表示创建账单，直接返回结果
    /**
     * Price objects in this list are edited in place by submit, and the list itself is what gets
     * sent or returned.
     */
    List<BillInfo.LeaseEquipment> list;
    private LinearLayoutCompat ll_content;
    private Context mContext;
    /**
     * One holder per price row, in the order the rows are built; submit walks only these, so
     * equipment without prices is passed on unchanged.
     */
    List<ViewHolder> viewHolderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_check_lease_equipment);
        leaseBillId = getIntent().getIntExtra("leaseBillId",0);
        list = (List<BillInfo.LeaseEquipment>) getIntent().getSerializableExtra("list");
        mContext = this;
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_check_leaseEquipment);
        setRightText(R.string.text_sure);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        submit();
    }

    private void initView() {
        ll_content = findViewById(R.id.ll_content111);
        LayoutInflater mInflater = getLayoutInflater();
        for (BillInfo.LeaseEquipment leaseEquipment : list) {
            View item_view = mInflater.inflate(R.layout.item_check_lease_equipment, null);

            TextView tv_name = item_view.findViewById(R.id.tv_name);
            TextView tv_num = item_view.findViewById(R.id.tv_num);
            LinearLayoutCompat ll_child_content = item_view.findViewById(R.id.ll_child_content);

            tv_name.setText(leaseEquipment.getEquipmentName());
            tv_num.setText("数量"+leaseEquipment.getCount());
            ll_content.addView(item_view);

            // Equipment without a price list shows only its name and count and gets no holders.
            if (leaseEquipment.getPrice()==null)
                continue;

            for (BillInfo.Price price : leaseEquipment.getPrice()){
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.equipment=leaseEquipment;
                viewHolder.price=price;
                viewHolderList.add(viewHolder);

                View child_item_view = mInflater.inflate(R.layout.item_item_check_lease_equipment, null);

                CheckBox ck_damage = child_item_view.findViewById(R.id.ck_damage);
                LinearLayout ll_furniture_price = child_item_view.findViewById(R.id.ll_furniture_price);
                TextView tv_money = child_item_view.findViewById(R.id.tv_money);
                DecimalLimit2EditText et_moeny_real = child_item_view.findViewById(R.id.et_moeny_real);
                ll_child_content.addView(child_item_view);

                viewHolder.tv_money=tv_money;
                viewHolder.ck_damage=ck_damage;
                viewHolder.ll_furniture_price=ll_furniture_price;
                viewHolder.et_moeny_real=et_moeny_real;

                tv_money.setText(StringUtils.double2Str(price.getPrice()));
                et_moeny_real.setText(StringUtils.double2Str(price.getCompensationPrice()));
                ck_damage.setTag(viewHolder);
                // A broken flag of 1 shows the compensation area; any other value hides it, though
                // the field still holds the stored compensation.
                if (price.getBroken()==1){
                    ck_damage.setChecked(true);
                    ll_furniture_price.setVisibility(View.VISIBLE);
                }else {
                    ck_damage.setChecked(false);
                    ll_furniture_price.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // A click inside the fast-click window returns here without changing the price area or the
        // amount.
        if (ToolUtils.isFastClick())
            return;
        switch (view.getId()){
            case R.id.ck_damage:
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                boolean isCheck = ((CheckBox) view).isChecked();
                // Checking copies the listed price into the compensation field as a starting
                // value; unchecking hides the field but keeps what was typed.
                if (isCheck){
                    viewHolder.ll_furniture_price.setVisibility(View.VISIBLE);
                    viewHolder.et_moeny_real.setText(viewHolder.tv_money.getText());
                }else{
                    viewHolder.ll_furniture_price.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);

    }

    public void submit(){
        for (ViewHolder viewHolder :viewHolderList){
            // Every row's amount is written back, including unchecked rows, whose broken flag
            // becomes 0.
            viewHolder.price.setCompensationPrice(viewHolder.et_moeny_real.getDouble());
            viewHolder.price.setBroken(viewHolder.ck_damage.isChecked()?1:0);
        }

        // A non-zero leaseBillId sends the edited list straight to the server; on success key 403
        // is posted and the screen closes.
        if (leaseBillId!=0){
            showLoading();
            BillApi.getInstance().checkLeaseEquipment(leaseBillId,list).compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object payload) {
                            hideLoading();
                            RxBus.getDefault().post(new RxBusEvent<>(403,""));
                            finish();
                        }
                    });
        }else{
            // With no bill id the edited list goes back through setResult under "equipments" for
            // the caller to keep.
            Intent intent =new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("equipments", (Serializable) list);
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Ties one Price and its equipment to the widgets of its row, so both the checkbox tag and
     * submit can reach them.
     */
    public class ViewHolder{
        public BillInfo.LeaseEquipment equipment;
        public BillInfo.Price price;
        public LinearLayout ll_furniture_price;
        public CheckBox ck_damage;
        public DecimalLimit2EditText et_moeny_real;
        public TextView tv_money;
    }
}
