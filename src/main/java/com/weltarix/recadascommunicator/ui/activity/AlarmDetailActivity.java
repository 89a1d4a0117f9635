/*
 * Shows one alarm record passed in as JSON and, on request, downloads that alarm's video from the
 * device in 16 KB pieces into a cache file, then plays it. A tap on the live icon sends a search
 * command. The parser callback for the search reply records the video id and size and asks for the
 * first piece. Each piece reply appends data and asks for the next until offset reaches
 * totalLength, then starts the VideoView. Alarm types 30 to 39 use the ADAS variants of both
 * commands. offset, totalLength, videoID, startCapture and the progress dialog are shared by the
 * click handler and the callbacks, and once the dialog is dismissed, successful search replies are
 * ignored and no further pieces are requested.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.getpicture.utils.JKFile;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.AlarmData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;

import java.io.File;
import java.util.UUID;

public class AlarmDetailActivity extends RxBaseActivity {
    /**
     * The bound view fields are package-private because AlarmDetailActivity_ViewBinding assigns
     * them directly.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rlBack)
    RelativeLayout rlBack;
    @BindView(R.id.tvAlarmTime)
    TextView tvAlarmTime;
    @BindView(R.id.tvAlarmType)
    TextView tvAlarmType;
    @BindView(R.id.tvSpeed)
    TextView tvSpeed;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.ivLive)
    ImageView ivLive;
    @BindView(R.id.rlContainer)
    RelativeLayout rlContainer;
    @BindView(R.id.videoView)
    VideoView videoView;

    /**
     * Largest piece asked for in one get command, 16384 bytes.
     */
    private final int MAX_GET_BYTE = 16 * 1024;

    /**
     * End of the latest requested range, not a count of bytes received: it is advanced when a
     * request is sent, and equals totalLength once the last piece has been asked for.
     */
    private int offset = 0;
    /**
     * Video size from the search reply, -1 until one arrives, so offset == totalLength is false
     * and no cached file is replayed before a download.
     */
    private int totalLength = -1;
    /**
     * Id from the search reply, reused in every get command of the same download.
     */
    private long videoID = 0;

    private ProgressDialog dialog;
    /**
     * The pending 60 s timeout of the latest fetch, null before the first one.
     */
    private Runnable fetchTimeout;

    /**
     * True while the user wants video shown; changeLiveButtonState hides or shows the live icon
     * from it.
     */
    private boolean startCapture = false;
    private AlarmData alarmGps;

    private RecadasCommandParser commandParser;

    /**
     * Cache file for this activity instance, made unique by a random UUID in onCreate and deleted
     * in onDestroy.
     */
    private String tSavePath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_detail;
    }

    @Override
    public void initToolBar() {
        mToolbar.setTitle("");
        tvTitle.setText(R.string.alarm_detail_title);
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

        // The intent must carry the JSON written by LuanchActivity; alarmGps is used below without
        // a null check.
        String Gps = getIntent().getStringExtra("AlarmData");
        alarmGps = new Gson().fromJson(Gps, AlarmData.class);
        String alarmtype = "";
        // Codes without a case leave the alarm type text empty.
        switch (alarmGps.alarmType) {
            case 1:
                alarmtype = getString(R.string.careful);
                break;
            case 2:
                alarmtype = getString(R.string.look_forward);
                break;
            case 4:
                alarmtype = getString(R.string.tired);
                break;
            case 5:
                alarmtype = getString(R.string.yawn);
                break;
            case 10:
                alarmtype = getString(R.string.call);
                break;
            case 11:
                alarmtype = getString(R.string.belt);
                break;
            case 12:
                alarmtype = getString(R.string.smoke);
                break;
            case 13:
                alarmtype = getString(R.string.driver_abnormal);
                break;
            case 20:
                alarmtype = getString(R.string.no_driver);
                break;
            case 21:
                alarmtype = getString(R.string.trouble);
                break;
            case 25:
                alarmtype = getString(R.string.infrared_blocking);
                break;
            case 42:
                alarmtype = getString(R.string.over_speed);
                break;
            case 40:
                alarmtype = getString(R.string.illegal);
                break;
            case 30:
                alarmtype = getString(R.string.dangerous_offset);
                break;
            case 31:
                alarmtype = getString(R.string.dangerous_near);
                break;
            case 32:
                alarmtype = getString(R.string.departure);
                break;
        }
        tvAlarmType.setText(alarmtype);
        tvAlarmTime.setText(alarmGps.alarmTime);
        // Speed gets a fixed unit suffix, so a speed of 60 shows as "60km/h".
        tvSpeed.setText(alarmGps.speed + "km/h");
        tvLocation.setText(alarmGps.location);


        // When playback ends, the icon is shown again so the next tap replays.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startCapture = false;
                changeLiveButtonState();
            }
        });

        // Tapping the video area only toggles the icon's visibility and leaves startCapture
        // unchanged.
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivLive.setVisibility(ivLive.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        ivLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCapture = !startCapture;
                changeLiveButtonState();

                if (startCapture) {
                    File file = new File(tSavePath);
                    // A finished earlier download is replayed from the file instead of being
                    // fetched again.
                    if (file.exists() && offset == totalLength) {
                        videoView.setVideoPath(tSavePath);
                        videoView.start();
                    } else {
                        // The dialog is reused across attempts, and its dismiss listener is
                        // replaced on each one.
                        if (dialog == null)
                            dialog = new ProgressDialog(AlarmDetailActivity.this);

                        dialog.setMessage(getString(R.string.get_alarm_file));

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // After a finished download offset equals totalLength, so the icon
                                // stays hidden for playback; any other dismissal, by timeout,
                                // error or cancel, ends the attempt and shows the icon again.
                                if (AlarmDetailActivity.this.offset != totalLength) {
                                    startCapture = false;
                                    changeLiveButtonState();
                                }
                            }
                        });

                        dialog.show();
                        // Reset so the replay check and the callbacks start from a fresh download.
                        offset = 0;
                        totalLength = -1;
                        videoID = 0;

                        // Types 30 to 39 use the ADAS search command; all other types use the
                        // standard one.
                        if (alarmGps.alarmType >= 30 && alarmGps.alarmType <= 39) {
                            byte[] bytes = RecadasCommand.searchAdasVideoCommand(alarmGps.alarmType, alarmGps.alarmId);
                            RecadasCommunicator.getInstance().sendCommand(bytes);
                        } else {
                            byte[] bytes = RecadasCommand.searchVideoCommand(alarmGps.alarmType, alarmGps.alarmId);
                            RecadasCommunicator.getInstance().sendCommand(bytes);
                        }
                        // After 60 s a dialog that is still showing means no usable reply came.
                        // Dismissing it also fires the listener above, which resets the button.
                        // An earlier attempt's timeout is removed, so it cannot end this one.
                        ivLive.removeCallbacks(fetchTimeout);
                        fetchTimeout = new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    Toast.makeText(AlarmDetailActivity.this, R.string.get_alarm_file_failed, Toast.LENGTH_LONG).show();
                                }
                            }
                        };
                        ivLive.postDelayed(fetchTimeout, 60 * 1000);
                    }
                } else {
                    // Stopping only pauses playback.
                    videoView.pause();
                }
            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tSavePath = JKFile.GetPublicCachePath(this) + "/JKCache/AlarmDetailActivity/cache/" + UUID.randomUUID().toString() + ".avi";
        // The parser turns received bytes into these callbacks; UI work is posted to tvTitle so
        // that it runs on the main thread.
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onSearchAlarmVideo(final long videoID, final int taskLength, byte[] result, int errorCode) {
                if (errorCode == 0) {
                    // A successful reply that arrives after the dialog was dismissed is ignored.
                    if (dialog != null && dialog.isShowing()) {
                        File file = new File(tSavePath);
                        // Data from an earlier attempt is removed so that the pieces append to an
                        // empty file.
                        if (file.exists())
                            file.delete();
                        JKFile.CreateDir(tSavePath);

                        totalLength = taskLength;
                        AlarmDetailActivity.this.videoID = videoID;
                        // The first piece covers bytes 0 up to min(taskLength, 16384); for
                        // example, taskLength 40000 gives offset 16384.
                        offset = taskLength > MAX_GET_BYTE ? MAX_GET_BYTE : taskLength;

                        if (alarmGps.alarmType >= 30 && alarmGps.alarmType <= 39) {
                            byte[] bytes = RecadasCommand.getAdasAlarmVideoCommand(videoID, 0, offset);
                            RecadasCommunicator.getInstance().sendCommand(bytes);
                        } else {
                            byte[] bytes = RecadasCommand.getAlarmVideoCommand(videoID, 0, offset);
                            RecadasCommunicator.getInstance().sendCommand(bytes);
                        }

                        tvTitle.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setMessage(getString(R.string.get_alarm_file));
                            }
                        });

                    }
                } else tvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AlarmDetailActivity.this, R.string.get_alarm_file_failed, Toast.LENGTH_LONG).show();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        startCapture = false;
                        changeLiveButtonState();
                    }
                });
            }

            @Override
            public void onGetAlarmVideo(long videoID, final byte[] result, int errorCode) {
                if (errorCode == 0) {
                    JKFile.AppendFile(tSavePath, result);
                    if (dialog != null && dialog.isShowing()) {
                        // Continuing the 40000-byte example: the next replies ask for 16384 bytes
                        // at 16384, then 7232 bytes at 32768, leaving offset at 40000, so the
                        // reply after that ends the download.
                        if (AlarmDetailActivity.this.offset != totalLength) {
                            // The next piece is whatever remains, capped at MAX_GET_BYTE.
                            int perLength = totalLength - AlarmDetailActivity.this.offset > MAX_GET_BYTE ?
                                    MAX_GET_BYTE : totalLength - AlarmDetailActivity.this.offset;

                            if (alarmGps.alarmType >= 30 && alarmGps.alarmType <= 39) {
                                byte[] bytes = RecadasCommand.getAdasAlarmVideoCommand(AlarmDetailActivity.this.videoID, AlarmDetailActivity.this.offset, perLength);
                                RecadasCommunicator.getInstance().sendCommand(bytes);

                            } else {
                                byte[] bytes = RecadasCommand.getAlarmVideoCommand(AlarmDetailActivity.this.videoID, AlarmDetailActivity.this.offset, perLength);
                                RecadasCommunicator.getInstance().sendCommand(bytes);
                            }
                            Log.i("GetAlarmVideo", "GetAlarmVideo: offset " + AlarmDetailActivity.this.offset + " bytes " + perLength);
                            // offset moves past the range just requested.
                            AlarmDetailActivity.this.offset += perLength;

                        } else {
                            // offset already equals totalLength here, so the dismiss listener
                            // leaves the icon hidden.
                            dialog.dismiss();
                            tvTitle.post(new Runnable() {
                                @Override
                                public void run() {
                                    videoView.setVideoPath(tSavePath);
                                    videoView.start();
                                }
                            });
                        }
                    }
                } else
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AlarmDetailActivity.this, R.string.get_alarm_file_failed, Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            startCapture = false;
                            changeLiveButtonState();
                        }
                    });
            }
        });
        // Each received buffer is handed to this activity's parser, which fires the callbacks
        // above.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] buffer, int receivedBytes) {
                commandParser.readAndParse(buffer, 0, receivedBytes);
            }
        });
    }

    /**
     * The icon is visible while idle and hidden during capture; its selected state mirrors
     * startCapture.
     */
    private void changeLiveButtonState() {
        if (!startCapture) {
            ivLive.setVisibility(View.VISIBLE);
        } else {
            ivLive.setVisibility(View.GONE);
        }

        ivLive.setSelected(startCapture);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache file lives only as long as the activity.
        JKFile.DeleteFile(tSavePath);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Builds the intent for this screen, packing the alarm as JSON under the key initViews reads.
     */
    public static Intent LuanchActivity(Activity activity, AlarmData alarmGps) {
        Intent intent = new Intent(activity, AlarmDetailActivity.class);

        intent.putExtra("AlarmData", new Gson().toJson(alarmGps));
        return intent;
    }
}
