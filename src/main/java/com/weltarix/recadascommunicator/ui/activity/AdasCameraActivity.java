/*
 * Android screen for calibrating a camera device over RecadasCommunicator. It asks for the current
 * parameters and shows them in text fields. The user changes them with step buttons, and each
 * change is sent back as a set-parameter command. In live mode a single-thread scheduler asks for
 * a frame every 100 ms, and each received frame is stretched onto the SurfaceView with optional
 * guide lines drawn over it. The parser callback, the buttons and the drawing code share the
 * position fields and the picture size. The polling task and the capture callback share the
 * outstanding-request counter.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.AdasData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.ui.weight.FPTextWatcher;
import com.weltarix.recadascommunicator.utils.JKConvert;

import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The three line positions are in source-picture pixels, so they are scaled to the surface only
 * when drawn. The five camera and car values live only as text in their fields and are parsed back
 * with JKConvert.ToInt whenever they are needed.
 */
public class AdasCameraActivity extends RxBaseActivity {

    private final static String TAG = "AdasCameraActivity";

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.btnLandUp)
    Button btnLandUp;
    @BindView(R.id.btnLandDown)
    Button btnLandDown;
    @BindView(R.id.btnCoverUp)
    Button btnCoverUp;
    @BindView(R.id.btnCoverDown)
    Button btnCoverDown;
    @BindView(R.id.btnCenterLeft)
    Button btnCenterLeft;
    @BindView(R.id.btnCenterRight)
    Button btnCenterRight;
    @BindView(R.id.surfaceView)
    SurfaceView surface;
    @BindView(R.id.rlBack)
    RelativeLayout rlBack;
    @BindView(R.id.ivLive)
    ImageView ivLive;
    @BindView(R.id.etLandLine)
    TextView etLandLine;
    @BindView(R.id.etCoverLine)
    TextView etCoverLine;
    @BindView(R.id.etCenterLine)
    TextView etCenterLine;
    @BindView(R.id.etCameraHeight)
    TextView etCameraHeight;
    @BindView(R.id.btnCameraHeightUp)
    Button btnCameraHeightUp;
    @BindView(R.id.btnCameraHeightDown)
    Button btnCameraHeightDown;
    @BindView(R.id.etCameraToCenter)
    TextView etCameraToCenter;
    @BindView(R.id.btnCameraCenterUp)
    Button btnCameraCenterUp;
    @BindView(R.id.btnCameraCenterDown)
    Button btnCameraCenterDown;
    @BindView(R.id.etCameraToWheel)
    TextView etCameraToWheel;
    @BindView(R.id.btnCameraToWheelUp)
    Button btnCameraToWheelUp;
    @BindView(R.id.btnCameraToWheelDown)
    Button btnCameraToWheelDown;
    @BindView(R.id.etCameraToHead)
    TextView etCameraToHead;
    @BindView(R.id.btnCameraToHeadUp)
    Button btnCameraToHeadUp;
    @BindView(R.id.btnCameraToHeadDown)
    Button btnCameraToHeadDown;
    @BindView(R.id.etCarWidth)
    TextView etCarWidth;
    @BindView(R.id.btnCarWidthDown)
    Button btnCarWidthDown;
    @BindView(R.id.btnCarWidthUp)
    Button btnCarWidthUp;
    @BindView(R.id.rlContainer)
    RelativeLayout rlContainer;
    @BindView(R.id.cbLandLine)
    CheckBox cbLandLine;
    @BindView(R.id.cbCoverLine)
    CheckBox cbCoverLine;
    @BindView(R.id.cbCenterLine)
    CheckBox cbCenterLine;

    /**
     * Only builds an explicit intent for this screen; the caller still has to start it.
     */
    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, AdasCameraActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_adas_camera;
    }

    @Override
    public void initToolBar() {
        mToolbar.setTitle("");
        tvTitle.setText(R.string.adas_camera_title);
        setSupportActionBar(mToolbar);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The order of these calls matters. initTextView creates the three line watchers and
        // queues the parameter request, whose reply later attaches those watchers in
        // setupTextView; initSurface takes the holder that onCaptureImage later draws into.
        initTextView();
        initButton();
        initSurface();
    }

    /**
     * Turns the raw bytes handed over by the communicator callback below into the typed callbacks
     * implemented in onCreate.
     */
    private RecadasCommandParser commandParser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One worker thread, so frame requests from getPictureTask never run at the same time as
        // each other.
        stpe = new ScheduledThreadPoolExecutor(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setRemoveOnCancelPolicy needs Lollipop or later; with it set, a cancelled polling
            // future leaves the work queue at once instead of staying until its next run time.
            stpe.setRemoveOnCancelPolicy(true);
        }
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onGetAdasParams(int returnCode, final AdasData data) {
                // Only a reply with return code 0 and a parsed body changes anything; any other
                // reply leaves the defaults in place.
                if (returnCode == 0 && data != null) {
                    // The positions are stored on the callback's own thread. Only the text updates
                    // are posted to the UI thread, because views may only be touched there.
                    landLinePosition = data.landLine;
                    centerLinePosition = data.centerLine;
                    coverLinePosition = data.coverLine;
                    etLandLine.post(new Runnable() {
                        @Override
                        public void run() {
                            etCameraHeight.setText(String.valueOf(data.cameraHeight));
                            etCameraToCenter.setText(String.valueOf(data.cameraToCenter));
                            etCameraToWheel.setText(String.valueOf(data.cameraToWheel));
                            etCameraToHead.setText(String.valueOf(data.cameraToBumper));
                            etCarWidth.setText(String.valueOf(data.carWidth));
                            // Runs after the five camera fields are filled, so it can show the new
                            // positions and attach the line watchers.
                            setupTextView();
                        }
                    });
                }
            }

            @Override
            public void onParseDataError(int errorCode) {
                // After a parse error no pending capture reply can be counted on, so the throttle
                // in getPictureTask starts again from zero.
                getPictureCount = 0;
            }


            @Override
            public void onCaptureImage(byte[] data, int returnCode) {
                // A null frame returns before the counter is decremented, so that request still
                // counts as outstanding until the one-second timeout in getPictureTask.
                if (data == null) {
                    Log.e(TAG, "收到图片:" + 0);
                    return;
                }
                Log.e(TAG, "收到图片:" + data.length);
                // Each received frame settles one outstanding request. The time stamp lets
                // getPictureTask see that frames are still arriving.
                getPictureCount--;
                lastPictureTime = System.currentTimeMillis();
                if (bitmap != null) {
                    // The bitmap held from the last frame is recycled before a new one is decoded
                    // into the same field.
                    bitmap.recycle();
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null || surface == null) {
                    return;
                }
                if (bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
                    return;
                }
                // The last decoded size becomes the upper bound for the down and right buttons.
                // For example, a 640x360 frame limits the land and cover lines to 0..360.
                if (pictureHeight != bitmap.getHeight()) {
                    pictureHeight = bitmap.getHeight();
                }
                if (pictureWidth != bitmap.getWidth()) {
                    pictureWidth = bitmap.getWidth();
                }
                // X and Y are scaled separately, so the frame fills the surface even when the
                // aspect ratio differs. For example, a 1920x1080 surface and a 1280x720 frame give
                // 1.5 for both, and a land line at 300 is drawn at y 450.
                float scaleWidth = (float) surface.getWidth() / bitmap.getWidth();
                float scaleHeight = (float) surface.getHeight() / bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postScale(scaleWidth, scaleHeight);
                try {
                    // The scaled copy already has the surface's size, so it is drawn at 0,0 with
                    // no further transform.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    Canvas canvas = holder.lockCanvas();
                    Paint p = new Paint();
                    canvas.drawBitmap(bitmap, 0, 0, p);//绘制图片
                    // Each overlay is drawn only while its checkbox is ticked. Horizontal lines
                    // take the Y scale and the center line takes the X scale.
                    if (cbLandLine.isChecked()) {
                        drawLandLine(canvas, scaleHeight);
                    }
                    if (cbCoverLine.isChecked()) {
                        drawCoverLine(canvas, scaleHeight);
                    }
                    if (cbCenterLine.isChecked()) {
                        drawCenterLine(canvas, scaleWidth);
                    }
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSetAdasParams(final int returnCode) {
                // The toast is posted through etLandLine, so nothing is posted when that view is
                // not bound.
                if (etLandLine == null) {
                    return;
                }
                etLandLine.post(new Runnable() {
                    @Override
                    public void run() {
                        // Return code 0 shows the success text; any other code shows the failure
                        // text.
                        Toast.makeText(getApplicationContext(), returnCode == 0 ? R.string.setting_success : R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Every byte block the communicator receives goes to this screen's parser, so the replies
        // to the commands sent here come back through the callbacks above.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] readData, int readDataLen) {
                commandParser.readAndParse(readData, 0, readDataLen);
            }
        });
    }

    private Bitmap bitmap;
    /**
     * These defaults hold until the first frame or parameter reply arrives. Field initializers run
     * in declaration order, so the positions start at 720*5/12 = 300, 720*2/3 = 480 and 1280/2 =
     * 640.
     */
    private int pictureWidth = 1280;
    private int pictureHeight = 720;
    private int landLinePosition = pictureHeight * 5 / 12;
    private int coverLinePosition = pictureHeight * 2 / 3;
    private int centerLinePosition = pictureWidth / 2;
    /**
     * Kept in fields so that setupTextView can remove the same watcher before adding it again,
     * leaving one watcher per field however many replies arrive.
     */
    private FPTextWatcher landLineTextWatcher;
    private FPTextWatcher coverLineTextWatcher;
    private FPTextWatcher centerLineTextWatcher;

    private void initTextView() {
        // Each watcher is built with 1000 and a listener. The listener sends the stored position
        // field, not the field's text, under the selector given as the first argument.
        landLineTextWatcher = new FPTextWatcher(1000, new FPTextWatcher.OnMessageListener() {
            @Override
            public void OnHandleMessage() {
                byte[] bytes = RecadasCommand.setAdasParamsCommand(0, landLinePosition);
                RecadasCommunicator.getInstance().sendCommand(bytes);
            }
        });
        coverLineTextWatcher = new FPTextWatcher(1000, new FPTextWatcher.OnMessageListener() {
            @Override
            public void OnHandleMessage() {
                byte[] bytes = RecadasCommand.setAdasParamsCommand(4, coverLinePosition);
                RecadasCommunicator.getInstance().sendCommand(bytes);
            }
        });
        centerLineTextWatcher = new FPTextWatcher(1000, new FPTextWatcher.OnMessageListener() {
            @Override
            public void OnHandleMessage() {
                byte[] bytes = RecadasCommand.setAdasParamsCommand(2, centerLinePosition);
                RecadasCommunicator.getInstance().sendCommand(bytes);
            }
        });
        // The request is posted to the UI thread's queue, so it is sent after initViews returns.
        // Its reply arrives in onGetAdasParams.
        etLandLine.post(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = RecadasCommand.getAdasParamsCommand();
                RecadasCommunicator.getInstance().sendCommand(bytes);
            }
        });
    }

    private void setupTextView() {
        // The text is set before the watchers are attached, so filling in the values from the
        // device does not trigger set commands that send them straight back.
        etLandLine.setText(String.valueOf(landLinePosition));
        etCoverLine.setText(String.valueOf(coverLinePosition));
        etCenterLine.setText(String.valueOf(centerLinePosition));
        etLandLine.removeTextChangedListener(landLineTextWatcher);
        etLandLine.addTextChangedListener(landLineTextWatcher);
        etCoverLine.removeTextChangedListener(coverLineTextWatcher);
        etCoverLine.addTextChangedListener(coverLineTextWatcher);
        etCenterLine.removeTextChangedListener(centerLineTextWatcher);
        etCenterLine.addTextChangedListener(centerLineTextWatcher);

        // These five watchers read the field's current text when they fire and send it under their
        // own selector.
        etCameraHeight.addTextChangedListener(new FPTextWatcher(1000, new FPTextWatcher.OnMessageListener() {
            @Override
            public void OnHandleMessage() {
                byte[] bytes = RecadasCommand.setAdasParamsCommand(8
                        , JKConvert.ToInt(etCameraHeight.getText().toString()));
                RecadasCommunicator.getInstance().sendCommand(bytes);
            }
        }));
        etCameraToCenter.addTextChangedListener(new FPTextWatcher(1000, new FPTextWatcher.OnMessageListener() {
            @Override
            public void OnHandleMessage() {
                byte[] bytes = RecadasCommand.setAdasParamsCommand(11
                        , JKConvert.ToInt(etCameraToCenter.getText().toString()));
                RecadasCommunicator.getInstance().sendCommand(bytes);
            }
        }));
        etCameraToWheel.addTextChangedListener(new FPTextWatcher(1000, new FPTextWatcher.OnMessageListener() {
            @Override
            public void OnHandleMessage() {
                byte[] bytes = RecadasCommand.setAdasParamsCommand(9
                        , JKConvert.ToInt(etCameraToWheel.getText().toString()));
                RecadasCommunicator.getInstance().sendCommand(bytes);
            }
        }));
        etCarWidth.addTextChangedListener(new FPTextWatcher(1000, new FPTextWatcher.OnMessageListener() {
            @Override
            public void OnHandleMessage() {
                byte[] bytes = RecadasCommand.setAdasParamsCommand(6
                        , JKConvert.ToInt(etCarWidth.getText().toString()));
                RecadasCommunicator.getInstance().sendCommand(bytes);
            }
        }));
        etCameraToHead.addTextChangedListener(new FPTextWatcher(1000, new FPTextWatcher.OnMessageListener() {
            @Override
            public void OnHandleMessage() {
                byte[] bytes = RecadasCommand.setAdasParamsCommand(10
                        , JKConvert.ToInt(etCameraToHead.getText().toString()));
                RecadasCommunicator.getInstance().sendCommand(bytes);
            }
        }));
    }

    private void initButton() {
        btnLandUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up moves the line toward the top of the picture, because Y grows downward; the
                // position stays at or above 0.
                if (landLinePosition > 0) {
                    landLinePosition--;
                    etLandLine.setText(String.valueOf(landLinePosition));
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the click listener above still runs.
        btnLandUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        btnLandDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound is inclusive of pictureHeight. With the default 720, the line can
                // reach 720.
                if (landLinePosition < pictureHeight) {
                    landLinePosition++;
                    etLandLine.setText(String.valueOf(landLinePosition));
                }
            }
        });
        btnCoverUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverLinePosition > 0) {
                    coverLinePosition--;
                    etCoverLine.setText(String.valueOf(coverLinePosition));
                }
            }
        });
        btnCoverDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverLinePosition < pictureHeight) {
                    coverLinePosition++;
                    etCoverLine.setText(String.valueOf(coverLinePosition));
                }
            }
        });
        btnCenterLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centerLinePosition > 0) {
                    centerLinePosition--;
                    etCenterLine.setText(String.valueOf(centerLinePosition));
                }
            }
        });
        btnCenterRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centerLinePosition < pictureWidth) {
                    centerLinePosition++;
                    etCenterLine.setText(String.valueOf(centerLinePosition));
                }
            }
        });
        btnCameraHeightUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cameraHeight = JKConvert.ToInt(etCameraHeight.getText().toString());
                // Each button steps by one and changes only the text; the field's watcher sends
                // the new value. For example, from 250 the up button does nothing and the down
                // button gives 249, down to a floor of 80.
                if (cameraHeight < 250) {
                    etCameraHeight.setText(String.valueOf(cameraHeight + 1));
                }
            }
        });
        btnCameraHeightDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cameraHeight = JKConvert.ToInt(etCameraHeight.getText().toString());
                if (cameraHeight > 80) {
                    etCameraHeight.setText(String.valueOf(cameraHeight - 1));
                }
            }
        });
        btnCameraCenterUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cameraToCenter = JKConvert.ToInt(etCameraToCenter.getText().toString());
                // This is the only range that goes below zero: the offset is kept between -20 and
                // 20.
                if (cameraToCenter < 20) {
                    etCameraToCenter.setText(String.valueOf(cameraToCenter + 1));
                }
            }
        });
        btnCameraCenterDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cameraToCenter = JKConvert.ToInt(etCameraToCenter.getText().toString());
                if (cameraToCenter > -20) {
                    etCameraToCenter.setText(String.valueOf(cameraToCenter - 1));
                }
            }
        });
        btnCameraToWheelUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cameraToWheel = JKConvert.ToInt(etCameraToWheel.getText().toString());
                // The camera-to-wheel distance is kept between 10 and 200.
                if (cameraToWheel < 200) {
                    etCameraToWheel.setText(String.valueOf(cameraToWheel + 1));
                }
            }
        });
        btnCameraToWheelDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cameraToWheel = JKConvert.ToInt(etCameraToWheel.getText().toString());
                if (cameraToWheel > 10) {
                    etCameraToWheel.setText(String.valueOf(cameraToWheel - 1));
                }
            }
        });
        btnCarWidthUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int carWidth = JKConvert.ToInt(etCarWidth.getText().toString());
                // The car width is kept between 100 and 300.
                if (carWidth < 300) {
                    etCarWidth.setText(String.valueOf(carWidth + 1));
                }
            }
        });
        btnCarWidthDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int carWidth = JKConvert.ToInt(etCarWidth.getText().toString());
                if (carWidth > 100) {
                    etCarWidth.setText(String.valueOf(carWidth - 1));
                }
            }
        });
        btnCameraToHeadUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cameraToHead = JKConvert.ToInt(etCameraToHead.getText().toString());
                // The camera-to-head distance is kept between 10 and 250.
                if (cameraToHead < 250) {
                    etCameraToHead.setText(String.valueOf(cameraToHead + 1));
                }
            }
        });
        btnCameraToHeadDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cameraToHead = JKConvert.ToInt(etCameraToHead.getText().toString());
                if (cameraToHead > 10) {
                    etCameraToHead.setText(String.valueOf(cameraToHead - 1));
                }
            }
        });
    }

    /**
     * tLiveState is only ever LIVE_STATE or STOP_STATE, and it starts stopped.
     */
    private final int LIVE_STATE = 0;
    private final int STOP_STATE = 1;
    private int tLiveState = STOP_STATE;

    private SurfaceHolder holder;

    private void initSurface() {
        ivLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle clears the outstanding count, so polling starts without throttling
                // and a restart is not blocked by requests that were never answered.
                getPictureCount = 0;
                if (tLiveState == STOP_STATE) {
                    // Starting schedules getPictureTask on stpe, first after interval ms and then
                    // every interval ms (100 by default), keeping the future so that stop can
                    // cancel it.
                    tLiveState = LIVE_STATE;
                    changeButtionState(tLiveState);
                    //循环获取相框
                    getPictureSf = stpe.scheduleAtFixedRate(getPictureTask, interval, interval, TimeUnit.MILLISECONDS);
                } else {
                    tLiveState = STOP_STATE;
                    changeButtionState(tLiveState);
                    // Stopping removes the future from the executor's queue and cancels it,
                    // interrupting a run in progress.
                    stpe.remove((RunnableScheduledFuture<?>) getPictureSf);
                    getPictureSf.cancel(true);
                }
            }
        });
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the container shows or hides the live button, so the control can be
                // brought back while it is hidden in live mode.
                ivLive.setVisibility(ivLive.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        // The holder is kept for onCaptureImage and clearSurface. setFixedSize takes the surface's
        // size as it is at this point.
        holder = surface.getHolder();
        holder.setFixedSize(surface.getWidth(), surface.getHeight());
        clearSurface();
    }

    private void changeButtionState(int tLiveState) {
        // The button is visible only while stopped, and selected only while live.
        if (tLiveState == STOP_STATE) {
            ivLive.setVisibility(View.VISIBLE);
        } else {
            ivLive.setVisibility(View.GONE);
        }
        ivLive.setSelected(tLiveState != STOP_STATE);
    }

    private void clearSurface() {
        // lockCanvas can return null when the surface is not ready; in that case nothing is drawn.
        if (holder != null) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                // CLEAR mode with transparent erases every pixel instead of blending over them.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 绘制车道线
     *
     * @param canvas canvas
     * @param scale  y
     */
    private void drawLandLine(Canvas canvas, float scale) {
        // The solid lines at 1/2 and 1/3 of the surface height are fixed references and do not
        // move with landLinePosition.
        Paint p = new Paint();
        p.setColor(Color.RED);// 设置红色
        p.setStyle(Style.STROKE);//设置空心
        p.setStrokeWidth(5);//设置画笔宽度
        canvas.drawLine(0, surface.getHeight() / 2, surface.getWidth(), surface.getHeight() / 2, p);
        canvas.drawLine(0, surface.getHeight() / 3, surface.getWidth(), surface.getHeight() / 3, p);
        // The position is converted from picture pixels to surface pixels. For example, 300 with
        // scale 1.5 gives y 450.
        float curY = landLinePosition * scale;
        // 20 px drawn, then 20 px skipped, starting 10 px into the pattern. All three overlays use
        // the same dash.
        PathEffect effects = new DashPathEffect(new float[]{20, 20}, 10);
        Paint paint = new Paint();
        paint.reset();
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setPathEffect(effects);
        Path path = new Path();
        path.moveTo(0, curY);
        path.lineTo(surface.getWidth(), curY);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制封闭线
     *
     * @param canvas canvas
     * @param scale  y
     */
    private void drawCoverLine(Canvas canvas, float scale) {
        // Only a dashed line is drawn here, 8 px wide and blue, so it stands out from the 5 px red
        // land lines.
        float curY = coverLinePosition * scale;
        PathEffect effects = new DashPathEffect(new float[]{20, 20}, 10);
        Paint paint = new Paint();
        paint.reset();
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setPathEffect(effects);
        Path path = new Path();
        path.moveTo(0, curY);
        path.lineTo(surface.getWidth(), curY);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制中心线
     *
     * @param canvas canvas
     * @param scale  x
     */
    private void drawCenterLine(Canvas canvas, float scale) {
        Paint p = new Paint();
        p.setColor(Color.YELLOW);// 设置黄色
        p.setStyle(Style.STROKE);//设置空心
        p.setStrokeWidth(5);//设置画笔宽度
        // The solid yellow line marks the surface's middle, and the dashed one marks the stored
        // center position. For example, 640 with X scale 1.5 gives x 960, which on a 1920 wide
        // surface lies on the solid line.
        canvas.drawLine(surface.getWidth() / 2, 0, surface.getWidth() / 2, surface.getHeight(), p);
        float curX = centerLinePosition * scale;
        PathEffect effects = new DashPathEffect(new float[]{20, 20}, 10);
        Paint paint = new Paint();
        paint.reset();
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.YELLOW);
        paint.setAntiAlias(true);
        paint.setPathEffect(effects);
        Path path = new Path();
        path.moveTo(curX, 0);
        path.lineTo(curX, surface.getHeight());
        canvas.drawPath(path, paint);
    }

    /**
     * Created in onCreate and shut down in onDestroy.
     */
    private ScheduledThreadPoolExecutor stpe = null;
    /**
     * Non-null only once live mode has been started; the stop branch and onDestroy use it to
     * cancel the polling.
     */
    private ScheduledFuture getPictureSf = null;
    private int interval = 100;
    private final int minInterval = 100;
    /**
     * Written by the polling thread and by the parser callback: incremented per request sent,
     * decremented per frame received, reset on parse errors and on each live toggle.
     */
    private int getPictureCount = 0;
    private long lastPictureTime = 0;
    Runnable getPictureTask = new Runnable() {
        @Override
        public void run() {
            // With more than one request unanswered, new requests wait. Once no frame has arrived
            // for over a second, one request is written off and another is sent. For example, a
            // count of 2 with the last frame 1500 ms ago drops to 1 and goes back to 2 after the
            // send.
            if (getPictureCount > 1) {
                if (System.currentTimeMillis() - lastPictureTime > 1000) {
                    lastPictureTime = System.currentTimeMillis();
                    getPictureCount--;
                } else {
                    return;
                }
            }

            // The reply comes back as onCaptureImage through the parser.
            byte[] command = RecadasCommand.getCaptureCommand(1);
            RecadasCommunicator.getInstance().sendCommand(command);
            getPictureCount++;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the polling only if it was started and is still active.
        if (getPictureSf != null && !getPictureSf.isCancelled()) {
            stpe.remove(getPictureTask);
            getPictureSf.cancel(true);
        }
        // shutdown refuses new tasks but does not interrupt one that is already running.
        stpe.shutdown();
    }
}
