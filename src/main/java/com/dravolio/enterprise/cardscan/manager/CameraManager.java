/*
 * Wraps the default camera from Camera.open for a scanning screen. The expected order is
 * openCamera, setPreviewSize, setPreviewDisplay, then initDisplay to start the preview. After
 * that, autoFocusAndPreviewCallback asks for one frame at a time and delivers it to the handler.
 * Methods that need the camera return early when it is not open, and closeCamera detaches the
 * frame callback before stopping and releasing it. getViewfinder relies on the preview size chosen
 * earlier.
 */
package com.dravolio.enterprise.cardscan.manager;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫描用的后置相机（android.hardware.Camera）：预览、对焦、闪光灯；取到的预览帧以消息 200（obj 为帧数据）发给 handler
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    private final Context context;
    private final Handler handler;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;

    public CameraManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 打不开（无相机、被占用、无权限）时抛 RuntimeException
     */
    public void openCamera() {
        // Repeated calls keep the camera that is already open.
        if (camera == null) camera = Camera.open();
    }

    public boolean cameraOpened() {
        return camera != null;
    }

    public void closeCamera() {
        if (camera == null) return;
        // The callback is cleared first so no frame reaches the handler once release starts.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void setCameraFlashModel(String mode) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Unsupported modes are ignored without a signal; setTorch does the same but reports the
        // result.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * 选不超过屏幕（横屏计）的最大预览尺寸；相机未打开时宽高为 0
     */
    public void setPreviewSize() {
        previewWidth = 0;
        previewHeight = 0;
        if (camera == null) return;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The larger screen side bounds the width and the smaller side bounds the height, since
        // camera sizes are landscape. Example: a 1080x2340 screen allows up to 2340x1080, so
        // 1920x1080 wins over 1280x720 and 2560x1440 is skipped.
        int maxWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        int maxHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = camera.getParameters();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= maxWidth && size.height <= maxHeight && size.width * size.height > previewWidth * previewHeight) {
                previewWidth = size.width;
                previewHeight = size.height;
            }
        }
        // If no size fits, the camera keeps its own preview size while the reported width and
        // height stay 0.
        if (previewWidth == 0) return;
        parameters.setPreviewSize(previewWidth, previewHeight);
        camera.setParameters(parameters);
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // A failed surface closes the camera, so later calls do nothing until openCamera runs
            // again.
            closeCamera();
        }
    }

    public void initDisplay() {
        if (camera != null) camera.startPreview();
    }

    public void autoFoucs() {
        if (camera == null) return;
        try {
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            // 预览未开始或不支持自动对焦时忽略
        }
    }

    /**
     * 对焦完成后取一帧预览
     */
    public void autoFocusAndPreviewCallback() {
        if (camera == null) return;
        try {
            // The frame is requested whether or not focusing succeeded; its byte array goes out as
            // the message object.
            camera.autoFocus((success, cam) -> cam.setOneShotPreviewCallback(
                    (data, c) -> handler.obtainMessage(200, data).sendToTarget()));
        } catch (RuntimeException e) {
            // autoFocus throws when focusing cannot run, so the frame is requested straight away
            // instead.
            camera.setOneShotPreviewCallback((data, c) -> handler.obtainMessage(200, data).sendToTarget());
        }
    }

    public boolean openFlashlight() {
        return setTorch(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean closeFlashlight() {
        return setTorch(Camera.Parameters.FLASH_MODE_OFF);
    }

    private boolean setTorch(String mode) {
        if (camera == null) return false;
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(mode)) return false;
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        return true;
    }

    /**
     * 扫描框限制在预览画面之内
     */
    public Rect getViewfinder(Rect finder) {
        // Works on a copy so the caller's rect is left untouched. Example: a finder of
        // 100,100,2000,900 against a 1920x1080 preview becomes 100,100,1920,900; with a 0x0
        // preview any finder throws.
        Rect rect = new Rect(finder);
        if (!rect.intersect(0, 0, previewWidth, previewHeight)) {
            throw new IllegalStateException("扫描框不在预览画面内");
        }
        return rect;
    }
}
