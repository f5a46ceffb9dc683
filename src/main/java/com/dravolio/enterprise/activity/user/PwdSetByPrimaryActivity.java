/*
 * Final step of the main-account password reset: it receives the company list, phone and code from
 * PwdForgetActivity and submits a reset for the chosen companies. With exactly one company, its
 * name is shown as plain text and that company is used directly. With several, a single-choice
 * list is shown through BaseSelectAdapter and its selection is sent. The request goes to
 * UserApi.userSetPwd with account type 1, an empty password string and the companies; on success
 * LoginActivity replaces the task.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.Company;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;

/**
 * 主帐号密码重置
 */
public class PwdSetByPrimaryActivity extends BaseActivity {

    private Context mContext;
    private TextView tv_company_name;
    private TextView tv_line;
    private TextView tv_hint;
    private RecyclerView rv_companies;

    private List<Company> companies;
    private String loginName;
    private String verifyCode;

    private BaseSelectAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentLayout(R.layout.activity_pwd_set_primary,false);
        // Unchecked cast of the serialized list. Without it the screen has nothing to offer, so it
        // closes before any view setup.
        companies = (List<Company>) getIntent().getSerializableExtra("companies");
        if (companies == null){
            finish();
            return;
        }
        hideToolBar();
        mContext = this;
        loginName = getIntent().getStringExtra("loginName");
        verifyCode = getIntent().getStringExtra("verifyCode");
        initView();
        loadData();
    }

    private void initView(){
        rv_companies = findViewById(R.id.rv_companies);
        tv_hint = findViewById(R.id.tv_hint);
        tv_company_name = findViewById(R.id.tv_company_name);
        tv_line = findViewById(R.id.tv_line);

        rv_companies.setLayoutManager(new LinearLayoutManager(mContext));

        // Each row is a checkbox that shows the company name and its checked flag.
        mAdapter = new BaseSelectAdapter(mContext,companies,R.layout.item_single_select){
            @Override
            public void convert(BaseViewHolder holder, Object object) {
                Company company = (Company) object;
                holder.setChecked(R.id.cb_check,company.isChecked());
                holder.setText(R.id.cb_check,company.getCompanyName());
            }
        };
        rv_companies.setAdapter(mAdapter);
        // The adapter's checkSingle handles the tapped position; setPwd later reads the outcome
        // through getSelects.
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            Company company = companies.get(position);
            company.setChecked(company.isChecked());
            mAdapter.checkSingle(position);
        });
    }

    private void loadData(){
        // Visibility follows the count: with 1 company the name line shows and the list is hidden;
        // with 3, the name line is hidden and the hint and list show.
        int size = companies.size();
        tv_company_name.setVisibility(size==1?View.VISIBLE:View.GONE);
        tv_line.setVisibility(size==1?View.VISIBLE:View.GONE);
        tv_hint.setVisibility(size<=1?View.GONE:View.VISIBLE);
        rv_companies.setVisibility(size<=1?View.GONE:View.VISIBLE);

        // The first name is set whatever the size, but it is visible only when there is exactly
        // one company.
        tv_company_name.setText(companies.get(0).getCompanyName());

        // The adapter already holds the list from initView; this refresh draws it once the list is
        // shown.
        if (size>1){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (ToolUtils.isFastClick())return;
        switch (v.getId()){

            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_set:
                setPwd();
                break;
            case R.id.tv_phone_num://打客服电话
                DialogUtils.CallServerPhone(mContext);
                break;
        }
    }

    private void setPwd(){
        // With one company the whole list is sent without a selection step; otherwise only the
        // adapter's selections are sent, and an empty selection stops here with a toast.
        List selects = companies.size() == 1?companies:mAdapter.getSelects();
        if (selects.size() == 0){
            ToolUtils.Toast_S("请选择公司");
            return;
        }
        showLoading();
        // Account type 1 and an empty password string, with the chosen companies as the last
        // argument.
        UserApi.getInstance().userSetPwd(loginName,"",
                verifyCode,1, selects)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext){
                    @Override
                    protected void onHandleSuccess(Object json) {
                        hideLoading();
                        //重启app进入登录页
                        Intent intent = new Intent(mContext,LoginActivity.class);
                        // Clears the task so the reset screens cannot be reached with Back after
                        // login opens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        event.getRxBusKey();
    }
}
