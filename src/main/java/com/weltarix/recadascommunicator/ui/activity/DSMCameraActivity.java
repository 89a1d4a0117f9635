/*
 * Shows live images from a connected device on a SurfaceView by polling it with capture commands.
 * Tapping ivLive starts a one-thread scheduled executor that runs getPictureTask every interval
 * milliseconds, and getPictureTask sends a capture command and counts it in getPictureCount.
 * Device replies pass through the communicator callback into RecadasCommandParser, whose
 * onCaptureImage decodes each image, scales it to the surface and draws it, decrementing that
 * count. btnSubmit sends a face-position check whose result is shown as a toast. onDestroy cancels
 * the polling and shuts the executor down.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.utils.ToastUtils;

import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DSMCameraActivity extends RxBaseActivity{

    private static final String TAG = "DSMCameraActivity";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_live)
    ImageView ivLive;
    @BindView(R.id.rl_container)
    RelativeLayout rlContainer;
    @BindView(R.id.surface)
    SurfaceView surface;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    /**
     * The two values tLiveState takes; starting in STOP_STATE makes the first tap on ivLive start
     * polling.
     */
    private final int LIVE_STATE = 0;
    private final int STOP_STATE = 1;

    private int tLiveState = STOP_STATE;

    private SurfaceHolder holder;

    /**
     * Only builds the Intent; the caller has to start it.
     */
    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, DSMCameraActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dsm_camera;
    }

    @Override
    public void initToolBar() {
        // Empties the toolbar's own title so the text set in tvTitle is the only title shown.
        this.mToolbar.setTitle("");
        this.tvTitle.setText(R.string.dsm_camera_title);
        setSupportActionBar(mToolbar);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        this.rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] command = RecadasCommand.checkFacePositionCommand();
                RecadasCommunicator.getInstance().sendCommand(command);
            }
        });

        this.ivLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the unanswered-request count on every toggle, so a restart is not
                // throttled by requests left over from the previous run.
                getPictureCount = 0;
                if (tLiveState == STOP_STATE) {
                    tLiveState = LIVE_STATE;
                    changeButtionState(tLiveState);
                    // The first request goes out after one interval (100 ms) and then every
                    // interval ms on the executor's single thread.
                    getPictureSf = stpe.scheduleAtFixedRate(
                            getPictureTask,
                            interval,
                            interval,
                            TimeUnit.MILLISECONDS );
                } else {
                    tLiveState = STOP_STATE;
                    changeButtionState(tLiveState);
                    // The cast works because futures from ScheduledThreadPoolExecutor are also
                    // Runnables; remove drops the task from the queue and cancel(true) interrupts
                    // a run in progress.
                    stpe.remove((RunnableScheduledFuture<?>) getPictureSf);
                    getPictureSf.cancel(true);
                }
            }
        });

        this.rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview area toggles the live button between shown and hidden.
                ivLive.setVisibility(ivLive.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        holder = surface.getHolder();
        holder.setFixedSize(surface.getWidth(), surface.getHeight());

        // Blanks the surface; clearSurface skips drawing when no canvas can be locked.
        clearSurface();
    }

    ScheduledThreadPoolExecutor stpe = null;
    ScheduledFuture getPictureSf = null;
    /**
     * ivLive is visible only while stopped, and its selected flag is true only while live.
     */
    private void changeButtionState(int state) {
        if (state == STOP_STATE) {
            this.ivLive.setVisibility(View.VISIBLE);
        } else {
            this.ivLive.setVisibility(View.GONE);
        }

        this.ivLive.setSelected(state != STOP_STATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One worker thread, so runs of getPictureTask never overlap.
        stpe = new ScheduledThreadPoolExecutor(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setRemoveOnCancelPolicy exists only from API 21; with it, cancelled tasks leave the
            // queue immediately.
            stpe.setRemoveOnCancelPolicy(true);
        }
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onCheckFacePosition(final int returnCode) {
                // ivLive is null once the bindings are cleared, so a late reply is dropped.
                if (ivLive == null) return;
                // Posting through the view runs the toast on the UI thread.
                ivLive.post(new Runnable() {
                    @Override
                    public void run() {
                        // Return code 0 shows success; any other value shows failure.
                        ToastUtils.showSuccessToast(getApplicationContext(), returnCode == 0);
                    }
                });
            }

            @Override
            public void onParseDataError(int errorCode) {
                // A parse error zeroes the count so requests whose replies were lost do not
                // throttle polling.
                getPictureCount = 0;
            }

            @Override
            public void onCaptureImage(byte[] imageData, int returnCode) {
                if (imageData == null) {
                    Log.e(TAG, "收到图片:0");
                    return;
                }
                Log.e(TAG, "收到图片:" + imageData.length);
                // One outstanding request is now answered.
                getPictureCount--;
                lastPictureTime = System.currentTimeMillis();
                // Frees the previous frame's pixels before the field is replaced.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bitmap != null) {
                    if (surface == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) return;
                    // Example: a 1080x720 surface and a 640x480 image give xScale 1.6875 and
                    // yScale 1.5, so the image is stretched to fill the surface without keeping
                    // its aspect ratio.
                    float xScale = (float)surface.getWidth() / bitmap.getWidth();
                    float yScale = (float)surface.getHeight() / bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.postScale(xScale, yScale);
                    try {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // The scaled bitmap is drawn at the surface origin and posted in one
                        // lock/unlock pair.
                        Canvas canvas = holder.lockCanvas();
                        Paint p = new Paint();
                        canvas.drawBitmap(bitmap, 0, 0, p);
                        holder.unlockCanvasAndPost(canvas);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        });
        // Raw bytes from the device go to the parser, which calls the callbacks above.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] data, int size) {
                commandParser.readAndParse(data, 0, size);
            }
        });
    }

    private RecadasCommandParser commandParser;


    /**
     * Erases the surface to transparent; lockCanvas returns null while the surface is not ready,
     * and then nothing is drawn.
     */
    private void clearSurface() {
        if (holder != null) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private Bitmap bitmap;

    /**
     * Polling period in milliseconds, used as both the initial delay and the rate.
     */
    private int interval = 100;
    private final int minInterval = 100;

    /**
     * Requests sent without an image reply yet, and the time the throttle last fired or the last
     * image arrived.
     */
    private int getPictureCount = 0;
    private long lastPictureTime = 0;
    // Requests a frame; with unanswered requests pending, sends at most one per second
    Runnable getPictureTask = new Runnable() {
        @Override
        public void run() {
            // Example: with a count of 2 and the last image 600 ms ago the run returns; after more
            // than 1000 ms one request is written off and a new one sent, leaving the count at 2.
            if (getPictureCount > 1) {
                if (System.currentTimeMillis() - lastPictureTime <= 1000) return;
                lastPictureTime = System.currentTimeMillis();
                getPictureCount--;
            }
            byte[] command = RecadasCommand.getCaptureCommand(0);
            RecadasCommunicator.getInstance().sendCommand(command);
            getPictureCount ++;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels polling if it is still running, then shuts down the executor so its thread ends.
        if (getPictureSf != null && !getPictureSf.isCancelled()) {
            stpe.remove(getPictureTask);
            getPictureSf.cancel(true);
        }
        stpe.shutdown();
    }
}
