/*
 * Builds a bottom-sliding menu of actions for one room. The popup itself is registered as the
 * click handler for every entry. setTextValue must be called with the room's data before showing.
 * It switches each status entry between its set and close text, and it shows or hides three
 * entries according to the user's permissions.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.model.room.GetRoomInfo;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class RoomMorePopup extends BasePopViewCustom {
    private TextView tv_room_smart, tv_set_noCheckin, tv_set_remodel, tv_set_noRent, tv_set_dirty, tv_lease_his, tv_room_del;

    public RoomMorePopup(Context context) {
        super(context);
        setContentView(R.layout.view_room_more);
        initView();
    }

    public void initView() {
        tv_room_smart = findViewById(R.id.tv_room_smart);
        tv_set_dirty = findViewById(R.id.tv_set_dirty);
        tv_set_remodel = findViewById(R.id.tv_set_remodel);
        tv_set_noCheckin = findViewById(R.id.tv_set_noCheckin);
        tv_set_noRent = findViewById(R.id.tv_set_noRent);
        tv_lease_his = findViewById(R.id.tv_lease_his);
        tv_room_del = findViewById(R.id.tv_room_del);

        // Each entry passes its clicks to the popup's own click handling rather than to a separate
        // listener.
        tv_room_smart.setOnClickListener(this);
        tv_set_dirty.setOnClickListener(this);
        tv_set_remodel.setOnClickListener(this);
        tv_set_noCheckin.setOnClickListener(this);
        tv_set_noRent.setOnClickListener(this);
        tv_lease_his.setOnClickListener(this);
        tv_room_del.setOnClickListener(this);
    }

    /**
     * 根据权限   房间的状态  显示与不显示item
     *
     * @param roomInfo
     */
    public void setTextValue(GetRoomInfo roomInfo) {
        // A status of 0 shows the set text and any other value shows the close text, so each entry
        // works as a toggle for that room's current state.
        tv_set_dirty.setText(roomInfo.getDirtyStatus() == 0 ? R.string.text_room_set_dirty :
                R.string.text_room_close_dirty);
        tv_set_remodel.setText(roomInfo.getRemodelStatus() == 0 ? R.string.text_room_set_remodel :
                R.string.text_room_close_remodel);
        tv_set_noCheckin.setText(roomInfo.getNoCheckinStatus() == 0 ? R.string.text_room_set_noCheckin :
                R.string.text_room_close_noCheckin);
        tv_set_noRent.setText(roomInfo.getNoRenewStatus() == 0 ? R.string.text_room_set_noRent :
                R.string.text_room_close_noRent);
        // An entry whose permission check fails is set to GONE rather than hidden, so the
        // remaining entries close up with no gap.
        tv_lease_his.setVisibility(AuthorityUtils.checkPermissions(49) ? View.VISIBLE : View.GONE);
        tv_room_del.setVisibility(AuthorityUtils.checkPermissions(20) ? View.VISIBLE : View.GONE);
        tv_room_smart.setVisibility(AuthorityUtils.checkPermissions(199) ? View.VISIBLE : View.GONE);
    }


    @Override
    protected Animation onCreateShowAnimation() {
        // The menu slides in from the bottom edge and leaves the same way.
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
    }
}
