// Stand-in for the ID-card OCR SDK's camera controller: drives the platform camera (android.hardware.Camera) and hands each requested preview frame to the Handler as message 200.
package com.fenvatia.cc.idcard.controler;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraManager {

    private final Handler handler;
    private Camera camera;
    private int previewWidth, previewHeight;

    public CameraManager(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * Throws when there is no back camera or no permission to use it.
     */
    public void openCamera() {
        camera = Camera.open();
        if (camera == null) {
            throw new RuntimeException("没有可用的后置摄像头");
        }
    }

    public boolean cameraOpened() {
        return camera != null;
    }

    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void setCameraFlashModel(String mode) {
        setFlashMode(mode);
    }

    public boolean openFlashlight() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean closeFlashlight() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private boolean setFlashMode(String mode) {
        if (camera == null) return false;
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(mode)) return false;
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        return true;
    }

    /**
     * Picks the largest preview size up to 1920 wide; with none the size stays 0 x 0.
     */
    public void setPreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= 1920 && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        if (best == null) return;
        previewWidth = best.width;
        previewHeight = best.height;
        parameters.setPreviewSize(previewWidth, previewHeight);
        camera.setParameters(parameters);
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * The finder box clipped to the preview frame; the whole frame when they do not meet.
     */
    public Rect getViewfinder(Rect finder) {
        Rect rect = new Rect(finder);
        if (!rect.intersect(0, 0, previewWidth, previewHeight)) {
            rect.set(0, 0, previewWidth, previewHeight);
        }
        return rect;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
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
            e.printStackTrace();
        }
    }

    public void autoFocusAndPreviewCallback() {
        if (camera == null) return;
        autoFoucs();
        camera.setOneShotPreviewCallback((data, c) -> handler.obtainMessage(200, data).sendToTarget());
    }
}
