/*
 * Shows a text field prefilled from the "remark" extra; the right toolbar button returns the
 * current text as the "remark" extra with RESULT_OK and closes the screen.
 */
package com.dravolio.enterprise.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;

/**
 * @ClassName: RemarkEditActivity
 * @Description: 编辑备注页面
 */
public class RemarkEditActivity extends BaseActivity {

    private String remark;

    private EditText et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_remark_edit);
        remark = getIntent().getStringExtra("remark");
        setTopBarTitle("编辑备注");
        setRightText(R.string.text_save);
        initView();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        Intent intent = new Intent();
        // The text is returned even when it is empty or unchanged.
        intent.putExtra("remark", et_remark.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initView() {
        et_remark = findViewById(R.id.et_remark);
        et_remark.setText(remark);
    }
}
