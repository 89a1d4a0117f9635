/*
 * Shows the device's live camera picture, its alarm list, the current speed and a face-rectangle
 * toggle. When the fragment is shown, commCallback becomes the communicator's callback, so
 * incoming bytes pass through recadasCommandParser into the overridden callbacks below. Alarm,
 * parameter and heartbeat results change views through ivLive.post or vShadow.post, so those
 * changes run on the main thread. Tapping ivLive schedules getPictureTask every 100 ms on stpe to
 * request frames, and onCaptureImage draws each decoded JPEG onto the SurfaceView. getPictureCount
 * ties the two together by counting requests still waiting for a picture; hiding the fragment
 * cancels the task and resets the count.
 */
package com.weltarix.recadascommunicator.ui.fragment;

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
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.adapter.AlarmListAdapter;
import com.weltarix.recadascommunicator.bean.AlarmData;
import com.weltarix.recadascommunicator.bean.DSMParamData;
import com.weltarix.recadascommunicator.bean.HeartBeatData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.manager.AlarmCounter;
import com.weltarix.recadascommunicator.manager.RecadasState;
import com.weltarix.recadascommunicator.ui.activity.AlarmDetailActivity;
import com.weltarix.recadascommunicator.ui.base.RxBaseFragment;

import java.util.ArrayList;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FragmentDSM extends RxBaseFragment {

    private static final String TAG = "FragmentDSM";
    @BindView(R.id.ivLive)
    ImageView ivLive;
    @BindView(R.id.rlContainer)
    RelativeLayout rlContainer;
    @BindView(R.id.tvSpeed)
    TextView tvSpeed;
    @BindView(R.id.surface)
    SurfaceView surface;
    @BindView(R.id.vShadow)
    View vShadow;
    @BindView(R.id.cbShowFaceRect)
    CheckBox cbShowFaceRect;
    @BindView(R.id.listView)
    ListView listView;

    /**
     * True while getPictureTask is scheduled; the ivLive tap toggles it and hiding the fragment
     * sets it back to false.
     */
    private boolean startCapture = false;

    private SurfaceHolder holder;
    /**
     * Becomes true after the first successful parameter reply and is reset to false in onCreate.
     */
    private boolean initSuccess = false;

    /**
     * Runs getPictureTask off the main thread; it is created in onCreate, which precedes view
     * creation, and is shut down in onDestroy.
     */
    private ScheduledThreadPoolExecutor stpe = null; // 延时

    /**
     * Handle of the scheduled capture task, kept so the task can be removed from the queue and
     * cancelled.
     */
    private ScheduledFuture<?> getPictureSf = null;
    /**
     * Capture requests sent minus pictures received; getPictureTask reads it to throttle. The tap,
     * hiding and parse errors set it back to 0.
     */
    private int getPictureCount = 0;

    /**
     * Time of the last received picture, or of the last forced resend in getPictureTask.
     */
    private long lastPictureTime = 0;

    private RecadasState mState;

    private ArrayList<AlarmData> alarmDatas;
    private AlarmListAdapter alarmListAdapter;

    /**
     * Last face-rectangle state known from the device; the checkbox listener compares against it
     * so that changes coming from the device are not sent back as commands.
     */
    private boolean frameWithPersonRect;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dsm;
    }

    @Override
    public void initViews() {
        holder = surface.getHolder();
        holder.setFixedSize(surface.getWidth(), surface.getHeight());

        // Covers any stale frame with the shadow until the delayed clear has run.
        clearSurface();

        ivLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the throttle fresh for both a new capture run and a stopped one.
                getPictureCount = 0;
                startCapture = !startCapture;
                changeLiveButtonState();
                if (startCapture) {

                    // First request after 100 ms and then every 100 ms; getPictureTask decides
                    // whether each tick actually sends.
                    getPictureSf = stpe.scheduleAtFixedRate(getPictureTask, 100, 100, TimeUnit.MILLISECONDS);
                } else {
                    // ivLive is GONE while capturing, so this stop branch runs only after a tap on
                    // rlContainer has made the button visible again.
                    stpe.remove((RunnableScheduledFuture<?>) getPictureSf);
                    getPictureSf.cancel(true);
                }
            }
        });

        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivLive.setVisibility(ivLive.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        cbShowFaceRect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Equal states mean the change came from onGetParam, which sets this field before
                // calling setChecked, so nothing is sent.
                if (frameWithPersonRect == isChecked) {
                    return;
                }

                byte[] command = RecadasCommand.getShowFaceRectCommand(isChecked);
                RecadasCommunicator.getInstance().sendCommand(command);
                frameWithPersonRect = isChecked;
            }
        });

        initListView();

        // Asks the device for its parameters; the reply reaches onGetParam only while commCallback
        // is the communicator's callback.
        byte[] command = RecadasCommand.getParamCommand();
        RecadasCommunicator.getInstance().sendCommand(command);
    }

    private void initListView() {
        // The adapter shares this list; new alarms go in at index 0, so the newest alarm is shown
        // first.
        alarmDatas = new ArrayList<>();

        alarmListAdapter = new AlarmListAdapter(getContext(), alarmDatas);
        listView.setAdapter(alarmListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = AlarmDetailActivity.LuanchActivity(getActivity(), alarmDatas.get(position));
                startActivity(intent);
            }
        });
    }

    public static FragmentDSM newInstance() {
        FragmentDSM fragment = new FragmentDSM();
        return fragment;
    }

    private void changeLiveButtonState() {
        // The button is hidden and selected while capturing, and visible and unselected otherwise.
        ivLive.setVisibility(startCapture ? View.GONE : View.VISIBLE);
        ivLive.setSelected(startCapture);
    }

    private void clearSurface() {
        vShadow.setVisibility(View.VISIBLE);
        // Runs 500 ms later on the main thread. If the surface has no canvas yet, lockCanvas gives
        // null, the clear is skipped and only the shadow is hidden.
        ivLive.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (holder != null) {
                    Canvas canvas = holder.lockCanvas(); // 锁定画布，更改数据
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        holder.unlockCanvasAndPost(canvas); // 释放画布
                    }
                }

                vShadow.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Last decoded frame; it is recycled before the next frame is decoded into this field.
     */
    private Bitmap bitmap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two core threads are used for the capture task.
        stpe = new ScheduledThreadPoolExecutor(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setRemoveOnCancelPolicy exists only from API 21; on older versions the explicit
            // remove calls take the cancelled task out of the queue.
            stpe.setRemoveOnCancelPolicy(true); // 设置移除无效任务
        }

        initSuccess = false;

        mState = RecadasState.getInstance();

        commCallback = new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(final byte[] rawData, final int dataCount) {
                // Only the first dataCount bytes of rawData are parsed.
                recadasCommandParser.readAndParse(rawData, 0, dataCount);
            }
        };

        recadasCommandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            long lastTime = 0;

            @Override
            public void onAlarm(final AlarmData alarmData, int ret) {
                // The base implementation still runs first; the list is updated only for a
                // successful parse.
                super.onAlarm(alarmData, ret);
                if (ret == 0) {
                    int type = alarmData.alarmType;
                    // Alarm types 30 through 39 stay out of this list. For example, types 29 and
                    // 40 are listed but 35 is not; onHiddenChanged uses the same filter.
                    if (type < 30 || type > 39) {
                        // The list changes on the main thread, with its refresh, so the ListView
                        // never lays out a list that changed under it.
                        ivLive.post(new Runnable() {
                            @Override
                            public void run() {
                                alarmDatas.add(0, alarmData);
                                alarmListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            @Override
            public void onAlarmGPS(final AlarmData alarmData, int ret) {
                super.onAlarmGPS(alarmData, ret);
                if (ret == 0) {
                    ivLive.post(new Runnable() {
                        @Override
                        public void run() {
                            // On the main thread, after the alarm's own insert. Only the first
                            // entry with a matching alarmId is updated. Without a match nothing
                            // changes, but the list is still refreshed.
                            for (AlarmData data : alarmDatas) {
                                if(data.alarmId == alarmData.alarmId){
                                    data.alarmType = alarmData.alarmType;
                                    data.speed = alarmData.speed;
                                    data.location = alarmData.location;
                                    break;
                                }
                            }
                            alarmListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }


            @Override
            public void onCaptureImage(byte[] jpegByteBuffer, int returnCode) {
                // A null buffer changes neither the pending count nor the timestamp.
                if (jpegByteBuffer == null) {
                    return;
                }

                lastPictureTime = System.currentTimeMillis();
                // One pending request is answered, so the next getPictureTask tick may send again.
                getPictureCount--;

                if (bitmap != null) {
                    bitmap.recycle();
                }

                // Returns null for bytes that cannot be decoded, and then nothing is drawn.
                bitmap = BitmapFactory.decodeByteArray(jpegByteBuffer, 0, jpegByteBuffer.length);

                if (bitmap != null && surface != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                    // Width and height are scaled separately to fill the surface. A 640x480 frame
                    // on a 1280x720 surface gives factors of 2.0 and 1.5, so the aspect ratio is
                    // not kept.
                    float scaleWidth = ((float) surface.getWidth()) / bitmap.getWidth();
                    float scaleHeight = ((float) surface.getHeight()) / bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.postScale(scaleWidth, scaleHeight);
                    try {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        Canvas canvas = holder.lockCanvas(); // 锁定画布
                        Paint paint = new Paint();
                        // While the fragment is hidden, the surface is cleared instead of showing
                        // the frame.
                        if (getHidden()) {
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        } else {
                            canvas.drawBitmap(bitmap, 0, 0, paint);
                        }
                        holder.unlockCanvasAndPost(canvas); // 解锁画布，提交画好的图像；
                    } catch (Exception e) {
                        // An exception while scaling or drawing drops only this frame; capture
                        // continues on the next tick.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onGetParam(int returnCode, final DSMParamData dsmParam) {
                if (returnCode == 0) {
                    initSuccess = true;
                    ivLive.post(new Runnable() {
                        @Override
                        public void run() {
                            // A negative speed or work mode is skipped, leaving the stored value
                            // and the text unchanged.
                            if(dsmParam.speed >= 0){
                                mState.setSpeed(dsmParam.speed);
                                tvSpeed.setText(dsmParam.speed + "km/h");
                            }

                            if(dsmParam.workMode >= 0){
                                mState.setWorkType(dsmParam.workMode);
                            }

                            // Assigned before setChecked so the checkbox listener sees equal
                            // states and does not send a command.
                            frameWithPersonRect = dsmParam.frameWithPersonRect;
                            cbShowFaceRect.setChecked(dsmParam.frameWithPersonRect);
                        }
                    });
                }
            }

            @Override
            public void onHeartBeatState(int returnCode, final HeartBeatData data) {
                if (returnCode == 0) {
                    // Stored in the shared state before the UI update is posted.
                    mState.setmHeartBeatData(data);

                    vShadow.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any value other than 1 shows the disconnect toast and covers the
                            // picture with the shadow.
                            if (data.dsmCamera == 1) {
                                vShadow.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getContext(), R.string.camera_disconnect, Toast.LENGTH_LONG).show();
                                vShadow.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onParseDataError(int errorCode) {
                // With the count at 0, the next getPictureTask tick sends a request without
                // waiting.
                getPictureCount = 0;
            }

            @Override
            public void onSetParameter(final int returnCode) {
                ivLive.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), returnCode == 0 ? R.string.setting_success : R.string.setting_failed, Toast.LENGTH_LONG).show();

                        // Queries the parameters again after every set, whether it succeeded or
                        // failed, so the shown speed and toggle match the device.
                        byte[] command = RecadasCommand.getParamCommand();
                        RecadasCommunicator.getInstance().sendCommand(command);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getPictureSf is null if capture was never started.
        if (getPictureSf != null && (!getPictureSf.isCancelled())) {
            stpe.remove((RunnableScheduledFuture<?>) getPictureSf);
            getPictureSf.cancel(true);
        }

        if (stpe != null) {
            stpe.shutdown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Views are not bound yet, so there is nothing to update.
        if (ivLive == null) {
            return;
        }

        if (hidden) {
            startCapture = false;
            changeLiveButtonState();
            getPictureCount = 0;
            if (getPictureSf != null && (!getPictureSf.isCancelled())) {
                stpe.remove((RunnableScheduledFuture<?>) getPictureSf);
                getPictureSf.cancel(true);
            }
        } else {
            Log.e(TAG, "FragmentDSM获取callback");

            clearSurface();
            // FragmentSetting sets this callback to null when it is shown, so incoming data
            // reaches this parser only while this fragment is visible.
            RecadasCommunicator.getInstance().setCommCallback(commCallback);
            byte[] command = RecadasCommand.getParamCommand();
            RecadasCommunicator.getInstance().sendCommand(command);

            if (alarmDatas != null) {
                // Rebuilds the list from AlarmCounter. Each insert at index 0 reverses the order
                // returned by getAlarmDatas.
                alarmDatas.clear();

                for (AlarmData data : AlarmCounter.getInstance().getAlarmDatas()) {
                    int type = data.alarmType;
                    if (type < 30 || type > 39) {
                        alarmDatas.add(0, data);
                    }
                }

                ivLive.post(new Runnable() {
                    @Override
                    public void run() {
                        alarmListAdapter.notifyDataSetChanged();
                    }
                });
            }

            // The speed may have changed in the shared state while this fragment was hidden.
            tvSpeed.setText(mState.getSpeed() + "km/h");
        }
    }

    private RecadasCommandParser recadasCommandParser;
    private CommEngine.CommCallback commCallback;
    /**
     * Runs every 100 ms on an stpe thread while capturing. With count 0 or 1 it sends and raises
     * the count. With count 2 and a picture 300 ms ago it skips. With count 2 and no picture for
     * 1200 ms, it lowers the count to 1, sends, and the count returns to 2.
     */
    Runnable getPictureTask = new Runnable() {
        @Override
        public void run() {
            // With more than one request pending, only send again after a second without a picture
            if (getPictureCount > 1) {
                if (System.currentTimeMillis() - lastPictureTime > 1000) {
                    lastPictureTime = System.currentTimeMillis();
                    getPictureCount--;
                } else {
                    return;
                }
            }
            Log.e("TAG", "getCaptureCommand");
            byte[] command = RecadasCommand.getCaptureCommand(0);
            RecadasCommunicator.getInstance().sendCommand(command);
            getPictureCount++;
        }
    };
}
