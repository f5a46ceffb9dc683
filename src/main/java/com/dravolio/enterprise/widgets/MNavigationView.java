/*
 * Builds a side navigation panel: a user header, a call row and a RecyclerView menu of
 * icon-and-title entries. Each menu entry is a KeyValueInfo whose key is its drawable id, and that
 * same id decides in the click handler which activity to start. getMenu fills datas during
 * initView, and some entries depend on AuthorityUtils permission checks; setInfo later fills the
 * header from a UserInfo and may append one more entry. The call row assumes the hosting Context
 * is a MainActivity.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.WebViewActivity;
import com.dravolio.enterprise.activity.staff.GroupMemberListActivity;
import com.dravolio.enterprise.activity.staff.StaffListActivity;
import com.dravolio.enterprise.activity.user.AboutAPPActivity;
import com.dravolio.enterprise.activity.user.AccountSafeActivity;
import com.dravolio.enterprise.activity.user.CustomerServiceActivity;
import com.dravolio.enterprise.activity.user.SettingActivity;
import com.dravolio.enterprise.activity.user.UserDetailActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.UserInfo;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class MNavigationView extends LinearLayout {
    private Context mContext;
    private LinearLayout ll_head;
    private LinearLayout ll_call;
    private ImageView iv_avatar;
    private TextView tv_userName;
    private TextView tv_campany_name;
    private TextView tv_tip;
    private TextView tv_site;
    /**
     * Menu entries in display order; click positions index into this list, so it must match what
     * the adapter shows.
     */
    private List<KeyValueInfo> datas;
    private CommonAdapter mAdapter;

    public MNavigationView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_navigation, this, true);
        ll_head = findViewById(R.id.ll_head);
        ll_call = findViewById(R.id.ll_call);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_userName = findViewById(R.id.tv_username);
        tv_campany_name = findViewById(R.id.tv_campany_name);
        tv_tip = findViewById(R.id.tv_tip);
        tv_site = findViewById(R.id.tv_site);
        RecyclerView rv_menu = findViewById(R.id.rv_menu);

        ll_head.setOnClickListener(onClickListener);
        ll_call.setOnClickListener(onClickListener);

        rv_menu.setLayoutManager(new LinearLayoutManager(mContext));
        // getMenu runs here, assigning datas before any menu tap can read it.
        mAdapter = new CommonAdapter(mContext, getMenu(), R.layout.item_menu) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                KeyValueInfo info = (KeyValueInfo) item;
                // The key serves both as the icon resource and, in the click handler below, as the
                // entry's identity.
                holder.setImageResource(R.id.iv_image, info.key);
                holder.setText(R.id.tv_title, info.value);
            }
        };
        rv_menu.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((view, viewHolder, position) -> {
            Intent intent = null;
            // Dispatches on the drawable id rather than the position, since permission checks
            // change which entries exist and where they sit.
            switch (datas.get(position).key) {
                case R.drawable.ic_menu_about:
                    intent = new Intent(mContext, AboutAPPActivity.class);
                    break;
                case R.drawable.ic_menu_customer:
                    intent = new Intent(mContext, CustomerServiceActivity.class);
                    break;
                case R.drawable.ic_menu_guide:
                    // The guide entry opens the web page activity with a title resource and a help
                    // page address as extras.
                    intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("titleId", R.string.text_used_guide);
                    intent.putExtra("webUrl", "https://web.help-portal.example/Help/helpAndroid.html");
                    break;
                case R.drawable.ic_menu_employee:
                    intent = new Intent(mContext, StaffListActivity.class);
                    break;
                case R.drawable.ic_menu_permission:
                    intent = new Intent(mContext, GroupMemberListActivity.class);
                    break;
                case R.drawable.ic_menu_safety:
                    intent = new Intent(mContext, AccountSafeActivity.class);
                    break;
                case R.drawable.ic_menu_set:
                    intent = new Intent(mContext, SettingActivity.class);
                    break;
            }
            // Any key without a case leaves intent null, so the tap does nothing.
            if (intent != null)
                mContext.startActivity(intent);
        });
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps for which ToolUtils.isFastClick returns true are dropped before any action.
            if (ToolUtils.isFastClick()) return;
            Intent intent;
            switch (v.getId()) {
                // Requires the view's Context to be MainActivity, since the cast fails with
                // ClassCastException otherwise.
                case R.id.ll_call:
                    ((MainActivity) mContext).callPhone();
                    break;
                case R.id.ll_head:
                    intent = new Intent(mContext, UserDetailActivity.class);
                    mContext.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Creates a fresh datas list, adds account safety, customer service, guide and about
     * unconditionally, and adds settings, staff and staff permission only when their permission
     * checks pass, keeping this fixed order.
     */
    private List<KeyValueInfo> getMenu() {
        datas = new ArrayList<>();
        KeyValueInfo<Integer> account_safe = new KeyValueInfo(R.drawable.ic_menu_safety, CommonUtils.getString(R.string.text_account_safe));
        KeyValueInfo<Integer> app_set = new KeyValueInfo(R.drawable.ic_menu_set, CommonUtils.getString(R.string.text_set));
        KeyValueInfo<Integer> staff = new KeyValueInfo(R.drawable.ic_menu_employee, CommonUtils.getString(R.string.text_employee));
        KeyValueInfo<Integer> staff_permission = new KeyValueInfo(R.drawable.ic_menu_permission, CommonUtils.getString(R.string.text_permission));
        KeyValueInfo<Integer> customer_service = new KeyValueInfo(R.drawable.ic_menu_customer, CommonUtils.getString(R.string.text_customer_service));
        KeyValueInfo<Integer> instructions_for_use = new KeyValueInfo(R.drawable.ic_menu_guide, CommonUtils.getString(R.string.text_used_guide));
        KeyValueInfo<Integer> about_app = new KeyValueInfo(R.drawable.ic_menu_about, CommonUtils.getString(R.string.text_about));

        datas.add(account_safe);
        if (AuthorityUtils.checkPermissions(197))
            datas.add(app_set);
        if (AuthorityUtils.checkPermissions(161))
            datas.add(staff);
        if (AuthorityUtils.checkPermissions(177))
            datas.add(staff_permission);
        datas.add(customer_service);
        datas.add(instructions_for_use);
        datas.add(about_app);
        return datas;
    }

    public void setInfo(UserInfo info) {
        // Prefers the local icon path and falls back to the icon URL only when the path is null;
        // the default avatar is passed as the fallback drawable.
        String path = info.getIconPath() == null ? info.getIconUrl() : info.getIconPath();
        BitmapUtils.setGlideImage(mContext, path, iv_avatar, R.drawable.ic_default_user_avatar);
        tv_userName.setText(info.getRealName());
        tv_campany_name.setText(info.getCompanyName());
        // Trial accounts (getTrial() == 1) show tv_tip and tv_site and get an extra introduce
        // entry at the end of datas; each such call appends one more.
        if (info.getTrial() == 1) {
            tv_tip.setVisibility(VISIBLE);
            tv_site.setVisibility(VISIBLE);
            KeyValueInfo<Integer> introduce = new KeyValueInfo(R.drawable.ic_menu_introduce, CommonUtils.getString(R.string.text_introduce));
            datas.add(introduce);
            mAdapter.notifyDataSetChanged();
        }
    }
}
