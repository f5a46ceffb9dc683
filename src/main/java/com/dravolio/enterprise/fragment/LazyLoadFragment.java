/*
 * Delays `initData` until the fragment is both visible and has a created view, and runs it once
 * per view. Visibility can arrive through `setUserVisibleHint` either before or after
 * `onViewCreated`, so each path checks the flag set by the other. `onDestroyView` resets the
 * flags, so a recreated view loads again.
 */
package com.dravolio.enterprise.fragment;

import android.os.Bundle;
import android.view.View;

import com.dravolio.enterprise.activity.base.BaseFragment;

public abstract class LazyLoadFragment extends BaseFragment {

    //是否可见
    protected boolean mIsVisible;
    protected boolean mHasLoaded;
    protected boolean mHasPrepare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where the fragment became visible before its view existed.
        if (mIsVisible) {
            initData();
            mHasLoaded = true;
        }
        mHasPrepare = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = getUserVisibleHint();
        // `fragmentStatus` is called on every visibility change, even before the view exists;
        // `initData` waits for `mHasPrepare`.
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHasLoaded = false;
        mHasPrepare=false;
    }

    protected void lazyLoad() {
        fragmentStatus(mIsVisible);
        if (mIsVisible && !mHasLoaded&&mHasPrepare) {
            mHasLoaded = true;
            initData();
        }
    }

    protected abstract void fragmentStatus(boolean visible);

    /**
     * 当fragment可见且视图已创建后执行，每个视图只执行一次
     */
    protected abstract void initData();
}
