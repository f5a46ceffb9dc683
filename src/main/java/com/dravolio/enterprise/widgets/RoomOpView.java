/*
 * Bar of room action buttons whose visibility depends on the room's reservation and rental status
 * and on permission codes checked through AuthorityUtils. isShowMenu only reads the visibility
 * that showBtn set, so showBtn must run with room data first. Every button click goes to one
 * shared handler, which forwards the clicked view's id to a single registered listener that tells
 * the buttons apart by id.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.model.room.GetRoomInfo;

public class RoomOpView extends LinearLayout  implements View.OnClickListener{
    private Context mContext;
    private TextView tv_lease_add;//入住
    private TextView tv_lease_check;
    private TextView tv_reservation_add;//登记预定
    private TextView tv_reservation_check;//登记详情
    private TextView tv_check_bill;//查看账单
    private TextView tv_owner_bills;//业主账单
    private TextView tv_room_del;//删除
    private TextView tv_more;

    RoomOpClickListener roomOpClickListener;
    public RoomOpView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public RoomOpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }


    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_room_operation, this, true);
        tv_lease_add =  findViewById(R.id.tv_lease_add);
        tv_lease_check =  findViewById(R.id.tv_lease_check);
        tv_reservation_add =  findViewById(R.id.tv_reservation_add);
        tv_reservation_check =  findViewById(R.id.tv_reservation_check);
        tv_check_bill =  findViewById(R.id.tv_check_bill);
        tv_owner_bills =  findViewById(R.id.tv_owner_bills);
        tv_room_del =  findViewById(R.id.tv_room_del);
        tv_more =  findViewById(R.id.tv_more);

        tv_lease_add.setOnClickListener(this);
        tv_lease_check.setOnClickListener(this);
        tv_reservation_add.setOnClickListener(this);
        tv_reservation_check.setOnClickListener(this);
        tv_check_bill.setOnClickListener(this);
        tv_owner_bills.setOnClickListener(this);
        tv_room_del.setOnClickListener(this);
        tv_more.setOnClickListener(this);

    }

    /**
     * Six buttons are hidden first, so a room whose status changed doesn't keep buttons from an
     * earlier call; delete and more are always reassigned below.
     */
    public void showBtn(GetRoomInfo roomInfo) {
        tv_reservation_add.setVisibility(GONE);
        tv_reservation_check.setVisibility(GONE);
        tv_lease_add.setVisibility(GONE);
        tv_lease_check.setVisibility(GONE);
        tv_check_bill.setVisibility(GONE);
        tv_owner_bills.setVisibility(GONE);


        // Reservation status 0 offers the add button and any other value the detail button, each
        // only when its permission code is held.
        if (roomInfo.getReserveStatus()==0) {
            tv_reservation_add.setVisibility(AuthorityUtils.checkPermissions(34) ? VISIBLE : GONE);
        } else {
            tv_reservation_check.setVisibility(AuthorityUtils.checkPermissions(33) ? VISIBLE : GONE);
        }

        // Rental follows the same pattern: status 0 shows lease-add, and any other value shows
        // lease detail and bill, each gated by its own permission.
        if (roomInfo.getRentalStatus()==0) {
            tv_lease_add.setVisibility(AuthorityUtils.checkPermissions(50) ? VISIBLE : GONE);
        }else {
            tv_lease_check.setVisibility(AuthorityUtils.checkPermissions(49) ? VISIBLE : GONE);
            tv_check_bill.setVisibility(AuthorityUtils.checkPermissions(81) ? VISIBLE : GONE);
        }

        // Delete needs permission 20 without 19, while more needs 19, so the two are never visible
        // together. Owner bills also requires an owner lease id other than -1.
        tv_room_del.setVisibility(AuthorityUtils.checkPermissions(20)&&!AuthorityUtils.checkPermissions(19) ? VISIBLE : GONE);
        tv_owner_bills.setVisibility(AuthorityUtils.checkPermissions(209)&&roomInfo.getOwnerLeaseId()!=-1 ? VISIBLE : GONE);
        tv_more.setVisibility(AuthorityUtils.checkPermissions( 19) ? VISIBLE : GONE);

    }


    /**
     * True when at least one of the five reservation, lease or bill buttons is visible; owner
     * bills, delete and more are not counted.
     */
    public boolean isShowMenu() {
        if (tv_lease_add.getVisibility()==VISIBLE||tv_reservation_add.getVisibility()==VISIBLE||tv_reservation_check.getVisibility()==VISIBLE||tv_lease_check.getVisibility()==VISIBLE||tv_check_bill.getVisibility()==VISIBLE) {
            return true;
        }else {
            return false;
        }
    }
    public TextView getMoreView() {
        return tv_more;
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void addRoomOpClickListener(RoomOpClickListener roomOpClickListener) {
        this.roomOpClickListener = roomOpClickListener;
    }

    /**
     * Passes the view id so the listener can compare it with the buttons' R.id values. Clicks are
     * dropped while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (roomOpClickListener !=null) {
            roomOpClickListener.roomOpClick(v.getId());
        }


    }

    public interface RoomOpClickListener{
        public void roomOpClick(int viewId);

    }
}
