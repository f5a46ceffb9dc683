/*
 * Scans an identity card either from a live camera preview or from a gallery image, and returns
 * the recognized fields to the caller. onStart opens the camera through CameraManager and, on
 * first start, sizes the preview in setParameters, which also registers this activity as the
 * surface callback. surfaceChanged then starts a capture loop that runs on mHandler: message 206
 * focuses or requests a frame, 200 feeds the frame to OcrManager and schedules 206 again, and 201
 * reads the result. The gallery path runs OcrEngine on a worker thread and reports a status to
 * mOcrHandler, and isImageScan makes mHandler drop camera messages meanwhile. Both paths finish
 * with RESULT_OK and the same extras keys only when RegUtils.checkIdCardF accepts the card number.
 */
package com.dravolio.enterprise.cardscan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dravolio.enterprise.cardscan.R;
import com.dravolio.enterprise.cardscan.widgets.AbsolutePathUtils;
import com.dravolio.enterprise.cardscan.widgets.RegUtils;
import com.dravolio.enterprise.cardscan.widgets.ViewfinderView;
import com.fenvatia.android.engine.OcrEngine;
import com.fenvatia.android.vo.IDCard;
import com.fenvatia.cc.idcard.controler.CameraManager;
import com.fenvatia.cc.idcard.controler.OcrManager;
import com.fenvatia.cc.idcard.vo.IdCardInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardScanActivity extends Activity implements SurfaceHolder.Callback {
    private final String TAG = "cc_smart";
    private CameraManager cameraManager;
    /**
     * Request code for the image picker; onActivityResult only acts on this value.
     */
    public static final int ALBUM_REQUEST_CODE = 0x1;
    /**
     * True until the first 206 message has run one focus and scheduled the periodic 202 refocus;
     * onStart sets it again so each start repeats that first step.
     */
    private boolean autoFoucs = true;
    private OcrManager ocrManager;
    private ImageView btn_camera_cancel;
    private ImageView btn_camera_flash;
    private ImageView btn_photo;
    /**
     * Region of the preview frame passed to recognBC; set once, when ocrManager is first created
     * in case 200.
     */
    private Rect rect;
    private SurfaceView sv_preview;
    private SurfaceHolder surfaceHolder;
    private ViewfinderView finderView;
    private Context mContext;
    /**
     * Set when the picker is launched; while true, mHandler ignores every message. mOcrHandler
     * clears it, as does a cancelled picker.
     */
    private boolean isImageScan;
    Handler timerHandler = new Handler();
    /**
     * Request code for the storage permission dialog, matched in onRequestPermissionsResult.
     */
    private static int CODE_READ_EXTERNAL_STORAGE = 0x7;
    /**
     * Timeout for the gallery path: when it fires it unschedules itself, reports status -2 to
     * mOcrHandler and closes the progress dialog.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.removeCallbacks(this);
            mOcrHandler.sendEmptyMessage(-2);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };
    /**
     * Written by the worker thread in recognition and read on the main thread once mOcrHandler
     * receives status 1.
     */
    private IDCard idCard;
    private ProgressDialog progressDialog;
    private boolean isFlashOn = false;
    /**
     * Path of the image behind the last result: a new timestamped file in the camera path, or the
     * resolved picker path in the gallery path.
     */
    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mContext = this;
        initView();
    }

    /* ***************************初始化模块*************************************** */

    @Override
    protected void onStart() {
        super.onStart();
        // Any exception while opening the camera shows a toast and closes the activity.
        try {
            autoFoucs = true;

            // Only the first start creates the manager and sizes the preview; later starts (after
            // onPause closed the camera) just reopen it and keep the earlier sizing.
            if (null == cameraManager) {
                cameraManager = new CameraManager(getBaseContext(), mHandler);
                cameraManager.openCamera();
                setParameters();
            } else {
                cameraManager.openCamera();
            }

        } catch (Exception e) { // 打开相机异常
            Toast.makeText(getBaseContext(), "照相机未启动！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 相机初始化
     */
    private void setParameters() {
        // Starts with the flash off, which matches isFlashOn being false.
        cameraManager.setCameraFlashModel(Parameters.FLASH_MODE_OFF);
        cameraManager.setPreviewSize();// 宽高设置
        int surfaceWidth, surfaceHeight;
        int picWidth = cameraManager.getPreviewWidth();
        int picHeight = cameraManager.getPreviewHeight();

        // A zero preview dimension means no usable camera, so the activity finishes before
        // dividing or sizing anything.
        if (picWidth == 0 || picHeight == 0) {
            Toast.makeText(getBaseContext(), "照相机未启动！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        // Overrides the reported display height for one specific device model.
        if (Build.MANUFACTURER.equals("Lenovo") && Build.MODEL.equals("IdeaTabS2110AH")) {
            displayHeight = 800;
        }

        // zoom is a scale in fiftieths, so 50 means 1:1 and each step changes the size by 2
        // percent.
        float zoom = 50;
        // Growing branch, taken only when the preview is strictly smaller than the display on both
        // axes. For example, a 640x480 preview on a 1280x800 display grows until zoom 83 gives
        // 1062x796; zoom 84 would give a height of 806, so the loop stops.
        if (displayWidth > picWidth && displayHeight > picHeight) {
            surfaceWidth = picWidth;
            surfaceHeight = picHeight;
            // 放大到仍小于屏幕的最大尺寸
            while (displayWidth > surfaceWidth && displayHeight > surfaceHeight) {
                zoom = zoom + 1;
                int nextWidth = (int) (picWidth * zoom / 50.0);
                int nextHeight = (int) (picHeight * zoom / 50.0);
                // The strict comparison keeps the surface below the display size on both axes,
                // never equal to it.
                if (displayWidth > nextWidth && displayHeight > nextHeight) {
                    surfaceWidth = nextWidth;
                    surfaceHeight = nextHeight;
                } else {
                    break;
                }
            }
        } else {
            surfaceWidth = picWidth;
            surfaceHeight = picHeight;
            while ((surfaceWidth > displayWidth || surfaceHeight > displayHeight)) {
                zoom = zoom - 1;
                surfaceWidth = (int) (picWidth * zoom / 50.0);
                surfaceHeight = (int) (picHeight * zoom / 50.0);
            }
        }
        // Both the layout size and the buffer size are set to the scaled size, so the preview
        // keeps the camera's aspect ratio.
        ViewGroup.LayoutParams linearParams = sv_preview.getLayoutParams();
        linearParams.width = surfaceWidth;
        linearParams.height = surfaceHeight;

        SurfaceHolder holder = sv_preview.getHolder();
        holder.setFixedSize(surfaceWidth, surfaceHeight);

        sv_preview.setLayoutParams(linearParams);
        surfaceHolder = sv_preview.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置Surface不需要自己的缓冲区

        // The viewfinder is laid out against the same scaled surface size, and case 200 maps it
        // back to frame coordinates through getViewfinder.
        finderView.initFinder(surfaceWidth, surfaceHeight, true);
    }

    private void initView() {
        sv_preview = (SurfaceView) findViewById(R.id.camera_preview);
        finderView = (ViewfinderView) findViewById(R.id.camera_finderView);
        btn_camera_cancel = (ImageView) findViewById(R.id.btn_camera_cancel);
        btn_camera_flash = (ImageView) findViewById(R.id.btn_camera_flash);
        btn_photo = (ImageView) findViewById(R.id.btn_photo);

        btn_camera_flash.setOnClickListener(listener);
        btn_camera_cancel.setOnClickListener(listener);
        btn_photo.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_camera_cancel) {// 退出
                finish();
            } else if (id == R.id.btn_camera_flash) {// 闪光灯
                // isFlashOn and the icon change only when the manager reports success, so a failed
                // toggle leaves both as they were.
                if (isFlashOn) {
                    boolean result = cameraManager.closeFlashlight();
                    if (result) {// 关闭闪光灯成功
                        btn_camera_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.torch_off));
                        isFlashOn = false;
                    }
                } else {
                    boolean result = cameraManager.openFlashlight();
                    if (result) {// 打开闪光灯成功
                        btn_camera_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.torch_on));
                        isFlashOn = true;
                    }
                }
            } else if (id == R.id.btn_photo) {// 相册选取

                // A RuntimeException from the permission check is treated the same as a missing
                // permission.
                int permission;
                try {
                    permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                } catch (RuntimeException e) {
                    Toast.makeText(mContext, "未开启相册读取权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                // After a grant nothing more happens here, so the user taps the button again to
                // open the picker.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    //没有读取相册的权限，去申请权限，系统会弹出权限许可对话框
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_READ_EXTERNAL_STORAGE);
                } else {
                    // Set before the picker opens so that capture messages still in the queue do
                    // nothing while an image is being chosen.
                    isImageScan = true;
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // The action is replaced with ACTION_GET_CONTENT, and the image type and URI
                    // set above are kept.
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(intent, ALBUM_REQUEST_CODE);// 打开系统相册
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive during a gallery scan are dropped rather than delayed, so
            // nothing reschedules them.
            if (isImageScan) {// 图库识别
                return;
            }
            switch (msg.what) {

                // The first frame creates ocrManager and computes rect from the viewfinder. If
                // getViewfinder throws an Error, rect keeps its old value, which is null at first.
                // Each non-empty frame is recognized and 206 is scheduled 100 ms later, which
                // forms the repeating capture loop.
                case 200: // 授权引擎成功
                    if (ocrManager == null) {
                        ocrManager = new OcrManager(mHandler, mContext);
                        try {
                            rect = cameraManager.getViewfinder(finderView.getFinder());
                        } catch (Error e) {

                        }
                    }
                    byte[] data = (byte[]) msg.obj;
                    if ((data != null) && (data.length > 0)) {
                        ocrManager.recognBC(data, cameraManager.getPreviewWidth(), cameraManager.getPreviewHeight(), rect, 0);
                        mHandler.sendEmptyMessageDelayed(206, 100);// 多次识别
                    } else {
                        finderView.setLineRect(0);
                        Toast.makeText(getBaseContext(), "相机出现问题，请重启手机！", Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessageDelayed(206, 500);
                    }

                    break;

                case 201: // 获取结果成功
                    // Pending 200 and 206 messages are removed before the result is read, so no
                    // queued frame starts another recognition.
                    mHandler.removeMessages(200);// 关闭连拍线程
                    mHandler.removeMessages(206);
                    // The timestamp keeps each capture's file name distinct.
                    imgPath = AbsolutePathUtils.getPicFileDirectoryPath(mContext) + System.currentTimeMillis() + ".jpg";
                    IdCardInfo info = ocrManager.getResult(imgPath, "");
                    String lan = "";
                    try {
                        // The engine's character data is decoded as GBK into a JSON text that
                        // getIDPro reads field by field. If decoding fails, lan stays empty and
                        // every field comes back as an empty string.
                        lan = new String(info.getCharInfo(), "gbk");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String name = getIDPro(lan, "Name");
                    String sex = getIDPro(lan, "Sex");
                    String folk = getIDPro(lan, "Folk");
                    String birt = getIDPro(lan, "Birt");
                    String addr = getIDPro(lan, "Addr");
                    String num = getIDPro(lan, "Num");
                    if (RegUtils.checkIdCardF(num)) {
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        intent.putExtra("sex", sex);
                        intent.putExtra("folk", folk);
                        intent.putExtra("birt", birt);
                        intent.putExtra("addr", addr);
                        intent.putExtra("num", num);
                        intent.putExtra("imgPath", imgPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    }

                    break;

                // Refocuses every 2000 ms once the first 206 has scheduled it; onPause and
                // onDestroy remove it.
                case 202: // 聚焦完成
                    cameraManager.autoFoucs();
                    mHandler.sendEmptyMessageDelayed(202, 2000);
                    break;

                case 203: // 引擎过期
                    Toast.makeText(getBaseContext(), "引擎过期，请尽快更新！", Toast.LENGTH_LONG).show();
                    break;

                case 204: // 授权时失败
                    Toast.makeText(getBaseContext(), "授权失败！", Toast.LENGTH_LONG).show();
                    break;

                case 205: // 引擎初始化失败
                    Toast.makeText(getBaseContext(), "引擎初始化失败！", Toast.LENGTH_LONG).show();
                    break;

                case 206: // 自动聚焦
                    // The first 206 after a start runs one focus, schedules the next 206 after 500
                    // ms and starts the 202 refocus after 1500 ms. Every later 206 goes to
                    // autoFocusAndPreviewCallback.
                    if (autoFoucs) {
                        cameraManager.autoFoucs();
                        autoFoucs = false;
                        mHandler.sendEmptyMessageDelayed(206, 500);
                        mHandler.sendEmptyMessageDelayed(202, 1500);
                    } else {
                        cameraManager.autoFocusAndPreviewCallback();
                    }
                    break;

                case 207: // 更新画框颜色，识别成功或失败
                    // msg.obj must be an Integer here, otherwise the cast throws.
                    int state = (Integer) msg.obj;
                    finderView.setLineRect(state);
                    break;

                // Any other code reinitializes the display, restarts the loop after 500 ms and
                // shows the raw code in a toast.
                default:
                    cameraManager.initDisplay();
                    mHandler.sendEmptyMessageDelayed(206, 500);
                    Toast.makeText(getBaseContext(), "<>" + msg.what, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mOcrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the activity started finishing is ignored.
            if (isFinishing()) {
                return;
            }
            // Any status ends the gallery scan: the timeout is cancelled, the dialog is closed and
            // isImageScan is cleared so camera messages count again.
            timerHandler.removeCallbacks(runnable);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            isImageScan = false;
            switch (msg.what) {
                case 1:
                    Log.e("idcard", idCard.toString());
                    // Status 1 returns the card only when its number passes checkIdCardF, with the
                    // same extras keys as case 201 of mHandler.
                    if (idCard != null && RegUtils.checkIdCardF(idCard.getCardNo())) {
                        Intent intent = new Intent();
                        intent.putExtra("name", idCard.getName());
                        intent.putExtra("sex", idCard.getSex());
                        intent.putExtra("folk", idCard.getEthnicity());
                        intent.putExtra("birt", idCard.getBirth());
                        intent.putExtra("addr", idCard.getAddress());
                        intent.putExtra("num", idCard.getCardNo());
                        intent.putExtra("imgPath", imgPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // -2 is the status sent by the timeout runnable and by an exception in
                // recognition.
                case -2:
                    Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    break;
                // Every other status maps to its own toast string resource; unknown codes fall
                // back to the blur message.
                case 5:
                    Toast.makeText(mContext, R.string.reco_dialog_imei, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(mContext, R.string.reco_dialog_cdma, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(mContext, R.string.reco_dialog_time_out, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(mContext, R.string.reco_dialog_licens, Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(mContext, R.string.reco_dialog_engine_init, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(mContext, R.string.reco_dialog_fail_copy, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    protected void showLoading() {
        // The dialog cannot be cancelled; mOcrHandler or the timeout runnable closes it.
        progressDialog = ProgressDialog.show(mContext, "", "", true, false);
    }

    /**
     * Recognizes the picked image at imgPath off the main thread and reports the engine status to
     * mOcrHandler.
     */
    private void recognition() {
        showLoading();
        new Thread(new Runnable() {

            @Override
            public void run() {
                OcrEngine engine = new OcrEngine();
                try {
                    idCard = engine.recognize(mContext, imgPath, "", "");
                    // Status 1 is sent as a what value of 1; any other status is passed through
                    // unchanged as the what value.
                    if (idCard.getRecogStatus() == 1) {
                        mOcrHandler.sendMessage(mOcrHandler.obtainMessage(1, null));
                    } else {
                        mOcrHandler.sendEmptyMessage(idCard.getRecogStatus());
                    }
                } catch (Exception e) {
                    mOcrHandler.sendEmptyMessage(-2);
                }
                // Posted after the engine has returned; the runnable sends -2 fifteen seconds
                // later unless mOcrHandler removes it first.
                timerHandler.postDelayed(runnable, 15000);
            }
        }).start();
    }

    /**
     * Reads obj[attr]["value"] from the JSON text in str; a parse failure, a missing key or a
     * missing value all give an empty string.
     */
    private String getIDPro(String str, String attr) {
        String pro = "";
        try {
            JSONObject obj = new JSONObject(str);
            JSONObject attrobj = obj.getJSONObject(attr);
            pro = attrobj.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pro;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker clears isImageScan so that the live scan resumes.
        if (resultCode != RESULT_OK) {
            isImageScan = false;
            return;
        }
        // The picked URI is resolved to a file path and recognized. An exception is only printed,
        // and isImageScan stays set.
        switch (requestCode) {
            case ALBUM_REQUEST_CODE:
                // 获取相册图片路径
                try {
                    Uri uri = data.getData();
                    imgPath = AbsolutePathUtils.getAbsolutePath(mContext, uri);
                    recognition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_READ_EXTERNAL_STORAGE) {
            // Only a denial shows a toast, and an empty result (an interrupted request) is
            // ignored.
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "未开启相册读取权限", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");

        // Reopens the camera if onPause or surfaceDestroyed closed it, and applies the preview
        // parameters again.
        if (!cameraManager.cameraOpened()) {
            cameraManager.openCamera();
            setParameters();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change with no surface neither binds the preview nor starts the loop.
        if (holder.getSurface() == null) {
            Log.d(TAG, "holder.getSurface() == null");
            return;
        }

        Log.v(TAG, "surfaceChanged. w=" + width + ". h=" + height);
        surfaceHolder = holder;
        cameraManager.setPreviewDisplay(holder);
        cameraManager.initDisplay();
        // The first 206 after 500 ms starts the focus and capture loop for this surface.
        mHandler.sendEmptyMessageDelayed(206, 500);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // The camera is released whenever its surface goes away, and surfaceCreated reopens it.
        cameraManager.closeCamera();
        surfaceHolder = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }
        // Stops the periodic refocus; capture messages already queued for 206 stay queued.
        mHandler.removeMessages(202);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the album timeout, the capture loop and the refocus loop so that no queued message
        // touches the camera after destruction.
        timerHandler.removeCallbacks(runnable);
        mHandler.removeMessages(206);// 关闭连拍线程
        mHandler.removeMessages(202);
    }
}
