/*
 * Base fragment that inflates the layout a subclass returns from setLayoutId, binds ButterKnife to
 * it and then calls initView. It offers the same loading-dialog, start-for-result and bus helpers
 * as the activity base. The bus subscription starts in onCreate and lasts until the fragment's
 * DESTROY event, while the ButterKnife binding is released in onDestroyView, so the view can be
 * recreated while the subscription stays. Loading dialogs share one runnable that hides them after
 * 10000 ms.
 */
package com.dravolio.enterprise.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dravolio.enterprise.callBack.ActivityResultCallback;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.dialog.LoadingDialog;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Fragment的基类
 */

public abstract class BaseFragment extends RxFragment {
    /**
     * Set by whichever onAttach overload runs and overwritten by showLoading(Context); dialogs are
     * built with it.
     */
    protected Context mContext;
    /**
     * Created in onCreateView and released in onDestroyView.
     */
    public Unbinder unbinder;

    List<LoadingDialog> loadingDialogs = new ArrayList<>();
    Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance, not once per view.
        registerRxBus();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(setLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs after binding, so subclass code there can use bound fields.
        initView();
    }

    protected abstract int setLayoutId();

    protected abstract void initView();

    public void onItemClick(View v) {
        if (ToolUtils.isFastClick()) {

        }
    }

    /**
     * 显示loading对话框
     */
    protected void showLoading() {
        LoadingDialog loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
        loadingDialogs.add(loadingDialog);
        // The auto-hide is always scheduled here; repeated calls post repeated copies, and
        // hideLoading cancels them all together.
        handler.postDelayed(runnable, 10000);
    }

    /**
     * 显示loading对话框
     */
    protected void showLoading(Context context) {
        // Replaces mContext for later dialogs as well, not only this one.
        mContext = context;
        LoadingDialog loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
        loadingDialogs.add(loadingDialog);
        handler.postDelayed(runnable, 10000);
    }


    protected void hideLoading() {
        // Dismisses each recorded dialog without checking the host's state, then cancels every
        // pending auto-hide post.
        for (LoadingDialog loadingDialog : loadingDialogs) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
        handler.removeCallbacks(runnable);
    }

    /**
     * 跳转至某个Activity
     */
    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        // getContext() returns null once the fragment is detached, so this must be called while it
        // is attached.
        intent.setClass(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    private SparseArray<ActivityResultCallback> array_resultCallback = new SparseArray<>();

    /**
     * 跳转至某个Activity，需要返回参数
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode, ActivityResultCallback callBack) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Requests without a callback are not started.
        if (callBack != null) {
            array_resultCallback.append(requestCode, callBack);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The entry is removed whatever the result; only RESULT_OK reaches onSuccess.
        ActivityResultCallback callBack = array_resultCallback.get(requestCode);
        array_resultCallback.remove(requestCode);
        if (callBack != null && resultCode == Activity.RESULT_OK) {
            callBack.onSuccess(data);
        }

    }


    private void registerRxBus() {
        RxBus.getDefault().toObservable()
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .compose(RxSchedulers.io_main())
                .subscribe(o -> {
                    RxBusEvent busEvent = (RxBusEvent) o;
                    // Key 528 hides loading before the subclass hook runs.
                    if (busEvent.getRxBusKey() == 528) {
                        hideLoading();
                    }
                    acceptRxBus(busEvent);
                });
    }

    /**
     * 接收RxBus的方法
     */
    protected void acceptRxBus(RxBusEvent busEvent) {
    }

    Runnable runnable = () -> hideLoading();


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings made in onCreateView.
        unbinder.unbind();
    }
}
