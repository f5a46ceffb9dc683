/*
 * Shows the signed-in user's cached profile and lets them replace the avatar or log out. Picking
 * an avatar from the camera or gallery reaches callback, which stores the image in the image field
 * and starts an upload on a new thread. The uploader reports back through RxBus, and acceptRxBus
 * matches the event to that same image object. On 529, setIcon sends the uploaded URL to the
 * server, saves the URL and the local path into the cached user info, and posts 534. Logging out
 * clears the cached user and restarts at LoginActivity.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.UserInfo;
import com.dravolio.enterprise.other.PicSelResultCallback;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.glide.GlideEngine;
import com.dravolio.enterprise.widgets.wxyt.WanXiangUtil;
import com.example.supertextview.SuperTextView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;

/**
 * 个人资料：头像、姓名、手机号、公司；点头像拍照或选图，上传后设为头像；退出登录回到登录页
 */
public class UserDetailActivity extends BaseActivity {
    private Context mContext;
    private ImageView iv_avatar;
    /**
     * 正在上传的头像，上传结果（529/531）回来时读它的地址
     */
    private ImageInfo image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_user_detail);
        mContext = this;
        setTopBarTitle("个人资料");
        initView();
    }

    private void initView() {
        UserInfo info = Config.getUserInfo();
        iv_avatar = findViewById(R.id.iv_avatar);
        // The local path wins over the URL when present, so an avatar set on this device shows
        // without a download.
        BitmapUtils.setGlideImage(mContext, info.getIconPath() == null ? info.getIconUrl() : info.getIconPath(),
                iv_avatar, R.drawable.ic_default_user_avatar);
        ((SuperTextView) findViewById(R.id.stv_name)).setRightString(info.getRealName());
        ((SuperTextView) findViewById(R.id.stv_phone)).setRightString(info.getMobileNumber());
        ((SuperTextView) findViewById(R.id.stv_company)).setRightString(info.getCompanyName());
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        if (view.getId() == R.id.ll_avatar) {
            new MaterialDialog.Builder(mContext)
                    .items(R.array.pic_select)
                    .itemsCallback((dialog, itemView, which, text) -> {
                        // Item 0 opens the camera; any other item opens the gallery in
                        // single-select mode, and both deliver to the same callback.
                        if (which == 0) {
                            PictureSelector.create(this).openCamera(SelectMimeType.ofImage()).forResult(callback);
                        } else {
                            PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setImageEngine(GlideEngine.createGlideEngine())
                                    .setSelectionMode(SelectModeConfig.SINGLE).forResult(callback);
                        }
                    })
                    .show();
        } else if (view.getId() == R.id.tv_logout) {
            logout();
        }
    }

    private void logout() {
        UserApi.getInstance().userLoginOut()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // Cached user info is cleared only after the server accepts the logout.
                        Config.cleanUserInfo();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops the activities in the task, so
                        // Back from the login screen does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Only the first result is used; its real path is the local file to upload.
     */
    private final PicSelResultCallback callback = new PicSelResultCallback() {
        @Override
        public void onResult(ArrayList result) {
            // A fresh ImageInfo per pick means events for an earlier pick no longer match in
            // acceptRxBus.
            image = new ImageInfo();
            image.setPath(((LocalMedia) result.get(0)).getRealPath());
            showLoading();
            // 上传在子线程进行，结果经 RxBus 529（成功）或 531（失败）返回
            WanXiangUtil util = new WanXiangUtil(mContext, null, image);
            new Thread(util::upLoad).start();
        }
    };

    private void setIcon() {
        // Runs after event 529, when image holds the uploaded URL; the loading shown at pick time
        // is hidden here on success.
        UserApi.getInstance().userSetIcon(image.getUrl())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // 本地路径优先显示，免得再下载；534 让首页和侧栏重新读取用户信息
                        UserInfo info = Config.getUserInfo();
                        info.setIconUrl(image.getUrl());
                        info.setIconPath(image.getPath());
                        Config.setUserInfo(info);
                        BitmapUtils.setGlideImage(mContext, image.getPath(), iv_avatar, R.drawable.ic_default_user_avatar);
                        RxBus.getDefault().post(new RxBusEvent<>(534, ""));
                        ToolUtils.Toast_S("头像修改成功");
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // 只处理本页发起的上传
        if (image == null || event.getRxBusData() != image) return;
        if (event.getRxBusKey() == 529) {
            setIcon();
        } else if (event.getRxBusKey() == 531) {
            hideLoading();
            ToolUtils.Toast_S("上传失败,请稍后重试");
        }
    }
}
