/*
 * Manages a three-column grid of images passed in through the "images" extra. In view mode,
 * tapping an item opens it full screen or resends it, and the toolbar button toggles a manage mode
 * where taps select items and the delete bar removes them. Adding goes through a permission check,
 * a camera-or-gallery dialog and PictureSelector; the picks are then appended to the grid and
 * uploaded by WanXiangUtil on a background thread. Upload outcomes arrive as RxBus events, which
 * hide the loading indicator, refresh the grid and post a filtered image list over RxBus.
 * isManager, images and the adapter's selection are the state these paths share.
 */
package com.dravolio.enterprise.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.PhotoAdapter;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.other.PermissionCallback;
import com.dravolio.enterprise.other.PicSelResultCallback;
import com.dravolio.enterprise.utils.AnimatorUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.BadgeView;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.glide.GlideEngine;
import com.dravolio.enterprise.widgets.viewbigimage.ViewBigImageActivity;
import com.dravolio.enterprise.widgets.wxyt.WanXiangUtil;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PhotoListActivity
 * @Description: 图片管理页面
 */
public class PhotoListActivity extends BaseActivity {
    /**
     * Set from the "isDisplay" extra; when true, the upload bar and the manage button are hidden.
     */
    private boolean isDisplay;//是否显示
    private Context mContext;
    private EmptyRecyclerView rv_lists;//图片展示页面
    private PhotoAdapter photoAdapter;
    private EmptyStatusView mEmptyView;
    private FrameLayout fl_content;//展示内容
    private LinearLayout ll_upload;//上传
    private LinearLayout ll_delete;//删除
    private BadgeView bv_num;//删除数字角标
    private boolean isManager;//判断是否管理界面
    /**
     * The same list reference is handed to PhotoAdapter and ViewBigImageActivity, so items
     * appended in uploadPicToWXYT show in the grid after notifyDataSetChanged.
     */
    private List<ImageInfo> images = null;//展示图片集合
    /**
     * Rebuilt by changeResImages from the images whose upload status is 0.
     */
    private List<ImageInfo> resImages;

    /**
     * Mirrors the size of the adapter's selection after each tap in manage mode.
     */
    private int checkNum;//选中数量
    ImageInfo image = null;
    /**
     * Created per upload batch in uploadPicToWXYT; a tap that resends a picture uses whichever
     * instance the latest batch left here.
     */
    WanXiangUtil wanXiangUtil = null;
    /**
     * Holds only the most recent batch picked from the camera or gallery, and is replaced in
     * execPics.
     */
    ArrayList<ImageInfo> uploads = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_photo_list, false);
        mContext = this;
        // May be null when no extra is sent; initView replaces null with an empty list before the
        // adapter sees it.
        images = (List<ImageInfo>) getIntent().getSerializableExtra("images");
        isDisplay = getIntent().getBooleanExtra("isDisplay", false);//true:不可编辑
        initTopBar();
        // initView depends on images and isDisplay, so both extras are read first.
        initView();

    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_picture);
        setRightText(R.string.text_manager);
    }


    @Override
    public void onRightClick() {
        super.onRightClick();
        viewUpdate();
    }

    /**
     * Toggles manage mode. The branch is chosen by the old isManager value and the flag flips only
     * at the end, so a caller can force the exit branch by setting isManager to true first, as the
     * delete handler does.
     */
    private void viewUpdate() {
        if (!isManager) {
            setRightText(R.string.text_cancel);
            // Entering manage mode moves all three views in the up direction by the upload bar's
            // height; the exit branch runs them in the down direction.
            AnimatorUtils.AlphaTranslationTopView(ll_upload, AnimatorUtils.AnimationUp, ll_upload.getHeight());
            AnimatorUtils.TranslationY(fl_content, AnimatorUtils.AnimationUp, ll_upload.getHeight());
            AnimatorUtils.AlphaTranslationBottomView(ll_delete, AnimatorUtils.AnimationUp, ll_upload.getHeight());
        } else {
            AnimatorUtils.AlphaTranslationTopView(ll_upload, AnimatorUtils.AnimationDown, ll_delete.getHeight());
            AnimatorUtils.TranslationY(fl_content, AnimatorUtils.AnimationDown, ll_upload.getHeight());
            AnimatorUtils.AlphaTranslationBottomView(ll_delete, AnimatorUtils.AnimationDown, ll_delete.getHeight());
            setRightText(R.string.text_manager);

            // Leaving manage mode ends selection, so the badge is reset and the delete bar is
            // disabled.
            bv_num.setText(0);
            ll_delete.setEnabled(false);
        }
        isManager = !isManager;
        // The adapter gets the mode only after the flip, so its items match the new isManager.
        photoAdapter.setManager(isManager);
    }

    private void initView() {
        if (images == null) {
            images = new ArrayList<>();
        }
        ll_upload = findViewById(R.id.ll_upload);
        ll_delete = findViewById(R.id.ll_delete);
        bv_num = findViewById(R.id.bv_num);
        mEmptyView = findViewById(R.id.mEmpty);
        fl_content = findViewById(R.id.fl_content);
        rv_lists = findViewById(R.id.rv_lists);
        rv_lists.setLayoutManager(new GridLayoutManager(mContext, 3));//九宫格
        rv_lists.setEmptyView(mEmptyView);
        photoAdapter = new PhotoAdapter(this, images);
        rv_lists.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(((view, holder, position) -> {
            // Ignores taps that carry a negative adapter position.
            if (position < 0) return;
            ImageInfo info = images.get(position);
            if (isManager) {
                //可以多选
                photoAdapter.checkSingle(position);
                // Example: selecting two items shows 2 on the badge and enables delete;
                // unselecting both brings the badge back to 0 and disables delete.
                checkNum = photoAdapter.getSelects().size();
                bv_num.setText(checkNum);
                ll_delete.setEnabled(checkNum != 0);
            } else {
                // Items with upload status 2 are resent on a new thread through the latest
                // WanXiangUtil; the loading indicator stays up until an upload RxBus event reaches
                // uploadComplete.
                if (info.getUpLoadStatus() == 2) {
                    showLoading();
                    new Thread(() -> wanXiangUtil.sendPicture(info)).start();
                } else {
                    // Any other status opens the full-screen viewer at the tapped position with
                    // the whole list.
                    Bundle bundle = new Bundle();
                    bundle.putInt("select", 2);
                    bundle.putInt("position", position);
                    bundle.putSerializable("images", (Serializable) images);
                    Intent intent = new Intent(mContext, ViewBigImageActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }));

        // The manage button appears only when editing is allowed and at least one image exists;
        // execPics shows it again after new picks.
        setRightTextVisible(!isDisplay && images.size() != 0);
        ll_upload.setVisibility(isDisplay ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Ignores clicks that ToolUtils.isFastClick reports as repeats.
        if (ToolUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_upload:
                checkPermission();
                break;
            case R.id.ll_delete:
                //移除选中图片
                photoAdapter.removePics();
                // When nothing is left, isManager is forced to true so viewUpdate takes its exit
                // branch and ends at false, and the manage button is hidden.
                if (images.size() == 0) {
                    isManager = true;
                    setRightTextVisible(false);
                    viewUpdate();
                }
                bv_num.setText(0);
                ll_delete.setEnabled(false);
                // Every deletion republishes the filtered list.
                changeResImages();
                break;
        }
    }

    /**
     * Photo selection starts only when the camera and both storage permissions are all held,
     * either already or after the dialog is confirmed and every permission is granted.
     */
    private void checkPermission() {
        //检查照相机和存储权限
        if (XXPermissions.isGranted(mContext, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //已有权限
            selectPhoto();
        } else {
            //没有权限
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "示例公寓需要使用相机和相册权限以便上传房间照片、租客合同、账单支付凭证等", object -> {
                int option = (int) object;
                // Only option 0 requests permissions; any other option does nothing.
                if (option == 0) {
                    XXPermissions.with(mContext).permission(Manifest.permission.CAMERA)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // A partial grant does not open photo selection.
                                    if (all)
                                        selectPhoto();
                                }

                            });
                }

            });

        }
    }

    private void selectPhoto() {
        new MaterialDialog.Builder(mContext)
                .items(R.array.pic_select)
                .itemsCallback((dialog, itemView, which, text) -> {
                    // Index 0 opens the camera and index 1 the gallery; other indexes do nothing.
                    switch (which) {
                        case 0:
                            openCamera();
                            break;
                        case 1:
                            openGallery();
                            break;
                    }
                })
                .show();
    }

    private void openCamera() {
        // 单独拍照
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new PicSelResultCallback() {

                    @Override
                    public void onResult(ArrayList result) {
                        // Camera and gallery results both go through execPics.
                        execPics(result);
                    }
                });
    }

    private void openGallery() {
        // 进入相册 自定义选择
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(9)//可选择的图片数量
                .forResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList result) {
                        execPics(result);
                    }
                });
    }

    /**
     * Wraps each picked file's real path in an ImageInfo marked "add", shows the manage button
     * because the grid will now have items, and starts the upload.
     */
    private void execPics(ArrayList<LocalMedia> list) {
        uploads = new ArrayList<>();
        //选择完成
        for (LocalMedia media : list) {
            image = new ImageInfo();
            image.setPath(media.getRealPath());
            image.setStatus("add");
            uploads.add(image);
        }
        setRightTextVisible(true);
        uploadPicToWXYT();
    }

    /**
     * 通过 WanXiangUtil 上传新选图片
     */
    private void uploadPicToWXYT() {
        // The picks are appended and redrawn before the upload starts, so they appear in the grid
        // while the loading indicator is up.
        images.addAll(uploads);
        photoAdapter.notifyDataSetChanged();
        showLoading();
        wanXiangUtil = new WanXiangUtil(mContext, uploads, null);
        // upLoad runs off the main thread; its outcome returns through acceptRxBus.
        new Thread(() -> wanXiangUtil.upLoad()).start();

    }

    /**
     * Collects the images whose upload status is 0 and posts them under RxBus key 535.
     */
    private void changeResImages() {
        resImages = new ArrayList<>();
        for (ImageInfo info : images) {
            if (info.getUpLoadStatus() == 0)
                resImages.add(info);
        }
        RxBus.getDefault().post(new RxBusEvent<>(535, resImages));
    }

    /**
     * Common end for every upload outcome: hides loading, shows the given text, redraws the grid
     * and republishes the filtered list.
     */
    private void uploadComplete(String text) {
        hideLoading();
        ToolUtils.Toast_S(text);
        photoAdapter.notifyDataSetChanged();
        changeResImages();
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        int rxBusKey = event.getRxBusKey();
        switch (rxBusKey) {
            // Keys 529 and 533 both show the success text and 531 the failure text; other keys are
            // left to the base class.
            case 529:
            case 533:
                uploadComplete("上传完成");
                break;
            case 531:
                //图片上传失败
                uploadComplete("上传失败");
                break;
        }
    }

    /**
     * Returns false for every item, so no menu click is consumed here.
     */
    class MenuClickListener implements Toolbar.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return false;
        }

    }

}
