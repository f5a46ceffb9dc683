/*
 * Full-screen image viewer: it reads a start position and a list of images from the launching
 * intent, or a single picture path that replaces the list. It builds one zoomable PhotoView per
 * image into a ViewPager and shows a "current/total" page label. The currPos field is shared
 * state: it starts at the passed position, changes on every page change, and picks which image the
 * save button downloads. Saving downloads the current image through Glide on a background thread,
 * copies the cached file into a public Pictures subfolder, and asks the media scanner to index it.
 */
package com.dravolio.enterprise.widgets.viewbigimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.statusbar.StatusBarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * description: 查看大图
 */

public class ViewBigImageActivity extends BaseActivity {
    ViewPager vp_images;
    TextView tv_page;
    private TextView tv_save;
    private Context mContext;

    private ShowImagesAdapter mAdapter;
    private List<View> mViews;
    /**
     * Index of the visible page; both the page label and the save action read it.
     */
    int currPos;
    int selet;
    List<ImageInfo> images;
    private List<String> mTitles;
    private boolean isLocal;
    private String singlePicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_big_image);
        mContext = this;
        // The launching intent must carry extras, because they are read here without a null check;
        // onCreate has to fill images before initView and initData run, since both use it.
        Bundle bundle1 = getIntent().getExtras();
        currPos = bundle1.getInt("position");
        selet = bundle1.getInt("select");
        images = (List<ImageInfo>) bundle1.getSerializable("images");
        singlePicPath = bundle1.getString("singlePicPath");
        // A non-empty singlePicPath discards any passed list and puts a one-item list in its
        // place, with that path as the URL, so the viewer shows just that picture.
        if(!TextUtils.isEmpty(singlePicPath)){
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setUrl(singlePicPath);
            images = new ArrayList<>();
            images.add(imageInfo);
        }

        initView();
        initData();
    }

    private void initView() {
        StatusBarUtil.setColor(ViewBigImageActivity.this,
                CommonUtils.getColor(R.color.transparent), 0);
        tv_page = findViewById(R.id.tv_page_index);
        tv_save = findViewById(R.id.tv_save);
        vp_images = findViewById(R.id.vp_images);
        // The click shows a toast and then runs the download on a new thread; the image used is
        // the one at currPos when that thread runs.
        tv_save.setOnClickListener((v) -> {
            // 保存图片
            ToolUtils.Toast_S("开始下载图片");
            new Thread(() -> {
                try {
                    ImageInfo imageInfo = images.get(currPos);
                    // downloadOnly fetches the image into Glide's file cache, and the listener
                    // copies that File out under a random "flj_" name with a .jpg extension.
                    // Returning false leaves Glide's own handling in place.
                    Glide.with(mContext)
                            .downloadOnly()
                            .load(imageInfo.getUrl())
                            .listener(new RequestListener<File>()
                            {
                                @Override
                                public boolean onResourceReady(File resource, Object model, Target<File> target,
                                                               DataSource dataSource, boolean isFirstResource)
                                {
                                    saveImageToGallery(mContext, resource, "flj_" + UUID.randomUUID().toString() + ".jpg");
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource)
                                {
                                    return false;
                                }
                            })
                            .submit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();

        });
    }

    private void initData() {
        mTitles = new ArrayList<>();
        mViews = new ArrayList<>();

        // Tapping any photo closes the viewer; all pages share this one listener instance.
        final PhotoViewAttacher.OnPhotoTapListener listener = (view, x, y) -> finish();

        String url;
        ImageInfo imageInfo;
        for (int i = 0; i < images.size(); i++) {
            imageInfo = images.get(i);
            if (!StringUtils.isEmpty(imageInfo.getPath())) {
                url = "file://" + imageInfo.getPath();
                tv_save.setVisibility(View.GONE);
            } else {
                url = imageInfo.getUrl();
            }
            PhotoView photoView = new PhotoView(mContext);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setOnPhotoTapListener(listener);
            // A load failure shows a toast; both callbacks return false, so Glide still applies
            // its own result or error handling to the PhotoView.
            Glide.with(mContext).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ToolUtils.Toast_S("资源加载异常");
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(photoView);
            mViews.add(photoView);
            // The titles are only the page indexes as strings, such as "0" and "1".
            mTitles.add(i + "");
        }
        mAdapter = new ShowImagesAdapter(mViews, mTitles);
        vp_images.setAdapter(mAdapter);
        // The label is 1-based, so start position 2 in a list of 5 images reads "3/5".
        vp_images.setCurrentItem(currPos);
        tv_page.setText((currPos + 1) + "/" + images.size());

        vp_images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currPos in step with the pager makes the save button target the image on
                // screen.
                currPos = position;
                tv_page.setText((position + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Copies the downloaded file into Pictures/fdlq, creating the folder if needed, in 1024-byte
     * chunks, then triggers a media scan so that galleries list it. Success shows a saved toast;
     * an IOException is logged and shown as a failure toast.
     */
    private void saveImageToGallery(Context context, File imageFile, String fileName) {
        File picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "fdlq");
        if (!picDir.exists()) {
            picDir.mkdirs();
        }

        File imageFile2 = new File(picDir, fileName);

        try {
            FileInputStream inputStream = new FileInputStream(imageFile);
            FileOutputStream outputStream = new FileOutputStream(imageFile2);

            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream, so the loop stops on any non-positive count.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            inputStream.close();
            outputStream.close();

            // 通知媒体库有新文件出现
            MediaScannerConnection.scanFile(context,
                    new String[]{imageFile2.getAbsolutePath()},
                    null,
                    null);
            ToolUtils.Toast_S("已保存至手机相册");

        } catch (IOException e) {
            e.printStackTrace();
            ToolUtils.Toast_S("保存失败");
        }
    }
}
