/*
 * Bottom action bar for a lease with five buttons: rent change, room change, renew, end lease and
 * more. All five report clicks to the onClickListener inherited from BaseViewOnClick. setBtnStatus
 * decides which buttons show from the lease's data, AuthorityUtils permission checks and a caller
 * flag.
 */
package com.dravolio.enterprise.widgets.lease;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.widgets.BaseViewOnClick;

/**
 * 租约底部操作按钮
 */
public class LeaseBottomOp extends BaseViewOnClick {
    TextView tv_rent_change;
    TextView tv_lease_renew;
    TextView tv_throw_lease;
    TextView tv_more;
    TextView tv_room_change;
    private Context mContext;

    public LeaseBottomOp(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public LeaseBottomOp(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_lease_bottom_op, this, true);
        tv_rent_change = findViewById(R.id.tv_rent_change);
        tv_lease_renew = findViewById(R.id.tv_lease_renew);
        tv_throw_lease = findViewById(R.id.tv_throw_lease);
        tv_more = findViewById(R.id.tv_more);
        tv_room_change = findViewById(R.id.tv_room_change);
        tv_rent_change.setOnClickListener(onClickListener);
        tv_lease_renew.setOnClickListener(onClickListener);
        tv_throw_lease.setOnClickListener(onClickListener);
        tv_more.setOnClickListener(onClickListener);
        tv_room_change.setOnClickListener(onClickListener);
    }

    public void setBtnStatus(LeaseInfo leaseInfo, boolean isShowMore) {
        int status = leaseInfo.getLeaseStatus();
        // The whole bar shows only when the lease status is 0. The button settings below still
        // apply, but the buttons stay hidden along with the bar.
        setVisibility(status == 0 ? VISIBLE : GONE);

        // Rent change needs both a non-zero count of to-account bills and permission 53. A zero
        // count hides the button without checking the permission.
        tv_rent_change.setVisibility(leaseInfo.getToAccountBillCount() == 0 ? GONE:
                AuthorityUtils.checkPermissions(53) ? VISIBLE : GONE);
        tv_room_change.setVisibility(AuthorityUtils.checkPermissions(61) ? VISIBLE:GONE);
        tv_lease_renew.setVisibility(AuthorityUtils.checkPermissions(55) ? VISIBLE:GONE);
        // End lease shows if either permission 56 or permission 57 is granted.
        tv_throw_lease.setVisibility((AuthorityUtils.checkPermissions(56) ||
                AuthorityUtils.checkPermissions(57)) ? VISIBLE:GONE);
        tv_more.setVisibility(isShowMore ? VISIBLE : GONE);
    }

    public TextView getMoreView() {
        // Gives callers direct access to the more button.
        return tv_more;
    }
}
