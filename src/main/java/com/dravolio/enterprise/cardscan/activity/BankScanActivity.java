/*
 * Runs a card scanner: a camera preview sized to fit the display, a viewfinder overlay, and a loop
 * driven by one Handler that passes preview frames to OcrManager until a success message arrives.
 * onCreate opens the camera before going on and sizes the preview. surfaceChanged attaches the
 * surface and posts message 206, which moves between focusing and frame requests. CameraManager
 * and OcrManager both receive mHandler, so frames (200), scan-line positions (207), hints (208),
 * engine errors (203–205) and success (201) are all handled on the main thread. On success the
 * result is returned with RESULT_OK, and onDestroy cancels the repeating messages and releases the
 * camera and the engine.
 */
package com.dravolio.enterprise.cardscan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravolio.enterprise.cardscan.R;
import com.dravolio.enterprise.cardscan.manager.CameraManager;
import com.dravolio.enterprise.cardscan.widgets.ViewfinderView;
import com.fenvatia.cc.idcard.controler.OcrManager;
import com.fenvatia.cc.idcard.vo.IdCardInfo;

import java.util.ArrayList;
import java.util.List;

public class BankScanActivity extends Activity implements
        SurfaceHolder.Callback {
    // 相机管理器
    private CameraManager cameraManager;
    private OcrManager ocrManager;
    private SurfaceView sv_preview;
    private ViewfinderView finderView;
    private ImageView btn_camera_cancel;
    private ImageView btn_camera_flash;
    private SurfaceHolder surfaceHolder;
    /**
     * Stays true until the first 206 message, which does a single focus and starts the periodic
     * refocus (202).
     */
    private boolean autoFoucs = true;
    /**
     * Set when opening the camera throws or the wait for the opening thread is interrupted.
     */
    private boolean cameraError = false;
    /**
     * Recognition region that the camera manager derives from the viewfinder's frame; it is
     * computed on the first frame and reused for every later frame.
     */
    private Rect rect;
    private Context mContext;
    private Rect lineRect;
    private static int CODE_READ_EXTERNAL_STORAGE = 7;
    private List<String> images = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initView();
        // The handler is passed in here, which is how preview frames come back as message 200.
        cameraManager = new CameraManager(BankScanActivity.this.getBaseContext(), mHandler);
        // Starting the thread and joining it at once means openCamera has finished before
        // setParameters reads the preview size; join only throws when the wait is interrupted.
        mCameraOpenThread.start();
        try {
            mCameraOpenThread.join();
            mCameraOpenThread = null;
        } catch (Exception e) {
            e.printStackTrace();
            cameraError = true;
        }
        setParameters();
        // mContext is read only when message 200 is handled, and that happens on the main looper
        // after onCreate returns.
        mContext = this;

    }

    private void setParameters() {
        cameraManager.setCameraFlashModel(Camera.Parameters.FLASH_MODE_OFF);
        cameraManager.setPreviewSize();
        // A width or height of 0 means no preview size was obtained, so the else branch shows a
        // toast and closes the activity.
        int width = cameraManager.getPreviewWidth(), height = cameraManager.getPreviewHeight();
        if (width != 0 && height != 0) {
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            int windowWidth = display.getWidth();
            int windowHeigh = display.getHeight();

            // This one device model gets a fixed window height of 800 instead of the reported
            // value.
            if (Build.MANUFACTURER.equals("Lenovo") && Build.MODEL.equals("IdeaTabS2110AH")) {
                windowHeigh = 800;
            }
            // Both branches scale width and height by the same percent, so the preview keeps the
            // camera's aspect ratio.
            int tmpWidth = width, tmpHeight = height;
            int fitWidth = width, fitHeight = height;
            float percent = 100f;
            // Strict comparison sends equal dimensions to the shrink branch, whose loop then
            // doesn't run, so a preview that exactly matches the screen keeps its native size.
            if (windowWidth > tmpWidth && windowHeigh > tmpHeight) {
                // 逐步放大，取仍能放入屏幕的最大尺寸
                while (windowWidth > tmpWidth && windowHeigh > tmpHeight) {
                    percent++;
                    tmpWidth = (int) (width * percent / 100.0);
                    tmpHeight = (int) (height * percent / 100.0);
                    // For example, a 640x480 preview on a 1080x1920 screen reaches 169%
                    // (1081x811), which no longer fits, so 168% (1075x806) is kept.
                    if (windowWidth > tmpWidth && windowHeigh > tmpHeight) {
                        fitWidth = tmpWidth;
                        fitHeight = tmpHeight;
                    }
                }
            } else {
                // 逐步缩小，直到能放入屏幕
                while (fitWidth > windowWidth || fitHeight > windowHeigh) {
                    percent--;
                    // For example, a 1920x1080 preview on a 1080x1920 screen shrinks until 56%,
                    // giving 1075x604, the first size where both sides fit.
                    fitWidth = (int) (width * percent / 100.0);
                    fitHeight = (int) (height * percent / 100.0);
                }
            }


            ViewGroup.LayoutParams lp = sv_preview.getLayoutParams();
            lp.width = fitWidth;
            lp.height = fitHeight;
            sv_preview.getHolder().setFixedSize(fitWidth, fitHeight);
            sv_preview.setLayoutParams(lp);
            surfaceHolder = sv_preview.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // The viewfinder is set up from the camera's unscaled preview size, not from the
            // fitted view size.
            finderView.initFinder(width, height, false);
        } else {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(getBaseContext(), "照相机未启动！", 0).show();
            finish();
        }
    }

    private void initView() {

        sv_preview = (SurfaceView) findViewById(R.id.camera_preview);
        finderView = (ViewfinderView) findViewById(R.id.camera_finderView);
        btn_camera_cancel = (ImageView) findViewById(R.id.btn_camera_cancel);
        btn_camera_flash = (ImageView) findViewById(R.id.btn_camera_flash);
        btn_camera_flash.setOnClickListener(listener);
        btn_camera_cancel.setOnClickListener(listener);
    }

    /**
     * The thread can be used only once: onCreate starts it, joins it and clears the reference, and
     * surfaceCreated reopens the camera directly instead.
     */
    private Thread mCameraOpenThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                cameraManager.openCamera();
            } catch (Exception e) {
                e.printStackTrace();
                cameraError = true;
            }
        }
    });
    private boolean isFlashOn = false;
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.btn_camera_flash) {
                boolean ret = false;
                // The icon and isFlashOn change only when the manager reports success, so the
                // button stays in step with the torch if switching fails.
                if (isFlashOn) {
                    ret = cameraManager.closeFlashlight();
                    if (ret) {
                        btn_camera_flash.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.torch_off));
                        isFlashOn = false;
                    }
                } else {
                    ret = cameraManager.openFlashlight();
                    if (ret) {
                        btn_camera_flash.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.torch_on));
                        isFlashOn = true;
                    }
                }
            } else if (id == R.id.btn_camera_cancel) {
                finish();
            }
        }

    };
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 200: // 预览帧数据，开始识别
                    // The OCR engine and region are built lazily, on the first frame only, and by
                    // then the viewfinder has been laid out.
                    if (ocrManager == null) {
                        ocrManager = new OcrManager(mHandler, mContext);
                        try {
                            rect = cameraManager.getViewfinder(finderView.getFinder());
                        } catch (Exception e) {
                            return;
                        }
                    }

                    byte[] pdata = (byte[]) msg.obj;
                    if (pdata != null && pdata.length > 0) {
                        // The two trailing zeros are fixed arguments to the recognizer.
                        ocrManager.recognIDCard(pdata, cameraManager.getPreviewWidth(), cameraManager.getPreviewHeight(), rect,
                                0, 0);
                        // Queues the next focus-and-frame step 100 ms after each frame, which
                        // keeps the recognition loop running.
                        mHandler.sendEmptyMessageDelayed(206, 100);
                    } else {
                        // An empty frame resets the scan line, warns the user and retries after a
                        // longer delay of 500 ms.
                        finderView.setLineRect(0);
                        Toast.makeText(getBaseContext(), "相机出现问题，请重启手机！", 0).show();
                        mHandler.sendEmptyMessageDelayed(206, 500);
                    }
                    break;
                case 201: // 识别成功
                    // Pending frame and focus steps are removed so that nothing more is recognized
                    // after a success.
                    mHandler.removeMessages(200);
                    mHandler.removeMessages(206);
                    String imagePath = "/sdcard/aidtest.jpg";
                    // The result is fetched together with an image path and returned to the caller
                    // under the "bankcardinfo" extra.
                    IdCardInfo name = ocrManager.getResult(imagePath, null);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("bankcardinfo",name);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                    break;
                case 208: // 识别提示
                    // Hint codes are mapped to messages, and 1000 and 1005 share one message; any
                    // other code leaves warnResult empty, so the toast shows blank text.
                    int result = (Integer) msg.obj;
                    String warnResult = "";
                    switch (result) {
                        case 1000:
                        case 1005:
                            warnResult = "请将银行卡置于此区域\r\n尝试对齐边缘";
                            break;
                        case 1002:
                            warnResult = "距离稍远，请尝试靠近";
                            break;
                        case 1001:
                            warnResult = "距离稍近，请尝试远点";
                            break;
                        case 1004:
                            warnResult = "图像倾斜，请保持水平拍摄";
                            break;
                        case 1006:
                            warnResult = "请将银行卡正面至于此区域";
                            break;
                        case 1007:
                            warnResult = "请将银行卡反面至于此区域";
                        default:
                            break;
                    }
                    Toast.makeText(getBaseContext(), warnResult, Toast.LENGTH_LONG).show();
                    break;
                case 207: // 扫描线位置
                    // The recognizer reports the scan line's position, which the overlay redraws.
                    int linePoint = (Integer) msg.obj;
                    finderView.setLineRect(linePoint);
                    break;
                case 206:
                    // The first pass focuses once, re-posts 206 after 500 ms and sets off the 2 s
                    // refocus chain. Every later pass asks the camera manager to focus and deliver
                    // a preview frame.
                    if (autoFoucs) {
                        cameraManager.autoFoucs();
                        autoFoucs = false;
                        this.sendEmptyMessageDelayed(206, 500);
                        // 启动1.5秒后开启自动对焦
                        this.sendEmptyMessageDelayed(202, 1500);
                    } else {
                        cameraManager.autoFocusAndPreviewCallback();
                    }
                    break;
                case 205:
                    Toast.makeText(getBaseContext(), "引擎初始化失败！", Toast.LENGTH_LONG).show();
                    break;
                case 204:
                    Toast.makeText(getBaseContext(), "授权失败！", Toast.LENGTH_LONG).show();
                    break;
                case 203:
                    Toast.makeText(getBaseContext(), "引擎过期，请尽快更新！", Toast.LENGTH_LONG).show();
                    break;
                // Keeps refocusing every 2 s until the activity ends; onDestroy removes
                // 202.
                case 202: // 定时自动对焦
                    cameraManager.autoFoucs();
                    this.sendEmptyMessageDelayed(202, 2000);
                    break;
                default:
                    // Any code that isn't listed restarts the preview and the loop, and shows the
                    // code in a toast.
                    cameraManager.initDisplay();
                    mHandler.sendEmptyMessageDelayed(206, 500);
                    Toast.makeText(getBaseContext(), "<>" + msg.what, 0).show();
                    break;
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The camera may have been closed by surfaceDestroyed, so it is reopened and the preview
        // is sized again before the surface is used.
        if (!cameraManager.cameraOpened()) {
            cameraManager.openCamera();
            setParameters();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing is attached while the holder has no surface.
        if (holder.getSurface() == null) {
            return;
        }
        surfaceHolder = holder;
        cameraManager.setPreviewDisplay(surfaceHolder);
        cameraManager.initDisplay();
        // Starts the focus/frame loop 500 ms after the preview is attached, which lets the preview
        // begin first.
        mHandler.sendEmptyMessageDelayed(206, 500);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface goes away; surfaceCreated opens it again if
        // the surface returns.
        cameraManager.closeCamera();
        surfaceHolder = null;
    }

    private void finishAll() {
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }

        // ocrManager exists only after the first frame arrived, so both resources are checked for
        // null before they are released.
        if (ocrManager != null) {
            ocrManager.closeEngine();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the repeating messages before the release keeps queued 200, 206 or 202 messages
        // from calling into a closed camera or engine.
        this.mHandler.removeMessages(200);
        this.mHandler.removeMessages(206);
        this.mHandler.removeMessages(202);
        finishAll();
    }

}
