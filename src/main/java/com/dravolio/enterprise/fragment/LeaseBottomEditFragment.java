package com.dravolio.enterprise.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseFragment;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RemarkView;

/**
 * Edits the reminder and remark section of an `OwnerLease` passed in the "lease" argument.
 * `initView` loads the lease's existing reminder settings, or keeps the defaults (1 day, 20:00)
 * for a lease whose id is 0. The time dialog updates `remindD`, `remindH` and `remindM` through
 * `remindDateCb`. The host calls `getRemind` to write the switch, the time and the remark back
 * into the same lease object.
 */
public class LeaseBottomEditFragment extends BaseFragment {

    @BindView(R.id.sc_remind)
    public SwitchCompat sc_remind;
    @BindView(R.id.ll_remind_time)
    public LinearLayout ll_remind_time;
    @BindView(R.id.tv_remind_time)
    public TextView tv_remind_time;
    @BindView(R.id.view_remark)
    public RemarkView view_remark;


    private OwnerLease ownerLease;


    @Override
    protected int setLayoutId() {
        return R.layout.fragment_lease_bottom_edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here, before the base view creation, so the lease is set when `initView` runs; a
        // missing "lease" argument leaves it `null`, and `initView` then fails.
        ownerLease = (OwnerLease) getArguments().getSerializable("lease");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        // The listener is attached before the switch is restored, so a lease saved with reminders
        // on also shows the time row.
        sc_remind.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ll_remind_time.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
        ll_remind_time.setOnClickListener(onClickListener);
        if (ownerLease.getId() != 0) {
            sc_remind.setChecked(ownerLease.getRemindStatus() == 1);
            remindD = ownerLease.getRemindDays();
            remindH = ownerLease.getRemindHour();
            remindM = ownerLease.getRemindMinute();
        }
        // Hour and minute are joined without padding. For example, the defaults 20 and 0 give
        // "20:0", which is reformatted with the "HH:mm" pattern.
        tv_remind_time.setText(getString(R.string.text_remind_time_tip, remindD,
                CalendarUtils.getDateStrByFormat(remindH + ":" + remindM, "HH:mm")));
        view_remark.setRemark(ownerLease.getRemark());
    }

    int remindD = 1;
    int remindH=20;
    int remindM=0;
    /**
     * The dialog returns an `int` array of days, hour and minute, in that order.
     */
    DialogUtils.CallBack remindDateCb = o -> {
        int[] remind_info = (int[]) o;
        remindD = remind_info[0];
        remindH = remind_info[1];
        remindM = remind_info[2];
    };

    View.OnClickListener onClickListener = v -> {
        if (ToolUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.ll_remind_time:
                DialogUtils.ShowRemindDialog(mContext, R.string.text_remind_time,
                        tv_remind_time, remindD, remindH, remindM, remindDateCb);
                break;
        }
    };

    /**
     * Writes into the same `ownerLease` instance read from the arguments. Status is 1 when the
     * switch is on and 0 otherwise.
     */
    public void getRemind() {
        ownerLease.setRemindStatus(sc_remind.isChecked() ? 1 : 0);
        ownerLease.setRemindDays(remindD);
        ownerLease.setRemindHour(remindH);
        ownerLease.setRemindMinute(remindM);
        ownerLease.setRemark(view_remark.getRemark());
    }
}
