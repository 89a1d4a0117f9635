/*
 * Shows live frames and alarms from a device reached through RecadasCommunicator. While visible,
 * commCallback passes received bytes to a RecadasCommandParser, whose callbacks update
 * RecadasState, the speed label, the shadow overlay, the checkbox and the alarm list, posting view
 * work to the main thread. Tapping ivLive starts or stops a 100 ms repeating task on a two-thread
 * executor that sends capture commands, throttled by getPictureCount and lastPictureTime; each
 * returned image is decoded, scaled to the surface and drawn through the SurfaceHolder. Hiding
 * stops capture; showing re-registers the callback, re-requests parameters and rebuilds the alarm
 * list from AlarmCounter. onCreate runs before initViews, so stpe exists when the button is
 * tapped.
 */
package com.weltarix.recadascommunicator.ui.fragment;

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
import com.weltarix.recadascommunicator.bean.AdasData;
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

/*
截图命令是异步的
 */
public class FragmentAdas extends RxBaseFragment {
    private static final String TAG = "FragmentAdas";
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
     * True while the repeating capture task is scheduled; it decides the button's visibility and
     * selected state.
     */
    private boolean startCapture=false;
    private SurfaceHolder holder;
    private boolean initSuccess = false;
    /**
     * Mirrors the device setting, so the checkbox listener sends a command only when the user
     * changes it.
     */
    private boolean frameWithPersonRect;
    //机器状态
    private RecadasState state;
    //指令解析器
    private RecadasCommandParser recadasCommandParser;
    private CommEngine.CommCallback commCallback;
    /**
     * Last decoded and scaled frame, recycled before the next one is decoded.
     */
    private Bitmap bitmap;

    private ScheduledThreadPoolExecutor stpe = null;
    /**
     * Handle of the repeating capture task; null until the first start tap.
     */
    private ScheduledFuture<?> getPictureSf = null;
    /**
     * Captures sent but not yet answered with an image: raised on each send, lowered on each
     * image, and reset to 0 on start, stop, hide and parse error.
     */
    private int getPictureCount=0;
    /**
     * Time of the last received image or of the last forced resend in getPictureTask.
     */
    private long lastPictureTime=0;
    //告警列表
    private ArrayList<AlarmData> alarmDatas;
    private AlarmListAdapter alarmListAdapter;


    /**
     * While capturing, the button is hidden; a tap on rlContainer can bring it back.
     */
    private void changeLiveButtonState(){
        if(!startCapture){
            ivLive.setVisibility(View.VISIBLE);
            ivLive.setSelected(false);
        }
        else{
            ivLive.setVisibility(View.GONE);
            ivLive.setSelected(true);
        }

    }

    /**
     * Shows the shadow at once, then after 500 ms on the main thread wipes the surface to
     * transparent and hides the shadow; if lockCanvas returns null the wipe is skipped but the
     * shadow is still hidden.
     */
    private void clearSurface(){
        vShadow.setVisibility(View.VISIBLE);
        ivLive.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(holder!=null){
                    Canvas canvas = holder.lockCanvas();
                    if(canvas!=null){
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                vShadow.setVisibility(View.GONE);
            }
        },500);
    }

    /**
     * alarmDatas is the adapter's own list, so later in-place changes only need
     * notifyDataSetChanged; tapping a row opens AlarmDetailActivity for that alarm.
     */
    private void initListView(){
        alarmDatas=new ArrayList<>();
        alarmListAdapter=new AlarmListAdapter(getContext(),alarmDatas);
        listView.setAdapter(alarmListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=AlarmDetailActivity.LuanchActivity(getActivity(),alarmDatas.get(position));
                startActivity(intent);
            }
        });
    }

    public static FragmentAdas newInstance() {
        FragmentAdas fragment = new FragmentAdas();
        return fragment;
    }

    @Override public int getLayoutId() {
        return R.layout.fragment_adas;
    }

    @Override public void initViews() {
        holder = surface.getHolder();
        //这是surfaceView的原始大小
        holder.setFixedSize(surface.getWidth(), surface.getHeight());

        clearSurface();

        ivLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle starts from no pending captures.
                getPictureCount=0;
                startCapture = !startCapture;
                changeLiveButtonState();
                if(startCapture){
                    // First run after 100 ms, then every 100 ms.
                    getPictureSf=stpe.scheduleAtFixedRate(getPictureTask,100,100, TimeUnit.MILLISECONDS);
                }else{
                    // Stopping uses the future stored by the previous start tap; it is removed
                    // from the executor queue and cancelled.
                    stpe.remove((RunnableScheduledFuture) getPictureSf);
                    getPictureSf.cancel(true);
                }
            }
        });

        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only the button's visibility; startCapture is left unchanged.
                ivLive.setVisibility(ivLive.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        cbShowFaceRect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(frameWithPersonRect!=isChecked){
                    frameWithPersonRect=isChecked;
                    // Writes parameter 26 with 1 when checked and 0 otherwise; the reply comes to
                    // onSetAdasParams.
                    byte[] frameWithPersonRectCommand = RecadasCommand.setAdasParamsCommand(26,isChecked?1:0);
                    RecadasCommunicator.getInstance().sendCommand(frameWithPersonRectCommand);
                }
            }
        });

        initListView();

        //获取机器状态
        byte[] result = RecadasCommand.getParamCommand();
        RecadasCommunicator.getInstance().sendCommand(result);

        //获取算法参数
        byte[] adasResult = RecadasCommand.getAdasParamsCommand();
        RecadasCommunicator.getInstance().sendCommand(adasResult);
    }

    /**
     * Keeps at most two captures pending. Trace: count 0 sends and becomes 1, the next tick sends
     * and becomes 2, and later ticks return early. When an image arrives the count drops to 1 and
     * the next tick sends again. If no image comes for over 1000 ms, a tick treats one capture as
     * lost and lowers the count, then sends and raises it, so the count stays 2 and resends happen
     * at most once a second.
     */
    Runnable getPictureTask=new Runnable() {
        @Override
        public void run() {
            if(getPictureCount>1){
                if((System.currentTimeMillis()-lastPictureTime)<=1000) {
                    return;
                }
                lastPictureTime=System.currentTimeMillis();
                getPictureCount--;
            }
            byte[] command = RecadasCommand.getCaptureCommand(1);
            RecadasCommunicator.getInstance().sendCommand(command);
            getPictureCount++;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and later, cancelled tasks are dropped from the queue at once.
        stpe = new ScheduledThreadPoolExecutor(2);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            stpe.setRemoveOnCancelPolicy(true);
        }

        initSuccess = false;

        state=RecadasState.getInstance();

        // Registered with RecadasCommunicator only in onHiddenChanged(false); every chunk is
        // parsed from offset 0 for readDataLen bytes.
        commCallback = new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] readData, int readDataLen) {
                recadasCommandParser.readAndParse(readData, 0, readDataLen);
            }
        };

        recadasCommandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onParseDataError(int err) {
                // With the count at 0, the next tick sends at once instead of waiting out the
                // one-second limit.
                getPictureCount = 0;
            }

            long lastTime=0;

            @Override
            public void onGetParam(int err, DSMParamData value) {
                // err 0 is the only case handled; a negative speed or workMode leaves state and
                // label unchanged.
                if (err == 0) {
                    initSuccess = true;
                    ivLive.post(new Runnable() {
                        @Override
                        public void run() {
                            if (value.speed >= 0) {
                                state.setSpeed(value.speed);
                                tvSpeed.setText(value.speed + "km/h");
                            }
                            if (value.workMode >= 0) {
                                state.setWorkType(value.workMode);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSetParameter(final int err) {
                ivLive.post(new Runnable() {
                    @Override
                    public void run() {
                        // After any set, parameters are fetched again so onGetParam refreshes
                        // speed and work mode.
                        Toast.makeText(getContext(),err==0? R.string.setting_success:R.string.setting_failed,Toast.LENGTH_LONG).show();
                        byte[] result = RecadasCommand.getParamCommand();
                        RecadasCommunicator.getInstance().sendCommand(result);
                    }
                });
            }

            @Override
            public void onHeartBeatState(int err, HeartBeatData value) {
                if (err == 0) {
                    state.setmHeartBeatData(value);
                    vShadow.post(new Runnable() {
                        @Override
                        public void run() {
                            // adasCamera 1 uncovers the image; any other value shows a toast and
                            // covers it with the shadow.
                            if(value.adasCamera==1) {
                                vShadow.setVisibility(View.GONE);
                            }else{
                                Toast.makeText(getContext(),R.string.camera_disconnect,Toast.LENGTH_LONG).show();
                                vShadow.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCaptureImage(byte[] value, int err) {
                // A null payload changes neither the count nor the timestamp.
                if(value==null){
                    return;
                }
                // One pending capture is answered, and the timestamp restarts the one-second wait
                // in getPictureTask.
                getPictureCount--;
                lastPictureTime = System.currentTimeMillis();
                if(bitmap!=null){
                    bitmap.recycle();
                }
                bitmap= BitmapFactory.decodeByteArray(value, 0, value.length);
                if(bitmap!=null){
                    if(surface!=null&&bitmap.getHeight()>0&&bitmap.getWidth()>0){
                        // Width and height scale separately so the frame fills the surface from
                        // 0,0; e.g. 640x360 onto 1080x720 gives scaleW 1.6875 and scaleH 2.
                        float scaleW = (float)surface.getWidth() / bitmap.getWidth();
                        float scaleH = (float)surface.getHeight() / bitmap.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.reset();
                        matrix.postScale(scaleW, scaleH); //长和宽放大缩小的比例

                        try{
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);//根据缩放比例获取新的位图
                            Canvas canvas = holder.lockCanvas();
                            Paint paint = new Paint();
                            // While hidden the surface is cleared instead of drawn; any exception
                            // from scaling or drawing is printed and the frame dropped.
                            if(getHidden()){
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            }else{
                                canvas.drawBitmap(bitmap, 0F, 0F, paint);
                            }
                            holder.unlockCanvasAndPost(canvas);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onGetAdasParams(int err, final AdasData value) {
                if(err==0){
                    ivLive.post(new Runnable() {
                        @Override
                        public void run() {
                            // The field is set before setChecked so the listener finds no change
                            // and sends nothing back.
                            frameWithPersonRect=value.frameWithPersonRect;
                            cbShowFaceRect.setChecked(value.frameWithPersonRect);
                        }
                    });
                }
            }

            @Override
            public void onSetAdasParams(int err) {
                ivLive.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(),err==0? R.string.setting_success:R.string.setting_failed,Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onAlarm(final AlarmData data, int errCode) {
                super.onAlarm(data, errCode);
                if(errCode==0){
                    // Only types 30 to 39 are listed, the same range used when the list is
                    // rebuilt; newest goes to the top.
                    if(data.alarmType>=30&&data.alarmType<=39){
                        // Changed on the main thread, with its refresh.
                        ivLive.post(new Runnable() {
                            @Override
                            public void run() {
                                alarmDatas.add(0,data);
                                alarmListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            @Override
            public void onAlarmGPS(final AlarmData data, int errCode) {
                if(errCode==0){
                    // On the main thread, after the alarm's own insert.
                    ivLive.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every entry with the same alarmId and alarmType gets the new speed
                            // and location.
                            for(AlarmData alarmData:alarmDatas){
                                if(alarmData.alarmId==data.alarmId&&alarmData.alarmType==data.alarmType){
                                    alarmData.speed=data.speed;
                                    alarmData.location=data.location;
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The capture task is cancelled before the executor shuts down.
        if(getPictureSf!=null&&!getPictureSf.isCancelled()){
            stpe.remove((RunnableScheduledFuture) getPictureSf);
            getPictureSf.cancel(true);
        }
        if(stpe!=null){
            stpe.shutdown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Nothing to update before the views are bound.
        if(ivLive==null){
            return;
        }
        // Hiding stops capture and drops pending captures, so showing again starts fresh.
        if(hidden){
            startCapture = false;
            changeLiveButtonState();
            getPictureCount=0;
            if(getPictureSf!=null&&!getPictureSf.isCancelled()){
                stpe.remove((RunnableScheduledFuture) getPictureSf);
                getPictureSf.cancel(true);
            }
        }else{
            Log.e(TAG,"FragmentAdas获取callback");
            clearSurface();
            // This fragment's parser receives device data again only once it is visible.
            RecadasCommunicator.getInstance().setCommCallback(commCallback);
            //获取机器状态
            byte[] result = RecadasCommand.getParamCommand();
            RecadasCommunicator.getInstance().sendCommand(result);
            //获取算法参数
            byte[] adasResult = RecadasCommand.getAdasParamsCommand();
            RecadasCommunicator.getInstance().sendCommand(adasResult);
            // Adding each match at index 0 reverses the counter's order: [A, B, C] becomes [C, B,
            // A].
            if(alarmDatas!=null){
                alarmDatas.clear();
                for(AlarmData alarmData:AlarmCounter.getInstance().getAlarmDatas()){
                    if(alarmData.alarmType>=30&&alarmData.alarmType<=39){
                        alarmDatas.add(0,alarmData);
                    }
                }
                ivLive.post(new Runnable() {
                    @Override
                    public void run() {
                        alarmListAdapter.notifyDataSetChanged();
                    }
                });
            }
            // Shows the speed stored in RecadasState, which onGetParam updates.
            tvSpeed.setText(state.getSpeed()+"km/h");
        }
    }
}
