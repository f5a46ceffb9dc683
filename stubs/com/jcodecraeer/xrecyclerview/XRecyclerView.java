// Stand-in for XRecyclerView: a RecyclerView with pull-to-refresh and load-more; the list sits behind a refresh header (position 0) and any added headers, with a load-more footer at the end.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_HEADER = -10000;
    private static final int TYPE_FOOTER = -20000;

    // The refresh header and load-more footer are single TextViews showing status text, without
    // the library's arrow and progress views.
    private final TextView refreshHeader, loadMoreFooter;
    private final List<View> headerViews = new ArrayList<>();
    private final int stateHeight;
    private Adapter inner;
    private View emptyView;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true;
    private boolean refreshing, loadingMore, noMore;
    private float pullY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateHeight = (int) (56 * getResources().getDisplayMetrics().density);
        refreshHeader = stateView(context);
        loadMoreFooter = stateView(context);
    }

    private static TextView stateView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xff999999);
        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    private static void showState(TextView view, int height, String text) {
        view.setText(text);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        inner = adapter;
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                getAdapter().notifyDataSetChanged();
                checkEmpty();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                getAdapter().notifyItemRangeChanged(start + heads(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                getAdapter().notifyItemRangeInserted(start + heads(), count);
                checkEmpty();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                getAdapter().notifyItemRangeRemoved(start + heads(), count);
                checkEmpty();
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                // A move redraws the whole list here, where the library forwards it as a moved
                // item.
                getAdapter().notifyDataSetChanged();
            }
        });
        super.setAdapter(new WrapAdapter());
        checkEmpty();
    }

    /**
     * With no rows the empty view shows in place of the list.
     */
    public void setEmptyView(View view) {
        emptyView = view;
        checkEmpty();
    }

    private void checkEmpty() {
        if (emptyView == null || inner == null) return;
        boolean empty = inner.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerViews.add(view);
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the refresh header and asks the listener for the first page.
     */
    public void refresh() {
        if (!pullRefreshEnabled || loadingListener == null) return;
        refreshing = true;
        setNoMore(false);
        showState(refreshHeader, stateHeight, "正在刷新...");
        scrollToPosition(0);
        loadingListener.onRefresh();
    }

    public void refreshComplete() {
        refreshing = false;
        showState(refreshHeader, 0, "");
    }

    public void loadMoreComplete() {
        loadingMore = false;
        if (!noMore) showState(loadMoreFooter, 0, "");
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        showState(loadMoreFooter, noMore ? stateHeight : 0, noMore ? "没有更多了" : "");
    }

    /**
     * Pulling down at the top of the list opens the header; letting go past its full height refreshes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float y = e.getRawY();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pullY = -1;
            if (!refreshing && refreshHeader.getLayoutParams().height > 0) {
                if (refreshHeader.getLayoutParams().height >= stateHeight) {
                    refresh();
                } else {
                    refreshComplete();
                }
            }
        } else if (pullRefreshEnabled && !refreshing) {
            if (pullY < 0 || action == MotionEvent.ACTION_DOWN || !isOnTop()) pullY = y;
            int height = (int) Math.max(0, (y - pullY) / 2);
            if (height > 0) {
                showState(refreshHeader, height, height >= stateHeight ? "释放立即刷新" : "下拉刷新");
                return true;
            }
        }
        return super.onTouchEvent(e);
    }

    /**
     * Positions, not scroll offsets: the zero-height header and footer throw the offset estimates off.
     */
    private boolean isOnTop() {
        int first = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        return first == 0 || first == 1;
    }

    private boolean isOnBottom() {
        return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= heads() + inner.getItemCount() - 1;
    }

    /**
     * Stopping with the last row in view asks the listener for the next page.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadingListener != null && loadingMoreEnabled && !refreshing && !loadingMore
                && !noMore && inner != null && inner.getItemCount() > 0 && isOnBottom()) {
            loadingMore = true;
            showState(loadMoreFooter, stateHeight, "正在加载...");
            loadingListener.onLoadMore();
        }
    }

    private int heads() {
        return 1 + headerViews.size();
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return heads() + inner.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < heads()) return TYPE_HEADER + position;
            position -= heads();
            // Inner view types are not checked against the reserved header and footer values here;
            // the library throws for an adapter that uses a type it reserves.
            return position < inner.getItemCount() ? inner.getItemViewType(position) : TYPE_FOOTER;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int header = viewType - TYPE_HEADER;
            if (header >= 0 && header < heads()) {
                return new ViewHolder(header == 0 ? refreshHeader : headerViews.get(header - 1)) {
                };
            }
            if (viewType == TYPE_FOOTER) {
                return new ViewHolder(loadMoreFooter) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            position -= heads();
            if (position >= 0 && position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }
    }
}
