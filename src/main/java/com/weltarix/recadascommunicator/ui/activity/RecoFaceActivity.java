/*
 * Drives a face-recognition device from one screen, offering a live preview, face registration and
 * face recognition, all through commands sent with RecadasCommunicator and replies decoded by a
 * RecadasCommandParser. onResume routes every received byte chunk into that parser, whose
 * callbacks (built in onCreate) update the status text, draw preview frames onto the SurfaceView,
 * and push reply states into the running RegistTask. The preview sends capture commands on a
 * single-thread scheduler, throttled by a count of unanswered requests that the capture callback
 * lowers again. Registration collects face images in a RegistDialog; RegistTask then walks a
 * per-file request, upload and register handshake, sleeping in short steps until a callback sets a
 * success or failure state or the step times out. onCreate has to run before the preview toggle is
 * used, because it creates the scheduler and the parser.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.getpicture.utils.JKFile;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.MessageEvent;
import com.weltarix.recadascommunicator.bean.PersonData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.ui.weight.RegistDialog;
import com.weltarix.recadascommunicator.utils.JKConvert;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 人脸识别
 */
public class RecoFaceActivity extends RxBaseActivity {

    private static final String TAG = "RecoFaceActivity";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rlBack)
    RelativeLayout rlBack;
    @BindView(R.id.btnCameraRegist)
    Button btnCameraRegist;
    @BindView(R.id.btnFileRegist)
    Button btnFileRegist;
    @BindView(R.id.btnFaceDB)
    Button btnFaceDB;
    @BindView(R.id.btnFaceReco)
    Button btnFaceReco;
    @BindView(R.id.tvState)
    TextView tvState;
    @BindView(R.id.surface)
    SurfaceView surface;
    @BindView(R.id.rlContainer)
    RelativeLayout rlContainer;
    @BindView(R.id.ivLive)
    ImageView ivLive;

    /**
     * Most recent registration run. The registration reply callbacks in onCreate write their
     * states and the person id into whichever task is stored here.
     */
    private RegistTask registTask;
    private RegistDialog registDialog;
    private RecadasCommandParser commandParser;
    private SurfaceHolder holder;
    private ScheduledThreadPoolExecutor stpe = null;
    /**
     * Handle of the scheduled preview polling, kept so the live toggle and onDestroy can cancel
     * it. It is null until polling is first started.
     */
    private ScheduledFuture getPictureSf = null;
    /**
     * Initial delay and period of the capture polling, in milliseconds.
     */
    private int interval = 100;
    private final int minInterval = 100;
    /**
     * Capture requests sent but not yet answered by a frame. getPictureTask adds one per send and
     * onCaptureImage removes one per frame; a live toggle or a parse error resets it to zero.
     */
    private int getPictureCount = 0;
    /**
     * Time of the last received frame or of the last forced resend, used by getPictureTask to
     * decide when an unanswered request is given up.
     */
    private long lastPictureTime = 0;
    private final int LIVE_STATE = 0;
    private final int STOP_STATE = 1;
    /**
     * Starts as STOP_STATE, so the first ivLive tap starts polling.
     */
    private int tLiveState = STOP_STATE;
    /**
     * Last decoded preview frame; it is recycled before the next frame is decoded.
     */
    private Bitmap bitmap;

    /**
     * Only message 1 is handled. It is the 1.5 s name-lookup timeout sent from onRecoFace, and
     * onGetPersonInfo removes it when the name arrives in time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tvState.setText(R.string.search_person_name_failed);
            }
        }
    };
    /**
     * Keeps at most two capture requests in flight. With a 100 ms period the count goes 0→1→2 over
     * the first two ticks. At 2, each tick returns without sending until a frame lowers the count
     * or more than 1000 ms have passed since lastPictureTime. In the second case one request is
     * written off (2→1) and a new one is sent, so the count is back at 2.
     */
    Runnable getPictureTask = new Runnable() {
        @Override
        public void run() {
            if (getPictureCount > 1) {
                if (System.currentTimeMillis() - lastPictureTime <= 1000) {
                    return;
                }
                lastPictureTime = System.currentTimeMillis();
                getPictureCount--;
            }
            byte[] captureCommand = RecadasCommand.getCaptureCommand(0);
            RecadasCommunicator.getInstance().sendCommand(captureCommand);
            getPictureCount++;
        }
    };

    /**
     * Builds the Intent a caller passes to startActivity; no extras are added.
     */
    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, RecoFaceActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reco_face;
    }

    @Override
    public void initToolBar() {
        mToolbar.setTitle("");
        tvTitle.setText(R.string.face_reco_title);
        setSupportActionBar(mToolbar);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnCameraRegist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showRegistDialog(getString(R.string.regist_from_camera), true);
            }
        });
        btnFileRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegistDialog(getString(R.string.regist_from_file), false);
            }
        });
        btnFaceReco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] recoCommand = RecadasCommand.getRecoCommand();
                RecadasCommunicator.getInstance().sendCommand(recoCommand);
            }
        });
        btnFaceDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running preview is stopped first, through the same toggle the user taps, so
                // capture polling does not go on while the face list screen is open.
                if (tLiveState == LIVE_STATE) {
                    ivLive.performClick();
                }
                startActivity(new Intent(RecoFaceActivity.this, FaceListActivity.class));
            }
        });

        ivLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting or stopping both begin with no outstanding requests, so a new run is
                // not throttled by replies that were lost.
                getPictureCount = 0;
                if (tLiveState == STOP_STATE) {
                    tLiveState = LIVE_STATE;
                    changeButtionState(tLiveState);
                    // The first capture is sent after 100 ms, then every 100 ms, on the
                    // scheduler's single worker thread.
                    getPictureSf = stpe.scheduleAtFixedRate(getPictureTask, interval, interval, TimeUnit.MILLISECONDS);
                } else {
                    tLiveState = STOP_STATE;
                    changeButtionState(tLiveState);
                    // The future is taken out of the scheduler queue and cancelled. cancel(true)
                    // also interrupts a capture send that is in progress.
                    stpe.remove((RunnableScheduledFuture) getPictureSf);
                    getPictureSf.cancel(true);
                }
            }
        });

        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview area shows or hides the live toggle button.
                ivLive.setVisibility(ivLive.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        holder = surface.getHolder();
        holder.setFixedSize(surface.getWidth(), surface.getHeight());
        clearSurface();
    }

    /**
     * STOP_STATE shows the toggle unselected. LIVE_STATE hides it and marks it selected, so it
     * reappears selected when the preview area is tapped.
     */
    private void changeButtionState(int state) {
        if (state == STOP_STATE) {
            ivLive.setVisibility(View.VISIBLE);
            ivLive.setSelected(false);
        } else {
            ivLive.setVisibility(View.GONE);
            ivLive.setSelected(true);
        }
    }

    /**
     * 将Surface清空
     */
    private void clearSurface() {
        if (holder != null) {
            // lockCanvas returns null while the surface is not yet available, and then nothing is
            // cleared.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 注册界面
     */
    private void showRegistDialog(String title, boolean showAddBtn) {
        // Only one registration dialog is shown at a time; a second tap while it is open does
        // nothing.
        if (registDialog != null && registDialog.isShowing()) {
            return;
        }
        registDialog = new RegistDialog(RecoFaceActivity.this, title, showAddBtn);
        // Only camera registration gets the add button. Each tap asks the device for a face image,
        // and the reply is stored by onGetFaceImage.
        if (showAddBtn) {
            registDialog.setAddListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecadasCommunicator.getInstance().sendCommand(RecadasCommand.getFaceImageCommand());
                }
            });
        }
        registDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registDialog.dismiss();
            }
        });
        registDialog.setRegistListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration needs at least one collected face and a non-empty name before any
                // command is sent.
                if (registDialog.getFacePathList().size() <= 0) {
                    Toast.makeText(RecoFaceActivity.this, R.string.please_add_person_face, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(registDialog.getPersonName())) {
                    Toast.makeText(RecoFaceActivity.this, R.string.please_add_person_name, Toast.LENGTH_LONG).show();
                    return;
                }
                registTask = new RegistTask();
                // The parameter order (name, then path list) must match the casts at the top of
                // doInBackground.
                registTask.execute(registDialog.getPersonName(), registDialog.getFacePathList());
            }
        });
        registDialog.setCanceledOnTouchOutside(false);

        registDialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A single worker thread, so capture sends never run concurrently.
        stpe = new ScheduledThreadPoolExecutor(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置取消后移除
            stpe.setRemoveOnCancelPolicy(true);
        }
        // Every device reply enters through these callbacks. UI changes are posted through
        // tvState, and registration replies only change registTask's state, which doInBackground
        // is polling.
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            // Counts recognition-progress replies; the number is appended to the status text.
            int count = 0;
            @Override
            public void onGetFaceImage(byte[] image, int returnCode) {
                if (returnCode == 0 && image != null && image.length > 0) {
                    // Face images that arrive while no registration dialog is showing are dropped.
                    if (registDialog == null || !registDialog.isShowing()) {
                        return;
                    }
                    // A random UUID file name keeps each captured face in its own cache file.
                    final String imgPath = JKFile.GetPublicCachePath(RecoFaceActivity.this) + "/JKCache/RecoFacActivity/cache/" + UUID.randomUUID().toString() + ".jpg";
                    JKFile.CreateDir(imgPath);
                    JKFile.WriteFile(imgPath, image);

                    // The path list is changed here, and the adapter refresh is posted so it
                    // happens on the UI thread.
                    registDialog.getFacePathList().add(imgPath);
                    tvState.post(new Runnable() {
                        @Override
                        public void run() {
                            registDialog.notifyDataSetChanged();
                        }
                    });

                } else {
                    tvState.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RecoFaceActivity.this, R.string.no_person_face, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onRegistInfo(int returnCode, byte[] registResult) {
                if (returnCode == 0) {
                    // The person id is kept so that later register-face commands can refer to it.
                    registTask.setPersonId(registResult);
                    registTask.setState(RegistState.REGIST_PERSON_ID_SUCCESS);
                } else {
                    registTask.setState(RegistState.REGIST_PERSON_ID_FAILED);
                    Log.e(TAG, "onRegistInfo failed:" + returnCode);
                }
            }

            @Override
            public void onRequestUpload(int returnCode) {
                if (returnCode == 0) {
                    registTask.setState(RegistState.REQUEST_UPLOAD_SUCCESS);
                } else {
                    registTask.setState(RegistState.REQUEST_UPLOAD_FAILED);
                    Log.e(TAG, "onRequestUpload failed:" + returnCode);
                }
            }

            @Override
            public void onUploadFace(int returnCode) {
                if (returnCode == 0) {
                    registTask.setState(RegistState.UPLOAD_FACE_SUCCESS);
                } else {
                    registTask.setState(RegistState.UPLOAD_FACE_FAILED);
                    Log.e(TAG, "onUploadFace failed:" + returnCode);
                }
            }

            @Override
            public void onRegistFace(int returnCode, int result) {
                if (returnCode == 0) {
                    Log.e(TAG, "onRegistFace state:" + result);
                    if (result == 1) {
                        registTask.setState(RegistState.REGIST_FACE_SUCCESS);
                    } else if (result == 2){
                        registTask.setState(RegistState.REGIST_FACE_FAILED);
                    }
                } else {
                    registTask.setState(RegistState.REGIST_FACE_FAILED);
                    Log.e(TAG, "onRegistFace failed:" + returnCode);
                }
            }

            @Override
            public void onRecoFace(int returnCode, int recoState, byte[] recoResult) {
                // Replies with a non-zero return code change nothing on screen.
                if (returnCode == 0 ) {
                    if (recoState == 1) {
                        tvState.post(new Runnable() {
                            @Override
                            public void run() {
                                tvState.setText(R.string.searching_person_name);
                            }
                        });
                        // Shows the failure text after 1500 ms unless onGetPersonInfo removes
                        // message 1 first. It is scheduled before the lookup is sent, so a fast
                        // reply can still cancel it.
                        mHandler.sendEmptyMessageDelayed(1, 1500);
                        // recoResult from the match is sent back unchanged to look up the person's
                        // name.
                        byte[] command = RecadasCommand.getPersonInfo(recoResult);
                        RecadasCommunicator.getInstance().sendCommand(command);
                    } else if (recoState == 2) {
                        tvState.post(new Runnable() {
                            @Override
                            public void run() {
                                tvState.setText(R.string.reco_time_out);
                            }
                        });
                    } else if (recoState == 3) {
                        tvState.post(new Runnable() {
                            @Override
                            public void run() {
                                tvState.setText(R.string.no_match_person);
                            }
                        });
                    } else if (recoState == 0) {
                        tvState.post(new Runnable() {
                            @Override
                            public void run() {
                                // The counter is incremented inside the posted runnable, so it
                                // rises once per progress reply that is displayed.
                                tvState.setText(getString(R.string.face_recognizing) + count++);
                            }
                        });
                    }
                }
            }

            @Override
            public void onGetPersonInfo(int returnCode, final PersonData personData) {
                // count is reset on every person-info reply, whatever its return code.
                count = 0;
                if (returnCode == 0 && personData != null) {
                    mHandler.removeMessages(1);
                    tvState.post(new Runnable() {
                        @Override
                        public void run() {
                            tvState.setText(getString(R.string.face_reco_success) + personData.personName);
                        }
                    });
                }
            }

            @Override
            public void onCaptureImage(byte[] image, int returnCode) {
                // A null image is only logged. The outstanding count is not lowered, so the
                // polling throttle's 1000 ms timeout covers it.
                if (image == null) {
                    Log.e(TAG, "收到图片:" + 0);
                    return;
                }
                Log.e(TAG, "收到图片:" + image.length);
                // Each received frame answers one outstanding request and restarts the 1000 ms
                // timeout in getPictureTask.
                getPictureCount--;
                lastPictureTime = System.currentTimeMillis();
                // The previous frame is released before it is replaced.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                if (bitmap != null && surface != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                    // Width and height are scaled separately. A 640×480 frame on a 1280×720
                    // surface gives zoomX 2.0 and zoomY 1.5, so the frame fills the surface
                    // without keeping its aspect ratio.
                    float zoomX = surface.getWidth() / (float) bitmap.getWidth();
                    float zoomY = surface.getHeight() / (float) bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.postScale(zoomX, zoomY);
                    try {
                        // The scaled copy replaces bitmap and is drawn at the origin. Any
                        // exception here, including one from a null canvas, is caught and printed,
                        // so the callback continues with the next frame.
                        bitmap = Bitmap.createBitmap(bitmap, 0 , 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        Canvas canvas = holder.lockCanvas();
                        Paint paint = new Paint();
                        canvas.drawBitmap(bitmap, 0, 0, paint);
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onParseDataError(int errorCode) {
                // On a parse error every outstanding request is written off, so polling resumes
                // sending on the next tick.
                getPictureCount = 0;
            }
        });
    }

    /**
     * REGIST_PERSON_ID is the waiting state of a running registration, and STATE_NOT_START means
     * none is running. Each later stage has a success and a failure value that ends the matching
     * wait in RegistTask.
     */
    enum RegistState {STATE_NOT_START, REGIST_PERSON_ID, REGIST_PERSON_ID_SUCCESS, REQUEST_UPLOAD_SUCCESS, UPLOAD_FACE_SUCCESS, REGIST_FACE_SUCCESS, REGIST_PERSON_ID_FAILED,
        REQUEST_UPLOAD_FAILED, UPLOAD_FACE_FAILED, REGIST_FACE_FAILED}

    /**
     * Runs the registration handshake off the UI thread. It sends each command, then polls
     * mRegistState, which the parser callbacks set, until that stage's success or failure appears,
     * the stage times out, or the task is cancelled.
     */
    private class RegistTask extends AsyncTask<Object, Object, Boolean> {

        /**
         * Written by both the background loop and the parser callbacks through setState.
         */
        private RegistState mRegistState = RegistState.STATE_NOT_START;
        private byte[] mPersonId;
        private ProgressDialog progressDialog;
        /**
         * Number of faces registered in this run, reported in the final toast.
         */
        private int countSuccess = 0;

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(RecoFaceActivity.this);
                // Dismissing the progress dialog cancels the task. The isCancelled check stops
                // onCancelled's own dismiss from cancelling a second time.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (!isCancelled()) {
                            cancel(true);
                        }
                    }
                });
            }
            progressDialog.setMessage(getString(R.string.registing));
            progressDialog.show();
            countSuccess = 0;
            // Set before the background work starts; this is also the state GetFaceImageTask
            // checks to see that a registration is running.
            mRegistState = RegistState.REGIST_PERSON_ID;
        }

        @Override
        protected Boolean doInBackground(Object... objs) {
            String personName = (String) objs[0];
            // The unchecked cast relies on showRegistDialog passing the dialog's ArrayList of
            // paths as the second parameter.
            ArrayList<String> facePathlist = (ArrayList<String>) objs[1];
            byte[] command = RecadasCommand.getRegistInfoCommand(personName);
            RecadasCommunicator.getInstance().sendCommand(command);
            // Each wait loop tests (state == success) == (state == failure). Both are false while
            // no reply has come, so the loop runs until one of them holds, the step limit passes,
            // or the task is cancelled. Here the limit is 50 × 20 ms, about 1 s.
            int count = 0;

            // 等待设备应答，超时后按当前状态继续
            while ((mRegistState == RegistState.REGIST_PERSON_ID_SUCCESS) == (mRegistState == RegistState.REGIST_PERSON_ID_FAILED)
                    && count < 50 && !isCancelled()) {
                count++;
                SystemClock.sleep(20);
            }
            if (isCancelled()) {
                return null;
            }
            // If the person-id reply times out, the state is still REGIST_PERSON_ID, so no file is
            // uploaded, countSuccess stays 0 and the failure toast is shown.
            if (mRegistState == RegistState.REGIST_PERSON_ID_SUCCESS) {
                for (int i = 0; i < facePathlist.size(); i++) {
                    String filePath = facePathlist.get(i);
                    File file = new File(filePath);
                    // Paths whose file no longer exists are skipped without any command.
                    if (file.exists()) {
                        final int index = i+1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setMessage(String.format(getString(R.string.registing_count), index));
                            }
                        });
                        // The upload request announces the file's size and the MD5 of its bytes
                        // before the data itself is sent.
                        command = RecadasCommand.getRequestUploadCommand(file.length(), JKConvert.GetMD5(JKFile.ReadBytes(filePath)));
                        // The previous file's last state is cleared first, so only this request's
                        // reply ends the wait below.
                        mRegistState = RegistState.REGIST_PERSON_ID_SUCCESS;
                        RecadasCommunicator.getInstance().sendCommand(command);
                        count = 0;
                        // Waits about 1 s (50 × 20 ms). On timeout or failure the file is skipped
                        // and the loop moves to the next one.
                        while ((mRegistState == RegistState.REQUEST_UPLOAD_SUCCESS) == (mRegistState == RegistState.REQUEST_UPLOAD_FAILED)
                                && count < 50 && !isCancelled()) {
                            count++;
                            SystemClock.sleep(20);
                        }
                        if (isCancelled()) {
                            return null;
                        }
                        if (mRegistState == RegistState.REQUEST_UPLOAD_SUCCESS) {
                            // The file is read again here; these bytes are what is uploaded.
                            byte[] fileBytes = JKFile.ReadBytes(filePath);
                            command = RecadasCommand.getUploadFaceCommand(file.length(), fileBytes);
                            RecadasCommunicator.getInstance().sendCommand(command);
                            count = 0;
                            // The data upload may take longer: up to 100 × 200 ms, about 20 s.
                            while ((mRegistState == RegistState.UPLOAD_FACE_SUCCESS) == (mRegistState == RegistState.UPLOAD_FACE_FAILED)
                                    && count < 100 && !isCancelled()) {
                                count++;
                                SystemClock.sleep(200);
                            }
                            if (isCancelled()) {
                                return null;
                            }
                            if (mRegistState == RegistState.UPLOAD_FACE_SUCCESS) {
                                // The face is bound to the person id received in the first stage.
                                command = RecadasCommand.getRegistFaceByUploadCommand(mPersonId);
                                RecadasCommunicator.getInstance().sendCommand(command);
                                count = 0;
                                // Waits up to 50 × 200 ms, about 10 s.
                                while ((mRegistState == RegistState.REGIST_FACE_SUCCESS) == (mRegistState == RegistState.REGIST_FACE_FAILED)
                                        && count < 50 && !isCancelled()) {
                                    count++;
                                    SystemClock.sleep(200);
                                }
                                if (isCancelled()) {
                                    return null;
                                }
                                if (mRegistState == RegistState.REGIST_FACE_SUCCESS) {
                                    // Only files that pass all three stages are counted.
                                    countSuccess++;
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Resetting to STATE_NOT_START marks that no registration is running.
            mRegistState = RegistState.STATE_NOT_START;
            if (isCancelled()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (registDialog != null && registDialog.isShowing()) {
                registDialog.dismiss();
            }
            Toast toast;
            // String.format puts the number of registered faces into the success text; with none,
            // the generic failure text is shown.
            if (countSuccess > 0) {
                toast = Toast.makeText(RecoFaceActivity.this, String.format(getString(R.string.regist_success_count), countSuccess), Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(RecoFaceActivity.this, R.string.regist_failed, Toast.LENGTH_LONG);
            }
            toast.show();
        }

        @Override
        protected void onCancelled() {
            // Closes the progress dialog when the task is cancelled, for example from onDestroy.
            super.onCancelled();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Called by the parser callbacks; this value is what the loops in doInBackground are
         * waiting on.
         */
        public void setState(RegistState state) {
            this.mRegistState = state;
        }

        /**
         * Stores the id used by getRegistFaceByUploadCommand for every file in this run.
         */
        public void setPersonId(byte[] personId) {
            mPersonId = personId;
        }

        public RegistState getState() {
            return mRegistState;
        }
    }

    /**
     * START_GET_IMAGE means a request is pending; the success and failure values mean the previous
     * reply was handled.
     */
    enum GetFaceImageState {START_GET_IMAGE, GET_IMAGE_SUCCESS, GET_IMAGE_FAILED, STATE_DONE}

    /**
     * Requests face images repeatedly while the registration dialog is open. It stops at four
     * collected paths, after 20 idle polls of 100 ms (about 2 s) with no reply, when the dialog
     * closes, or once a RegistTask has left STATE_NOT_START.
     */
    private class GetFaceImageTask extends AsyncTask<Object, Object, Boolean> {

        private GetFaceImageState mState = GetFaceImageState.STATE_DONE;

        @Override
        protected Boolean doInBackground(Object... objs) {
            mState = GetFaceImageState.START_GET_IMAGE;
            if (registDialog == null || !registDialog.isShowing()) {
                return null;
            }

            RecadasCommunicator.getInstance().sendCommand(RecadasCommand.getFaceImageCommand());
            int count = 0;
            while (!((registDialog.getFacePathList().size() >= 4) || (count >= 20) || !registDialog.isShowing() || (registTask != null && registTask.getState() != RegistState.STATE_NOT_START))) {
                // When setState has moved the state to success or failure, the next image is
                // requested at once and the idle timer starts over.
                if (mState == GetFaceImageState.GET_IMAGE_FAILED || mState == GetFaceImageState.GET_IMAGE_SUCCESS) {
                    // 上一张已处理，重新请求并重新计时
                    mState = GetFaceImageState.START_GET_IMAGE;
                    RecadasCommunicator.getInstance().sendCommand(RecadasCommand.getFaceImageCommand());
                    count = 0;
                } else {
                    SystemClock.sleep(100);
                    count++;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mState = GetFaceImageState.STATE_DONE;
        }

        public void setState(GetFaceImageState state) {
            Log.e(TAG, "setState:" + state);
            this.mState = state;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Preview polling is stopped before the scheduler is shut down, so no capture is sent
        // after the activity is gone.
        if (getPictureSf != null && !getPictureSf.isCancelled()) {
            stpe.remove(getPictureTask);
            getPictureSf.cancel(true);
        }
        // shutdown lets work already running finish but accepts no new tasks.
        stpe.shutdown();
        EventBus.getDefault().unregister(this);
        if (registDialog != null && registDialog.isShowing()) {
            registDialog.dismiss();
        }
        // cancel(true) interrupts the task's sleeps, and the isCancelled checks in doInBackground
        // then return at the next stage.
        if (registTask != null && !registTask.isCancelled()) {
            registTask.cancel(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Bus events run on the main thread and are passed on only while the registration dialog
        // is showing.
        if (registDialog != null && registDialog.isShowing()) {
            registDialog.onMessageEvent(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume installs a callback that passes the received bytes, from 0 to count, into
        // commandParser. Every device reply handled above arrives through this path.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] data, int count) {
                commandParser.readAndParse(data, 0, count);
            }
        });
    }
}
