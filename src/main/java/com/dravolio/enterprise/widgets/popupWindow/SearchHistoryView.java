/*
 * Shows past search keywords as a divided vertical list and passes a tapped keyword to the
 * listener. Keywords are stored with BeanUtils under SEARCH_HISTORY. historyList mirrors the
 * stored data, and list is the adapter's own copy. showHistory reloads historyList from storage
 * and copies it into list, which runs once during construction. saveHistory adds a keyword and
 * stores it without refreshing the visible list.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.SearchHistoryAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.utils.BeanUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryView extends LinearLayout {
    private LinearLayout ll_content;
    private View mainView;
    public ItemClickListener itemClickListener;
    private Context mContext;
    SearchHistoryAdapter adapter;
    List<String> list;
    private RecyclerView rv_history;
    /**
     * position indexes list, which matches the stored history as of the last showHistory call.
     */
    CommonAdapter.OnItemClickListener onItemClickListener = new CommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, BaseViewHolder holder, int position) {
            String keyword = list.get(position);
            if (itemClickListener != null) {
                itemClickListener.itemClick(keyword);
            }
        }
    };

    public SearchHistoryView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        // Attaching to this layout makes the inflated views its children, so the findViewById
        // calls that follow find them.
        LayoutInflater.from(context).inflate(R.layout.pop_view_search_history,this,true);
        ll_content = findViewById(R.id.ll_content);
        rv_history = findViewById(R.id.rv_history);
        initData();
    }

    public void initData() {
        list = new ArrayList<>();
        adapter = new SearchHistoryAdapter(mContext, list);
        adapter.setOnItemClickListener(onItemClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_history.setLayoutManager(linearLayoutManager);
        rv_history.addItemDecoration(new RecycleViewDivider(mContext, false));
        rv_history.setAdapter(adapter);
        showHistory();
    }

    private static final String SEARCH_HISTORY = "SEARCH_HISTORY_CYB";//搜索记录
    ArrayList<String> historyList = null;

    ArrayList<String> getHistory() {
        // If the read returns null, history starts as a fresh empty list.
        historyList = (ArrayList<String>) BeanUtils.readObject(mContext, SEARCH_HISTORY);
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        return historyList;
    }

    //添加搜索历史
    void saveHistory(String _history) {
        if (StringUtils.isEmpty(_history)) {
            return;
        }
        if (!historyList.contains(_history)) {
            historyList.add(_history);
            // The list holds at most ten keywords. Adding to a full list gives eleven, so the
            // oldest at index 0 is removed. For example, with 10 stored, adding one more leaves
            // 10, with the first one gone.
            if (historyList.size() == 11) {
                historyList.remove(0);
            }
            //保存到本地
            BeanUtils.saveObject(mContext, historyList, SEARCH_HISTORY);
        }
    }
    /**
     * Writes an empty list to storage first, so the reload in showHistory finds nothing and the
     * view empties.
     */
    void cleanHistory() {
        historyList = new ArrayList<>();
        BeanUtils.saveObject(mContext, historyList, SEARCH_HISTORY);
        showHistory();
    }
    /**
     * Clears list in place rather than replacing it, because the adapter was built on this same
     * list object.
     */
    public void showHistory() {
        getHistory();
        list.clear();
        list.addAll(historyList);
        adapter.notifyDataSetChanged();
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void itemClick(String keyword);
    }
}
