/*
 * Builds a home dashboard screen: initView applies a bundled font, shows or hides two summary
 * panels by permission, and fills a two-column and a four-column grid of navigation tiles whose
 * membership depends on AuthorityUtils permission checks. setData later pushes a
 * MainStatisticsBean into the monthly totals, four count labels and the hints of the room and
 * lease tiles, then refreshes the upper grid. Tile taps go to actionStart and panel taps go to
 * onClickListener, which map a drawable or view id to an activity and start it. The tile lists are
 * built once in initView, so setData has to run after it.
 */
package com.dravolio.enterprise.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.ElecContract.SysECListActivity;
import com.dravolio.enterprise.activity.apply.RepairListActivity;
import com.dravolio.enterprise.activity.apply.ThrowLeaseListActivity;
import com.dravolio.enterprise.activity.base.BaseFragment;
import com.dravolio.enterprise.activity.bill.BillListActivity;
import com.dravolio.enterprise.activity.finance.ReportActivity;
import com.dravolio.enterprise.activity.finance.WasteBookActivity;
import com.dravolio.enterprise.activity.lease.LeaseListActivity;
import com.dravolio.enterprise.activity.notice.NoticeMainActivity;
import com.dravolio.enterprise.activity.owner.OwnerAllBillListActivity;
import com.dravolio.enterprise.activity.owner.OwnerListActivity;
import com.dravolio.enterprise.activity.room.MeterReadingMainActivity;
import com.dravolio.enterprise.activity.room.ReservationListActivity;
import com.dravolio.enterprise.activity.room.RoomListActivity;
import com.dravolio.enterprise.activity.sd.IndexActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.model.IndexPage;
import com.dravolio.enterprise.model.MainStatisticsBean;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.NumberRunningTextView;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
    @BindView(R.id.tv_received)
    public NumberRunningTextView tv_received;
    @BindView(R.id.tv_receivable)
    public NumberRunningTextView tv_receivable;
    @BindView(R.id.rv_tenants_bill)
    public RelativeLayout rv_tenants_bill;
    @BindView(R.id.tv_bill)
    public TextView tv_bill;
    @BindView(R.id.tv_bill_date_over)
    public TextView tv_bill_date_over;
    @BindView(R.id.rv_reservation)
    public RelativeLayout rv_reservation;
    @BindView(R.id.tv_check_in)
    public TextView tv_check_in;
    @BindView(R.id.tv_date_reservation_over)
    public TextView tv_date_reservation_over;
    @BindView(R.id.rv_mid_pages)
    public RecyclerView rv_mid_pages;
    @BindView(R.id.rv_bottom_pages)
    public RecyclerView rv_bottom_pages;

    /**
     * Tiles for the two-column grid, built once in initMidPages; the click handler indexes this
     * list by position, so the list order is the on-screen order.
     */
    private List<IndexPage> midPages;
    private List<IndexPage> bottomPages;
    private CommonAdapter midAdapter;
    private CommonAdapter bottomAdapter;
    private MainStatisticsBean bean;
    /**
     * Kept so setData can write counts into these two tiles' hints; each stays null when its
     * permission check fails, and setData then skips it.
     */
    private IndexPage room;
    private IndexPage lease;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView() {
        // Every step here reads or assigns views that are already bound, and the grids read the
        // permission checks only at this point, so the tile sets are fixed for the life of these
        // views.
        bindViews();
        initTopPages();
        initMidPages();
        initBottomPages();
    }

    private void bindViews() {
        // A failure to load the font asset lands in the catch and leaves all five labels on their
        // default typeface, with no error reported.
        try {
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINPro-Medium.otf");
            tv_received.setTypeface(typeface);
            tv_receivable.setTypeface(typeface);
            tv_bill.setTypeface(typeface);
            tv_bill_date_over.setTypeface(typeface);
            tv_check_in.setTypeface(typeface);
        } catch (Exception e) {
            // Keep the default typeface if the font can't be loaded.
        }
    }

    private void initTopPages() {
        // A panel whose permission check fails is set to GONE rather than INVISIBLE, so it takes
        // no layout space.
        rv_tenants_bill.setVisibility(AuthorityUtils.checkPermissions(81) ? View.VISIBLE : View.GONE);
        rv_reservation.setVisibility(AuthorityUtils.checkPermissions(33) ? View.VISIBLE : View.GONE);
        rv_tenants_bill.setOnClickListener(onClickListener);
        rv_reservation.setOnClickListener(onClickListener);
    }

    private void initMidPages() {
        midPages = new ArrayList<>();
        getMidPages();
        // The anonymous adapter binds each IndexPage to the tile layout; the hint text is written
        // only when the page has a non-empty hint.
        midAdapter = new CommonAdapter(mContext, midPages, R.layout.item_index_mid) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                IndexPage page = (IndexPage) item;
                holder.setBackgroundRes(R.id.iv_icon, page.getIconId());
                holder.setText(R.id.tv_title, page.getTitleId());
                if (!TextUtils.isEmpty(page.getHint())) {
                    holder.setText(R.id.tv_hint, page.getHint());
                }
                // A page flagged with setEnable(true), as the padding tile in getMidPages is, gets
                // its icon and title hidden and false passed to setEnable for ll_item, so it shows
                // as a blank cell.
                holder.setVisible(R.id.iv_icon, !page.isEnable());
                holder.setVisible(R.id.tv_title, !page.isEnable());
                holder.setEnable(R.id.ll_item, !page.isEnable());
            }
        };
        rv_mid_pages.setAdapter(midAdapter);

        rv_mid_pages.setLayoutManager(new GridLayoutManager(mContext, 2));
        midAdapter.setOnItemClickListener((view, holder, position) -> {
            // A negative position is dropped before indexing midPages; otherwise the tile's icon
            // id picks the activity in actionStart.
            if (position < 0) return;
            actionStart(midPages.get(position).getIconId());
        });
    }


    private void getMidPages() {
        // Appends one tile for each permission check that passes, in a fixed order that becomes
        // the grid order; only the room and lease tiles are also kept in fields for setData.
        if (AuthorityUtils.checkPermissions(17)) {
            room = new IndexPage(R.drawable.ic_index_room, R.string.text_index_room);
            midPages.add(room);

        }
        if (AuthorityUtils.checkPermissions(49)) {
            lease = new IndexPage(R.drawable.ic_index_lease, R.string.text_index_lease);
            midPages.add(lease);
        }
        if (AuthorityUtils.checkPermissions(113)) {
            IndexPage distribution = new IndexPage(R.drawable.ic_index_wastebook, R.string.text_index_wastebook);
            midPages.add(distribution);
        }
        if (AuthorityUtils.checkPermissions(209)) {
            IndexPage owner = new IndexPage(R.drawable.ic_index_owner, R.string.text_index_owner);
            midPages.add(owner);
        }
        if (AuthorityUtils.checkPermissions(129)) {
            IndexPage owner = new IndexPage(R.drawable.ic_index_report, R.string.text_index_report);
            midPages.add(owner);
        }
        if (AuthorityUtils.checkPermissions(225)) {
            IndexPage landlordBill = new IndexPage(R.drawable.ic_index_owner_bill, R.string.text_index_owner_bill);
            midPages.add(landlordBill);
        }
        new IndexPage(R.drawable.ic_index_unused, R.string.text_index_unused);
        // Pad to an even count so the two-column grid stays filled.
        if (midPages.size() % 2 != 0) {
            // For example, with three permitted tiles the size is odd, so a fourth, blank tile
            // fills the second column of the last row; with four or zero tiles nothing is added.
            IndexPage unused = new IndexPage(R.drawable.ic_index_unused, R.string.text_index_unused);
            unused.setEnable(true);
            midPages.add(unused);
        }

    }


    /**
     * Four-column grid whose tiles carry no hint and no enabled flag; a tap goes straight to
     * actionStart with the tile's icon id.
     */
    private void initBottomPages() {
        bottomPages = new ArrayList<>();
        getBottomPages();
        bottomAdapter = new CommonAdapter(mContext, bottomPages, R.layout.item_index_bottom) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                IndexPage page = (IndexPage) item;
                holder.setBackgroundRes(R.id.iv_icon, page.getIconId());
                holder.setText(R.id.tv_title, page.getTitleId());
            }
        };
        rv_bottom_pages.setAdapter(bottomAdapter);
        rv_bottom_pages.setLayoutManager(new GridLayoutManager(mContext, 4));
        bottomAdapter.setOnItemClickListener((view, holder, position) ->
                actionStart(bottomPages.get(position).getIconId()));
    }

    private void getBottomPages() {
        // The repairs tile is added without any permission check, so this list always holds at
        // least that one tile; the rent-out tile needs either of its two permissions.
        if (AuthorityUtils.checkPermissions(72)) {
            IndexPage meter = new IndexPage(R.drawable.ic_index_meter, R.string.text_meter_reading);
            bottomPages.add(meter);
        }
        IndexPage repairs = new IndexPage(R.drawable.ic_index_repair, R.string.text_index_repairs);
        bottomPages.add(repairs);

        if (AuthorityUtils.checkPermissions(70)
                || AuthorityUtils.checkPermissions(57)) {
            IndexPage rentOut = new IndexPage(R.drawable.ic_index_rent_out, R.string.text_index_throw_lease);
            bottomPages.add(rentOut);
        }
        if (AuthorityUtils.checkPermissions(71)) {
            IndexPage notice = new IndexPage(R.drawable.ic_index_notice, R.string.text_index_notice);
            bottomPages.add(notice);
        }

        if (AuthorityUtils.checkPermissions(257)) {
            IndexPage contract = new IndexPage(R.drawable.ic_index_contract, R.string.text_index_contract);
            bottomPages.add(contract);
        }
        if (AuthorityUtils.checkPermissions(199)) {
            IndexPage sd = new IndexPage(R.drawable.ic_index_sd, R.string.text_index_sd);
            bottomPages.add(sd);
        }
    }


    /**
     * Must run after initView, since it writes to the bound views and calls midAdapter, which
     * initView creates. The second argument of each setContent call is true exactly when that
     * amount is negative.
     */
    public void setData(MainStatisticsBean bean) {
        this.bean = bean;

        tv_received.setContent(StringUtils.double2Str(bean.getMonthReceived()), bean.getMonthReceived() < 0);
        tv_receivable.setContent(StringUtils.doble2StrByFlot(bean.getMonthReceivable()), bean.getMonthReceivable() < 0);

        // getSpannableStr is given the index where the count begins: this prefix is four
        // characters plus a space, so the count starts at 5; the two overdue lines, with a
        // two-character prefix and a space, pass 3.
        String strBill = "七日内收 " +
                bean.getSevenDayBillCount() +
                " 个";
        tv_bill.setText(getSpannableStr(strBill, 5));

        String strBillOver = "逾期 " +
                bean.getOverdueBillCount() +
                " 个";
        tv_bill_date_over.setText(getSpannableStr(strBillOver, 3));

        String strReserve = "今日入住 " +
                bean.getTodayCheckinCount() +
                " 个";
        tv_check_in.setText( getSpannableStr(strReserve, 5));

        String strReserveOver = "逾期 " +
                bean.getOverdueReserveCount() +
                " 个";
        tv_date_reservation_over.setText( getSpannableStr(strReserveOver, 3));

        // A zero count shows the string resource in place of the number; the new hints only reach
        // the screen through the notifyDataSetChanged call below.
        if (room != null) {
            room.setHint(bean.getRoomCount() != 0 ? String.valueOf(bean.getRoomCount())
                    : getString(R.string.text_index_room_hint));
        }
        if (lease != null) {
            lease.setHint(bean.getLeaseCount() != 0 ? String.valueOf(bean.getLeaseCount())
                    : getString(R.string.text_index_lease_hint));
        }
        midAdapter.notifyDataSetChanged();
    }


    /**
     * Styles the characters from flag up to two before the end, which is the count between the
     * prefix and the trailing space and unit character. For an overdue count of 12 the string is
     * the two-character prefix, a space, "12", a space and the unit, 7 characters in all, so with
     * flag 3 each span covers indices 3 to 5, exactly "12". All three spans share that range: a
     * typeface span, 1.5 times the text size and a colour resource.
     */
    private SpannableString getSpannableStr( String str, int flag) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new TypefaceSpan("fonts/DINPro-Medium.otf"),
                flag, spannableString.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5F),
                flag, spannableString.length() - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.text_color1)),
                flag, spannableString.length() - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Dispatches on the tile's icon drawable id, so each tile needs its own icon resource and a
     * matching case here to open a screen; the chosen activity is started with no extras.
     */
    private void actionStart(int id) {
        Intent intent = null;
        switch (id) {
            case R.drawable.ic_index_room:
                intent = new Intent(mContext, RoomListActivity.class);
                break;
            case R.drawable.ic_index_lease:
                intent = new Intent(mContext, LeaseListActivity.class);
                break;
            case R.drawable.ic_index_wastebook:
                intent = new Intent(mContext, WasteBookActivity.class);
                break;
            case R.drawable.ic_index_notice:
                intent = new Intent(mContext, NoticeMainActivity.class);
                break;
            case R.drawable.ic_index_meter:
                intent = new Intent(mContext, MeterReadingMainActivity.class);
                break;
            case R.drawable.ic_index_repair:
                intent = new Intent(mContext, RepairListActivity.class);
                break;
            case R.drawable.ic_index_rent_out:
                intent = new Intent(mContext, ThrowLeaseListActivity.class);
                break;
            case R.drawable.ic_index_contract:
                intent = new Intent(mContext, SysECListActivity.class);
                break;
            case R.drawable.ic_index_owner:
                intent = new Intent(mContext, OwnerListActivity.class);
                break;
            case R.drawable.ic_index_owner_bill:
                intent = new Intent(mContext, OwnerAllBillListActivity.class);
                break;
            case R.drawable.ic_index_sd:
                intent = new Intent(mContext, IndexActivity.class);
                break;
                case R.drawable.ic_index_report:
                intent = new Intent(mContext, ReportActivity.class);
                break;

        }
        startActivity(intent);
    }

    /**
     * Shared by both top panels; a tap for which ToolUtils.isFastClick returns true is dropped
     * before any intent is built, and otherwise the view id selects the bill list or the
     * reservation list.
     */
    View.OnClickListener onClickListener = view -> {
        if (ToolUtils.isFastClick()) {
            return;
        }
        Intent intent = null;
        switch (view.getId()) {
            case R.id.rv_tenants_bill:
                intent = new Intent(mContext, BillListActivity.class);
                break;
            case R.id.rv_reservation:
                intent = new Intent(mContext, ReservationListActivity.class);
                break;
        }
        startActivity(intent);
    };

}
