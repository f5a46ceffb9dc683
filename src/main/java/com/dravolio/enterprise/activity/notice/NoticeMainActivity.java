/*
 * Menu screen for notices. After the base handling and a fast-click check, each item tap opens one
 * notice screen: new notice, customer groups, templates or records. Both the new-notice item and
 * the template item open the template list, but only the new-notice item adds the extra isSend set
 * to true.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.utils.ToolUtils;

public class NoticeMainActivity extends BaseActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentLayout(R.layout.activity_notice_main);
        setTopBarTitle(R.string.text_notice_group);
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        // When isFastClick reports a rapid repeat, the tap does nothing, so a double tap doesn't
        // open a screen twice.
        if (ToolUtils.isFastClick()) return;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_new_notice:
                intent = new Intent(mContext, NoticeTemplateListActivity.class);
                intent.putExtra("isSend", true);
                break;
            case R.id.ll_notice_group:
                intent = new Intent(mContext, NoticeTenantsActivity.class);
                break;
            case R.id.ll_notice_template:
                intent = new Intent(mContext, NoticeTemplateListActivity.class);
                break;
            case R.id.ll_notice_record:
                intent = new Intent(mContext, NoticeWxRecordListActivity.class);
                break;
        }
        startActivity(intent);
    }

}
