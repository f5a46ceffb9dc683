/*
 * Puts an OwnerListFragment, created with a "status" argument of 1, into the fl_content container.
 * The top-bar search icon opens SingleSearchActivity with searchType 4. When an RxBus event with
 * key 10010 arrives, the fragment's initData runs again, so the list reloads without rebuilding
 * the fragment.
 */
package com.dravolio.enterprise.activity.owner;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.SingleSearchActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.fragment.OwnerListFragment;

public class OwnerListHisActivity extends BaseActivity {

    private OwnerListFragment ownerListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_list_his);

        setTopBarTitle(R.string.text_owner_his_title);
        setRightIcon(R.drawable.ic_menu_search);


        initView();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        Intent intent = new Intent(this,SingleSearchActivity.class);
        // SingleSearchActivity reads the search kind from the "searchType" extra, and this screen
        // passes 4.
        intent.putExtra("searchType", 4);

        startActivity(intent);
    }

    private void initView() {
        // replace rather than add, so fl_content holds only this fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ownerListFragment = new OwnerListFragment();

        Bundle bundle = new Bundle();
        // The fragment reads "status" from its arguments, and this screen passes 1.
        bundle.putInt("status", 1);
        // The field keeps this fragment instance so acceptRxBus can call initData on it later.
        ownerListFragment.setArguments(bundle);

        ft.replace(R.id.fl_content, ownerListFragment);
        ft.commit();
    }


    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        int type = event.getRxBusKey();
        if (type == 10010) {
            // Reuses the existing fragment and reloads its data.
            ownerListFragment.initData();
        }
    }
}
