/*
 * Adds or edits a co-resident or contact through an embedded PeopleAddFragment. The
 * CustomerCardInfo comes in as the "cardInfo" extra and is handed to the fragment. The complete
 * button checks the fragment's data, then returns the updated card under the same key with
 * RESULT_OK. Back and the left button also set RESULT_OK but attach no intent, so callers must
 * check for the extra.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.fragment.PeopleAddFragment;
import com.dravolio.enterprise.model.CustomerCardInfo;
import com.dravolio.enterprise.utils.ToolUtils;

/**
 * 功能描述：添加或修改同住人和联系人
 */
public class HousemateAddActivity extends BaseActivity {
    private Context context;
    private CustomerCardInfo cardInfo;
    PeopleAddFragment peopleAddFragment;

    FrameLayout fl_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_housemate_add);
        context = this;
        // Must be present: initTopBar calls it without a null check.
        cardInfo = (CustomerCardInfo) getIntent().getSerializableExtra("cardInfo");
        initTopBar();
        initView();
    }

    private void initTopBar() {
        // An empty customer name means a new person, which picks the "add" title instead of
        // "modify".
        boolean add = TextUtils.isEmpty(cardInfo.getCustomerName());
        setRightText(R.string.text_complete);
        setTopBarTitle(add ? "添加同住人和联系人" : "修改同住人和联系人");
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        markSure();
    }

    private void initView() {
        fl_content = findViewById(R.id.fl_content);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        peopleAddFragment = new PeopleAddFragment();
        Bundle bundle = new Bundle();
        //区分联系人和同住人
        bundle.putBoolean("isContact", false);
        //客户信息
        bundle.putSerializable("cardInfo", cardInfo);
        // isContact is false, so the fragment is set up for a co-resident rather than a contact.
        peopleAddFragment.setArguments(bundle);
        transaction.replace(R.id.fl_content, peopleAddFragment);
        // commit is asynchronous, so the fragment's views exist only after the transaction runs.
        transaction.commit();
    }

    /**
     * 确定添加
     */
    private void markSure() {
        //判断必填项
        if (!peopleAddFragment.checkData()) return;
        // Takes the edited card from the fragment, replacing the one from the intent.
        cardInfo = peopleAddFragment.getInfo();
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cardInfo", cardInfo);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        //收起键盘
        ToolUtils.hideInput(context, fl_content);
        finish();
    }

    @Override
    public void onLeftClick() {
        hideInputAndSetResult();
        super.onLeftClick();
    }

    @Override
    public void onBackPressed() {
        hideInputAndSetResult();
        super.onBackPressed();
    }

    private void hideInputAndSetResult() {
        //收起键盘
        ToolUtils.hideInput(context, fl_content);
        // RESULT_OK is set without data here, so a caller sees success but a null intent.
        setResult(RESULT_OK);
    }

}
