/*
 * Binds flat ledger search results into a single row layout, with the same room label as the
 * ledger's detail rows.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.model.WasteBook;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

/**
 * Description:流水账搜索
 */
public class WasteBookSearchAdapter extends CommonAdapter {
    private List<WasteBook> datas;
    public WasteBookSearchAdapter(Context context, List<WasteBook> datas) {
        super(context, datas, R.layout.item_waste_book);
    }

    @Override
    public void convert(BaseViewHolder holder, Object itemData) {
        WasteBook wasteBook= (WasteBook) itemData;
        holder.setText(R.id.tv_sub_title,wasteBook.getSubTitle());
        // The room label joins house, room and customer names with dashes and leaves out empty
        // names.
        String roomInfo=wasteBook.getHouseName();
        if(!StringUtils.isEmpty(wasteBook.getRoomName())){roomInfo+="-"+wasteBook.getRoomName();}
        if(!StringUtils.isEmpty(wasteBook.getCustomerName())){roomInfo+="-"+wasteBook.getCustomerName();}
        holder.setText(R.id.tv_room,roomInfo);
        holder.setText(R.id.tv_account, StringUtils.double2Str(wasteBook.getTotalMoney()));
        // Positive amounts get a plus sign and state_color4, negative ones keep the text set above
        // in state_color2, and zero falls back to text_color2, unlike the ledger, where zero uses
        // state_color4.
        if(wasteBook.getTotalMoney()!=0){
            if(wasteBook.getTotalMoney()>0){
                holder.setTextColor(R.id.tv_account,R.color.state_color4);
                holder.setText(R.id.tv_account,"+"+ StringUtils.double2Str(wasteBook.getTotalMoney()));
            }else {
                holder.setTextColor(R.id.tv_account,R.color.state_color2);
            }
        }else {
            holder.setTextColor(R.id.tv_account,R.color.text_color2);
        }
    }
}
