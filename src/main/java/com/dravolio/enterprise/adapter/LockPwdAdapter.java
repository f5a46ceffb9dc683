/*
 * One adapter serves two modes fixed at construction. Password mode shows a name, a validity that
 * is either permanent or begin~end, and a state. Record mode shows the source name, the lock time,
 * and the event description with the source description in parentheses unless that description is
 * "-". Paging comes from BaseQuickAdapter's LoadMoreModule.
 */
package com.dravolio.enterprise.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.sd.SmartDoor;
import com.dravolio.enterprise.utils.CommonUtils;

import java.util.List;

public class LockPwdAdapter extends BaseQuickAdapter<SmartDoor, BaseViewHolder> implements LoadMoreModule {
    private boolean isPassword;

    public LockPwdAdapter(int layoutId, List data, boolean isPassword) {
        super(layoutId, data);
        this.isPassword = isPassword;
    }

    @Override
    protected void convert(BaseViewHolder holder, SmartDoor item) {
        holder.setText(R.id.tv_name1, isPassword ? item.getName() : item.getSource_name());
        // In password mode, items with isTime false show 永久密码; timed items show begin~end.
        holder.setText(R.id.tv_name2, isPassword ? !item.isTime() ? "永久密码" : item.getBegin() + "~" + item.getEnd() : item.getLock_time());
        holder.setText(R.id.tv_name3, isPassword ? item.getState()
                : item.getEventDesc() + (item.getSourceDesc().equals("-") ? "" : ("(" + item.getSourceDesc() + ")")));
        // Colours change only in password mode with a non-empty state. The exact state 已过期 puts
        // both name and state in text_color3; any other state puts them in text_color1.
        if (isPassword && !TextUtils.isEmpty(item.getState())) {
            holder.setTextColor(R.id.tv_name1, CommonUtils.getColor(item.getState().equals("已过期") ? R.color.text_color3 : R.color.text_color1));
            holder.setTextColor(R.id.tv_name3, CommonUtils.getColor(!item.getState().equals("已过期") ? R.color.text_color1 : R.color.text_color3));
        }
    }
}
