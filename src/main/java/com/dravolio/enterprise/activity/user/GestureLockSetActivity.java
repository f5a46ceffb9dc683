/*
 * Settings screen with a switch for the gesture lock and one for the fingerprint. checkLock sets
 * isLock from whether Config holds a stored gesture password, then syncs the lock switch to it.
 * Only the lock switch gets the checked-change listener. Flipping it opens
 * GestureLockVerifyActivity with type 1 when a password exists, or GestureLockEditActivity when
 * none does. The fingerprint branches reset that switch to isLock. ResetReceiver calls checkLock
 * again from onReceive.
 */
package com.dravolio.enterprise.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;

/**
 * 手势锁设置页面
 */
public class GestureLockSetActivity extends BaseActivity {
    private Context mContext;
    private Switch st_lock;
    private Switch st_finger;
    /**
     * Caches whether a gesture password is stored. The switch listeners decide which screen to
     * open from this value, not from the new checked state.
     */
    private boolean isLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_gesture_lock_set);
        mContext = this;
        initView();
        registeReceiver();
    }

    private void initView() {
        st_lock = (Switch) findViewById(R.id.st_lock);
        st_finger = (Switch) findViewById(R.id.st_finger);
        st_lock.setOnCheckedChangeListener(onCheckedChangeListener);
        checkLock();
    }

    private void checkLock() {
        // An empty stored password gives isLock false and the switch is shown off. Any non-empty
        // value turns it on.
        isLock = !StringUtils.isEmpty(Config.getLocalPwd());
        // The checked-change listener is detached around setChecked, so this refresh does not open
        // the verify or edit screen.
        st_lock.setOnCheckedChangeListener(null);
        st_lock.setChecked(isLock);
        st_lock.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Mirrors the checked-change listener but adds the fast-click guard. No view is given this
     * listener in this class.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ToolUtils.isFastClick()) return;
            switch (v.getId()) {
                case R.id.st_finger:
                    // The fingerprint switch is forced back to the lock state. For example, with
                    // no gesture password, turning it on snaps it back off.
                    st_finger.setChecked(isLock);
                    break;
                case R.id.st_lock:
                    Intent intent;
                    if (isLock) {
                        //跳转修改设置页面
                        intent = new Intent(mContext, GestureLockVerifyActivity.class);
                        intent.putExtra("type", 1);
                    } else {
                        //跳转设置页面
                        intent = new Intent(mContext, GestureLockEditActivity.class);
                    }
                    startActivity(intent);
                    break;
            }
        }
    };
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.st_finger:
                    st_finger.setChecked(isLock);
                    break;
                case R.id.st_lock:
                    Intent intent;
                    // The branch uses the state from before the flip. With a stored password,
                    // turning the switch off opens the verify screen with type 1 instead of
                    // clearing the password here.
                    if (isLock) {
                        //跳转修改设置页面
                        intent = new Intent(mContext, GestureLockVerifyActivity.class);
                        intent.putExtra("type", 1);
                    } else {
                        //跳转设置页面
                        intent = new Intent(mContext, GestureLockEditActivity.class);
                    }
                    // The switch keeps the user's new position after this screen opens, because
                    // isLock and the switch are only resynced by checkLock.
                    startActivity(intent);
                    break;
            }
        }
    };

    private class ResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkLock();
        }
    }

    /**
     * Set in registeReceiver during onCreate, so it is non-null by the time onDestroy checks it.
     */
    ResetReceiver resetReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resetReceiver != null) {
            try {
                super.unregisterReceiver(resetReceiver);//解除注册
            } catch (IllegalArgumentException e) {
                // The receiver was not registered.
            }
        }
    }

    private void registeReceiver() {
        // The receiver is created but never registered, so onReceive does not run and onDestroy
        // tolerates unregistering a receiver that was never registered.
        resetReceiver = new GestureLockSetActivity.ResetReceiver();
    }
}
