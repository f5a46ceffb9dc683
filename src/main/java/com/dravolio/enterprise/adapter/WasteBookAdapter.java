/*
 * Binds a cash-flow ledger at three levels: month summaries, day headers and single entries. Month
 * rows draw income and expense bars scaled against maxMoney, which starts at 0, so setMaxMoney
 * should be called with the largest monthly amount before month rows bind. Entry rows are laid out
 * by whether they are the last child of their day.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.WasteBook;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

/**
 * Description:流水账
 */
public class WasteBookAdapter extends ExpendAdapter {
    private List<WasteBook> datas;
    /**
     * Scale for the month bars; a month whose amount equals it gets the full 180dp width.
     */
    private double maxMoney;
    public WasteBookAdapter(Context context, List<WasteBook> datas) {
        super(context, datas);
        this.datas=datas;
        addItemType(0, R.layout.item_waste_book_month);
        addItemType(1, R.layout.item_waste_book_day);
        addItemType(2, R.layout.item_waste_book);
    }

    @Override
    public void convert(BaseViewHolder holder, Object itemData) {
        super.convert(holder, itemData);
        WasteBook wasteBook= (WasteBook) itemData;
        int viewType=holder.getItemViewType();
        switch (viewType)
        {
            case 0://月份
                double income=wasteBook.getIncome();
                double expend=wasteBook.getExpense();
                holder.setText(R.id.tv_month,wasteBook.getCurentMonth()+"月");
                holder.setText(R.id.tv_income,"流入 "+ StringUtils.double2Str(income));
                holder.setText(R.id.tv_expend,"流出 "+ StringUtils.double2Str(expend));
                // Net total for the month, using AccountUtils.sub with 2 as its last argument;
                // income 500 and expense 200 give 300, shown with a plus sign in state_color4.
                double total= AccountUtils.sub(income, expend, 2);
                holder.setText(R.id.tv_total, total>0?"+"+StringUtils.double2Str(total):StringUtils.double2Str(total));
                holder.setTextColor(R.id.tv_total,total>=0? R.color.state_color4: R.color.state_color2);

                TextView incomeStaff = ( TextView)holder.getView(R.id.line_income);
                TextView expendStaff = ( TextView)holder.getView(R.id.line_expend);

                ViewGroup.LayoutParams params = incomeStaff.getLayoutParams();
                ViewGroup.LayoutParams params2 = expendStaff.getLayoutParams();
                //条形宽度按 maxMoney 缩放，最小 20px
                double totalWidth=ScreenUtils.dip2px(mContext,180);
                // Example: where 180dp is 360px, income 2500 with maxMoney 10000 gives 90px, while
                // income 300 gives 10px and is raised to 20px. The expense uses its absolute
                // value, so a negative expense still gives a positive width.
                params.width = (int)(totalWidth * wasteBook.getIncome() /maxMoney);//宽度
                params.width=params.width<20?20:params.width;
                params2.width = (int)(totalWidth * Math.abs( wasteBook.getExpense()) /maxMoney);//宽度
                params2.width=params2.width<20?20:params2.width;
                incomeStaff.setLayoutParams(params);
                expendStaff.setLayoutParams(params2);

                // rl_month is disabled for months with no income and no expense.
                holder.setEnable(R.id.rl_month,wasteBook.getIncome()!=0||wasteBook.getExpense()!=0);
                holder.setBackgroundRes(R.id.iv_group,wasteBook.isExpend()? R.drawable.ic_item_drop_up: R.drawable.ic_item_drop_down);
                break;
            case 1://日期
                String date=wasteBook.getReceiptDate();
                // Characters 8 and 9 of a yyyy-MM-dd date are the day of month, shown above the
                // weekday name; the string must have at least 10 characters.
                holder.setText(R.id.tv_day,date.substring(8,10)+"日\n"+CalendarUtils.getWeekOfDate(CalendarUtils.getDateByFormat(date,"yyyy-MM-dd")));
                break;
            case 2://详情
                holder.setText(R.id.tv_sub_title,wasteBook.getSubTitle());
                String roomInfo=wasteBook.getHouseName();
                // The room label joins house, room and customer with dashes and skips empty parts,
                // so a house with only a customer becomes house-customer.
                if(!StringUtils.isEmpty(wasteBook.getRoomName())){roomInfo+="-"+wasteBook.getRoomName();}
                if(!StringUtils.isEmpty(wasteBook.getCustomerName())){roomInfo+="-"+wasteBook.getCustomerName();}
                holder.setText(R.id.tv_room,roomInfo);
                holder.setText(R.id.tv_account, wasteBook.getTotalMoney()>0?"+"+StringUtils.double2Str(wasteBook.getTotalMoney()):StringUtils.double2Str(wasteBook.getTotalMoney()));
                holder.setTextColor(R.id.tv_account,wasteBook.getTotalMoney()>=0? R.color.state_color4: R.color.state_color2);

                ViewGroup layout = ( ViewGroup)holder.getView(R.id.main);
                // New params are built on every bind, so a recycled row never keeps the last-child
                // margin.
                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(mContext,60));
                // The last entry of a day hides its divider line and gets a 5dp bottom margin to
                // set it apart from the next day.
                if(wasteBook.isLastChild()){
                    holder.setVisible(R.id.line,false);
                    linearParams.setMargins(ScreenUtils.dip2px(mContext,35),0,0,ScreenUtils.dip2px(mContext,5));
                    layout.setLayoutParams(linearParams);
                }else {
                    holder.setVisible(R.id.line,true);
                    linearParams.setMargins(ScreenUtils.dip2px(mContext,35),0,0,0);
                    layout.setLayoutParams(linearParams);
                }
                break;
        }
    }

    public void setMaxMoney(double maxMoney){
        this.maxMoney=maxMoney;
    }
    ItemViewClick itemViewClick;
    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }
    public interface ItemViewClick{
        void viweOnclick(View view, WasteBook wasteBook,int position);
    }
}
