/*
 * Switches the torch of a back camera on and off. On Android 6.0 and later, init picks the first
 * back camera that reports a flash, and setTorch goes through CameraManager. On older versions the
 * first turnOn opens the camera and turnOff releases it. A failure to switch on shows a toast,
 * while a failure to switch off is only logged.
 */
package com.dravolio.enterprise.manager;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import com.dravolio.enterprise.utils.ToolUtils;

import java.io.IOException;

/**
 * 抄表照明：开关后置摄像头的闪光灯（Android 6.0 起用 setTorchMode，之前用 Camera 的常亮模式），需相机权限
 */
@SuppressWarnings("deprecation")
public class FlashLightManager {
    private final Context context;
    private CameraManager cameraManager;
    private String cameraId;
    private Camera camera;

    public FlashLightManager(Context context) {
        this.context = context;
    }

    /**
     * 找带闪光灯的后置摄像头
     */
    public void init() {
        // Before 6.0 nothing is looked up, because setTorch opens the camera directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (Boolean.TRUE.equals(flash) && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    // Stops at the first match; with no match, cameraId stays null and turnOn and
                    // turnOff do nothing.
                    cameraId = id;
                    return;
                }
            }
        } catch (CameraAccessException e) {
            Log.w("FlashLightManager", "无法访问相机：" + e.getMessage());
        }
    }

    public void turnOn() {
        setTorch(true);
    }

    public void turnOff() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Needs init first; until then cameraId is null and the call does nothing.
                if (cameraId != null) cameraManager.setTorchMode(cameraId, on);
            } else if (on) {
                if (camera == null) camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                // A preview is started on a detached SurfaceTexture so the camera can run with no
                // visible surface.
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
            } else if (camera != null) {
                // Stopping and releasing frees the camera, and a later turnOn opens it again.
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (CameraAccessException | IOException | RuntimeException e) {
            if (on) ToolUtils.Toast_S("照明打开失败");
            else Log.w("FlashLightManager", "照明关闭失败：" + e.getMessage());
        }
    }
}
