/*
 * Provides a drop-down filter panel that subclasses fill in: bindView inflates the layout a
 * subclass passes in, which must contain view_mask_bg, ll_content_list_view and rv_filter, and
 * wires a tap on the mask to close the panel. show(position) reveals the mask and the content,
 * slides the content down from above once its height is known, and remembers the position so that
 * a second show with the same position closes the panel. hide clears the positions, hides the mask
 * and slides the content back up. Subclasses supply the list by overriding setFilterAdapter and
 * fill in resetViewStatus and the arrow hooks, which show and hide call with group positions.
 */
package com.dravolio.enterprise.widgets.filter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.FilterBaseAdapter;
import com.dravolio.enterprise.model.FilterBean;
import com.dravolio.enterprise.model.FilterData;

public class BaseFilterView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private View mView_mask_bg;
    private LinearLayout mLl_content_list_view;
    private RecyclerView mRv_filter;
    private LinearLayoutManager manager;

    private FilterBaseAdapter filterAdapter;
    private FilterData filterData;
    private FilterBean selFilterInfo;

    private int filterPosition = -1;

    private boolean isShowing = false;
    /**
     * Position of the group that is open now, or -1. show compares against it to decide whether a
     * repeated tap closes the panel, and passes the old value to rotateArrowDown before
     * overwriting it.
     */
    private int lastFilterPosition = -1;
    /**
     * Height of the content panel, measured on the first layout after opening. hide slides by this
     * amount, so before any show it is 0 and the hide animation moves nothing.
     */
    private int panelHeight;

    public GroupClickListener groupClickListener;
    public ItemClickListener itemClickListener;


    public BaseFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Must run before any other method, because the later lookups and show/hide use the views
     * found here. initView and initListener are called virtually, so subclass overrides run here
     * as well.
     */
    public void bindView(Context context, int layoutRes) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(layoutRes, this);

        initView();
        initListener();
    }


    public void initView() {
        mView_mask_bg = findViewById(R.id.view_mask_bg);
        mLl_content_list_view = findViewById(R.id.ll_content_list_view);
        mRv_filter = findViewById(R.id.rv_filter);

        mView_mask_bg.setVisibility(GONE);
        mLl_content_list_view.setVisibility(GONE);

        manager = new LinearLayoutManager(mContext);
        mRv_filter.setLayoutManager(manager);
    }

    public void initListener() {
        mView_mask_bg.setOnClickListener(this);
        // Returning true consumes every touch on the content panel, so taps inside it are not left
        // unhandled to fall through.
        mLl_content_list_view.setOnTouchListener((v, event) -> true);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_mask_bg:
                hide();
                break;

            default:
                break;
        }
    }


    public void resetAllStatus() {
        resetViewStatus();
        hide();
    }

    /**
     * Empty hooks here; show and hide call them so subclasses can reset and rotate group arrows. A
     * position of -1 means no group.
     */
    public void resetViewStatus() {

    }

    public void rotateArrowUp(int position) {

    }

    public void rotateArrowDown(int position) {

    }


    public void setFilterAdapter(FilterBaseAdapter adapter) {
        mRv_filter.setAdapter(adapter);
    }


    public void show(int position) {
        // Tapping the group that is already open closes the panel. Example: show(1) opens, a
        // second show(1) hides, and show(0) after that only switches groups without animating
        // again.
        if (isShowing && lastFilterPosition == position) {
            hide();
            return;
        }

        if (!isShowing) {
            mView_mask_bg.setVisibility(VISIBLE);
            mLl_content_list_view.setVisibility(VISIBLE);

            // The height is 0 until the panel has been laid out, so the slide-in waits for the
            // next global layout. The listener removes itself first so it runs once per opening.
            // Example: a 600 px panel starts at translationY -600 and reaches 0 over 200 ms.
            mLl_content_list_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mLl_content_list_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    panelHeight = mLl_content_list_view.getHeight();
                    ObjectAnimator.ofFloat(mLl_content_list_view, "translationY", -panelHeight, 0).setDuration(200).start();
                }
            });

        }

        isShowing = true;

        resetViewStatus();
        rotateArrowUp(position);
        // Turns the previous group's arrow down; on the first opening lastFilterPosition is -1.
        rotateArrowDown(lastFilterPosition);

        lastFilterPosition = position;

        setFilterAdapter(filterAdapter);
    }

    public void hide() {
        isShowing = false;

        resetViewStatus();
        // Both positions are cleared after their arrows are turned down, so the next show of any
        // group counts as a fresh opening.
        rotateArrowDown(filterPosition);
        rotateArrowDown(lastFilterPosition);
        filterPosition = -1;
        lastFilterPosition = -1;

        mView_mask_bg.setVisibility(GONE);
        // The mask is hidden at once, but the panel only slides up by panelHeight; its visibility
        // stays as it was.
        ObjectAnimator.ofFloat(mLl_content_list_view, "translationY", 0, -panelHeight).setDuration(200).start();
    }

    public void setFilterData(Context context, FilterData filterData) {
        this.mContext = context;
        this.filterData = filterData;
    }


    public boolean isShowing() {
        return isShowing;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    /**
     * RecyclerView点击事件监听的实现
     */
    public interface ItemClickListener {
        void itemClick(FilterBean info);
    }

    /**
     * 筛选分组点击事件监听
     */
    public interface GroupClickListener {
        void itemClick(int position);
    }

    /**
     * 对外提供设置监听点击事件的接口，实现外部和内部点击事件的绑定
     */
    public void addGroupClickListener(GroupClickListener listener) {
        this.groupClickListener = listener;
    }

    /**
     * 对外提供设置监听点击事件的接口，实现外部和内部点击事件的绑定
     */
    public void addItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
