/*
 * Shows a PDF as a vertical stack of page images. load runs on a background thread: it fetches a
 * remote file or opens a local one, renders each page with PdfRenderer and hands the bitmaps to
 * the main thread. When deletion is allowed, confirming it returns the incoming position with
 * RESULT_OK.
 */
package com.dravolio.enterprise.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF 预览：webUrl 为 http(s) 地址时先下载到缓存，本地文件（file:// 或路径）直接打开，逐页画出；
 * 非只读（isDisplay 为 false）时可删除，删除返回 RESULT_OK 与 position
 */
public class PdfPreviewActivity extends BaseActivity {
    private LinearLayout ll_pages;
    /**
     * Echoed back unchanged in the delete result; defaults to 0.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pdf_preview, false);
        setTopBarTitle("文件预览");
        position = getIntent().getIntExtra("position", 0);
        if (getIntent().getBooleanExtra("isDisplay", false)) {
            setRightTextVisible(false);
        } else {
            setRightText(R.string.text_del);
        }
        ll_pages = findViewById(R.id.ll_pages);
        String url = getIntent().getStringExtra("webUrl");
        showLoading();
        // Downloading and rendering block, so they run off the main thread; load posts back to the
        // main thread for every view change.
        new Thread(() -> load(url)).start();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        DialogUtils.showDelDialog(this, "", "确定删除该文件吗？", which -> {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * 在子线程取文件并把每页画成屏幕宽的图片，画完回主线程显示
     */
    private void load(String url) {
        List<Bitmap> pages = new ArrayList<>();
        try {
            File file;
            // The prefix test matches both http and https. A null webUrl throws here and ends in
            // the failure toast through the catch below.
            if (url.startsWith("http")) {
                // Every download reuses the same cache file and overwrites the previous one.
                file = new File(getCacheDir(), "preview.pdf");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            } else {
                file = new File(Uri.parse(url).getPath());
            }
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The height keeps the page's aspect ratio at screen width, multiplying before
                // dividing to keep integer precision: a width of 1080 and a 595 by 842 page give
                // 1080*842/595 = 1528.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // render draws over the bitmap's existing pixels, so the bitmap is filled white
                // first.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                pages.add(bitmap);
            }
            renderer.close();
        } catch (IOException | RuntimeException e) {
            // Pages rendered before a failure are still shown; the toast appears only when none
            // were.
            e.printStackTrace();
        }
        runOnUiThread(() -> {
            hideLoading();
            if (pages.isEmpty()) {
                ToolUtils.Toast_S("文件打开失败");
            }
            for (Bitmap bitmap : pages) {
                ImageView iv = new ImageView(this);
                iv.setAdjustViewBounds(true);
                iv.setImageBitmap(bitmap);
                ll_pages.addView(iv);
            }
        });
    }
}
