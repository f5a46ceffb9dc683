/*
 * Test screen with a text field and an image view. Two buttons record whether an ID card or a bank
 * card is chosen. A RESULT_OK for request code 0 fills the field with the "idCard" extra and loads
 * the "imgPath" extra into the image view.
 */
package com.dravolio.enterprise.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.utils.ToolUtils;

public class SacnTestActivity extends BaseActivity {
    private EditText et_vertify_code;
    private ImageView iv_show;

    private Context mContext;

    private boolean isIdCard;// false:银行卡识别

    /**
     * Kept across results, so a later non-matching result reloads the last image that arrived.
     */
    private String imgPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_test);
        mContext = this;

        et_vertify_code = findViewById(R.id.et_vertify_code);
        iv_show = findViewById(R.id.iv_show);
        findViewById(R.id.btn_idcard_scan).setOnClickListener(onClickListener);
        findViewById(R.id.btn_bank_scan).setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks that ToolUtils.isFastClick reports as repeats.
            if (ToolUtils.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_idcard_scan:
                    isIdCard = true;
                    break;

                case R.id.btn_bank_scan:
                    isIdCard = false;
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For any other request or result, the field is set to this empty string and Glide reloads
        // whatever imgPath already held.
        String idCard = "";
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            idCard = data.getStringExtra("idCard");
            imgPath = data.getStringExtra("imgPath");
        }
        et_vertify_code.setText(idCard);
        Glide.with(this)
                .load(imgPath)
                .into(iv_show);
        super.onActivityResult(requestCode, resultCode, data);
    }


}
