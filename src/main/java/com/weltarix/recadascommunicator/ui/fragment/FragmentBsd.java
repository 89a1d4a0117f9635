/*
 * A fragment that polls a device for camera frames on a timer and draws each returned image onto a
 * SurfaceView, while also showing the device's speed parameter and whether its camera is
 * connected. Raw bytes from the communicator reach commCallback, which feeds RecadasCommandParser;
 * the parser's callback then handles images, parameter replies and heartbeats. The timer thread
 * and the parser callback share getPictureCount and lastPictureTime to limit how many capture
 * requests are outstanding. onCreate must run before initViews, because the live button's handler
 * uses stpe. The callback is registered with the communicator each time the fragment is shown
 * again.
 */
package com.weltarix.recadascommunicator.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.DSMParamData;
import com.weltarix.recadascommunicator.bean.HeartBeatData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.manager.RecadasState;
import com.weltarix.recadascommunicator.ui.base.RxBaseFragment;

import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * 获取图像使用了定时器发送命令的方式
 * */
public class FragmentBsd extends RxBaseFragment {

    private static final String TAG = "FragmentDSM";

    @BindView(R.id.ivLive)
    ImageView ivLive;

    @BindView(R.id.rlContainer)
    RelativeLayout rlContainer;

    @BindView(R.id.surface)
    SurfaceView surface;

    @BindView(R.id.vShadow)
    View vShadow;

    @BindView(R.id.tvSpeed)
    TextView tvSpeed;

    /**
     * Set as the communicator's receiver only in onHiddenChanged when the fragment becomes
     * visible.
     */
    private CommEngine.CommCallback commCallback;//给commservice的接口，接收传输层数据
    private RecadasCommandParser recadasCommandParser;//命令解析器

    /**
     * True while the timer is sending capture commands; toggled by ivLive and forced false when
     * the fragment is hidden.
     */
    private boolean startCapture = false;
    private SurfaceHolder holder;

    private RecadasState state;

    private ScheduledThreadPoolExecutor stpe = null;
    /**
     * Handle of the repeating capture task; null until the first start, and replaced on each
     * start.
     */
    private ScheduledFuture<?> getPictureSf = null;
    /**
     * Number of capture requests sent but not yet answered: incremented per send, decremented per
     * received image, and reset to 0 on start, parse error or hide.
     */
    private int getPictureCount = 0;
    /**
     * Time of the last received image, also moved forward when the timer gives up waiting for an
     * answer.
     */
    private long lastPictureTime = 0;
    /**
     * The frame currently drawn; the previous one is recycled before each new decode.
     */
    private Bitmap bitmap;
    private boolean frameWithPersonRect;

    public static FragmentBsd newInstance() {
        FragmentBsd fragment = new FragmentBsd();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bsd;
    }

    @Override
    public void initViews() {
        holder = surface.getHolder();
        // Fixes the surface buffer to the view's current measured size.
        holder.setFixedSize(surface.getWidth(), surface.getHeight());
        clearSurface();

        ivLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting or stopping discards any count of unanswered requests left from the
                // previous run.
                getPictureCount = 0;
                startCapture = !startCapture;
                changeLiveButtonState();

                if (startCapture) {
                    //每100毫秒执行一次
                    getPictureSf = stpe.scheduleAtFixedRate(getPictureTask, 100, 100, TimeUnit.MILLISECONDS);
                } else {
                    // The stop branch relies on an earlier start having set getPictureSf; removing
                    // it from the queue keeps the executor from holding the cancelled task.
                    stpe.remove((RunnableScheduledFuture) getPictureSf);
                    getPictureSf.cancel(true);
                }
            }
        });// start capture

        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image area shows or hides the live button, which
                // changeLiveButtonState hides while capturing.
                ivLive.setVisibility(ivLive.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });// ivLive visibility

        // Requests the device parameters once at startup; the reply arrives in onGetParam.
        byte[] commandData = RecadasCommand.getParamCommand();
        RecadasCommunicator.getInstance().sendCommand(commandData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two threads run the repeating capture task; the executor lives until onDestroy.
        stpe = new ScheduledThreadPoolExecutor(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Lets cancelled tasks leave the queue at once; on older platforms the explicit remove
            // calls do this.
            stpe.setRemoveOnCancelPolicy(true);
        }
        state = RecadasState.getInstance();
        commCallback = new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] data, int length) {
                // Every received chunk is parsed from offset 0 up to length; the parser then calls
                // back into the methods below.
                recadasCommandParser.readAndParse(data, 0, length);
            }
        };// 接收commservice数据

        recadasCommandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            long lastTime = 0;
            @Override
            public void onCaptureImage(final byte[] image, final int errorCode) {
                // A reply with no image is ignored and does not lower getPictureCount.
                if (image == null) {
                    return;
                }

                lastPictureTime = System.currentTimeMillis();
                getPictureCount--;

                if(bitmap != null) bitmap.recycle();//适时释放bitmap
                bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                // Frames that fail to decode or have a zero dimension are dropped without drawing.
                if (bitmap != null && surface != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0 ) {//显示图像

                    // Each axis is scaled separately to fill the surface, so aspect ratio is not
                    // kept; for example a 640x360 frame on a 1280x720 surface gets 2.0 on both
                    // axes, but a 640x480 frame gets 2.0 and 1.5.
                    float scaleWidth = ((float) surface.getWidth()) / bitmap.getWidth();
                    float scaleHeight = ((float) surface.getHeight()) / bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.postScale(scaleWidth, scaleHeight);
                    try {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        Canvas canvas = holder.lockCanvas();
                        Paint paint = new Paint();
                        // While the fragment is hidden, frames still arriving are not drawn and
                        // the surface is cleared instead.
                        if(getHidden()){//切换fragment是clean surface
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        }else {
                            canvas.drawBitmap(bitmap, 0, 0, paint);
                        }
                        holder.unlockCanvasAndPost(canvas);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }//获取图像

            @Override
            public void onParseDataError(final int errorCode) {
                // A parse error is taken to mean no replies are pending, so the throttle starts
                // fresh.
                getPictureCount = 0;
            }

            @Override
            public void onSetParameter(final int result) {
                // Posted to ivLive so the toast and follow-up run on the UI thread; result 0 means
                // success.
                ivLive.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), result == 0 ? R.string.setting_success : R.string.setting_failed, Toast.LENGTH_LONG).show();
                        byte[] commandData = RecadasCommand.getParamCommand();
                        // Asks for the parameters again so the speed display reflects the new
                        // setting.
                        RecadasCommunicator.getInstance().sendCommand(commandData);
                    }
                });
            }

            @Override
            public void onGetParam(final int result, final DSMParamData data) {
                if (result == 0) {
                    ivLive.post(new Runnable() {
                        @Override
                        public void run() {
                            // Negative values are left out, keeping the last stored speed and work
                            // mode.
                            if (data.speed >= 0) {
                                state.setSpeed(data.speed);
                                tvSpeed.setText(String.format(getString(R.string.speed_unit), data.speed));
                            }

                            if (data.workMode >= 0) {
                                state.setWorkType(data.workMode);
                            }
                            frameWithPersonRect = data.frameWithPersonRect;
                        }
                    });
                }
            }

            @Override
            public void onHeartBeatState(int errorCode, HeartBeatData data) {
                if (errorCode == 0) {
                    // Stores the heartbeat before the UI update so other readers of RecadasState
                    // see it.
                    state.setmHeartBeatData(data);
                    vShadow.post(new Runnable() {
                        @Override
                        public void run() {
                            // bsdCamera equal to 1 hides the shadow; any other value shows a
                            // disconnect toast and covers the view with the shadow.
                            if(data.bsdCamera == 1){
                                vShadow.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getContext(), R.string.camera_disconnect, Toast.LENGTH_LONG).show();
                                vShadow.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the capture task before shutting down the executor so no further repeats are
        // scheduled.
        if(getPictureSf != null && !getPictureSf.isCancelled()){
            stpe.remove((RunnableScheduledFuture) getPictureSf);
            getPictureSf.cancel(true);
        }
        if(stpe != null) stpe.shutdown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Returns early when the views are not bound yet.
        if(ivLive == null) return;
        if (hidden){
            // Hiding stops capture and resets the button so the next show starts idle.
            startCapture = false;
            changeLiveButtonState();
            getPictureCount = 0;
            if(getPictureSf != null && !getPictureSf.isCancelled()){
                stpe.remove((RunnableScheduledFuture) getPictureSf);
                getPictureSf.cancel(true);
            }

        }else {
            Log.e(TAG, "FragmentDSM获取callback");
            clearSurface();
            // The communicator keeps a single callback, so the fragment claims it again each time
            // it is shown.
            RecadasCommunicator.getInstance().setCommCallback(commCallback);
            byte[] commandData = RecadasCommand.getParamCommand();
            RecadasCommunicator.getInstance().sendCommand(commandData);
            // Shows the speed cached in RecadasState until a fresh parameter reply arrives.
            tvSpeed.setText(String.format(getString(R.string.speed_unit), state.getSpeed()));
        }
    }

    /**
     * The live button is visible and unselected when idle, and hidden and selected while
     * capturing.
     */
    private void changeLiveButtonState() {
        if (!startCapture) {
            ivLive.setVisibility(View.VISIBLE);
            ivLive.setSelected(false);
        } else {
            ivLive.setVisibility(View.GONE);
            ivLive.setSelected(true);
        }
    }

    private void clearSurface() {
        // The shadow covers the surface until the delayed clear below has run.
        vShadow.setVisibility(View.VISIBLE);
        ivLive.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(holder != null ){
                    Canvas canvas = holder.lockCanvas();
                    // lockCanvas returns null when the surface is not ready, in which case only
                    // the shadow is removed.
                    if(canvas != null){
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                vShadow.setVisibility(View.GONE);
            }
        },500);

    }

    /**
     * Runs every 100 ms on an executor thread, sending one capture command per run unless the
     * throttle below skips it.
     */
    Runnable getPictureTask = new Runnable() {
        @Override
        public void run() {
            //有多于1个未返回的请求时，每秒最多再发送一次
            if (getPictureCount > 1) {
                // With two or more requests unanswered, one more is sent only after a second
                // without images; for example count 2 and last image 1200 ms ago lowers count to
                // 1, resets the time, sends, and the count returns to 2, while 800 ms ago skips
                // this tick.
                if(System.currentTimeMillis() - lastPictureTime > 1000) {
                    lastPictureTime = System.currentTimeMillis();
                    getPictureCount--;
                }else {
                    return;
                }
            }
            Log.e("TAG", "getCaptureCommand");
            // The argument 0x02 selects which capture the command asks for; the image comes back
            // through onCaptureImage.
            final byte[] commandDataBsd = RecadasCommand.getCaptureCommand(0x02);
            RecadasCommunicator.getInstance().sendCommand(commandDataBsd);
            getPictureCount++;
        }
    };
}
