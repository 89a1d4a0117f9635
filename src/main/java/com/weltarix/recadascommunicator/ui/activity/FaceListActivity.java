/*
 * Shows the people stored on the connected device as a list with their face images, filling it
 * through a chain of device commands. On create it routes incoming bytes to a command parser and
 * asks for all person ids. The id reply clears the list and requests each person's info, each info
 * reply adds that person and requests their face, and each face reply attaches the image to the
 * matching entry. A successful delete restarts the chain, and list changes are posted to the UI
 * thread through listView.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.adapter.UserListAdapter;
import com.weltarix.recadascommunicator.bean.PersonData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class FaceListActivity extends RxBaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.listView)
    ListView listView;

    /**
     * The list handed to the adapter; it is only changed inside posted runnables, each followed by
     * notifyDataSetChanged.
     */
    private ArrayList<PersonData> personData = new ArrayList<>();
    private UserListAdapter adapter;
    private RecadasCommandParser commandParser;
    /**
     * People whose face request is still outstanding, in the order the requests were sent; a face
     * reply carries only image data, so the head of this queue says whose image it is.
     */
    private Queue<PersonData> getImageQueue;

    /**
     * Builds an explicit intent for this screen; the caller still has to start it.
     */
    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, FaceListActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_list;
    }

    @Override
    public void initToolBar() {
        mToolbar.setTitle("");
        tvTitle.setText(R.string.face_list_title);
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
        adapter = new UserListAdapter(this, personData);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each received chunk is passed to the parser with its valid length. commandParser must
        // already be assigned when data arrives.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] readData, int readDataLen) {
                commandParser.readAndParse(readData, 0, readDataLen);
            }
        });

        // The handlers below answer the replies of the command chain; work that touches the list
        // or adapter is posted to listView so it runs on the UI thread.
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {

            @Override
            public void onDeletePerson(int returnCode) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Zero means success here, as in the other handlers; on success the list
                        // is reloaded by asking for all ids again, which leads back into
                        // onGetAllPersonId.
                        if (returnCode == 0) {
                            // update info.
                            byte[] allPersonId = RecadasCommand.getAllPersonId();
                            RecadasCommunicator.getInstance().sendCommand(allPersonId);

                        } else {
                            // The failing code is appended to the message, so a code of 3 shows
                            // the text followed by 3.
                            Toast.makeText(FaceListActivity.this, getString(R.string.delete_person_failed) + returnCode, Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

            @Override
            public void onGetPersonFace(final byte[] imageData, final int returnCode) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The head is polled even when the reply failed, so a bad reply still uses
                        // up its slot and the next face reply pairs with the next person: with the
                        // queue holding A then B, a failed reply for A leaves B at the head.
                        PersonData peekData = getImageQueue.poll();
                        if (null != peekData && returnCode == 0 && null != imageData && imageData.length > 0) {
                            for (PersonData pd : personData) {
                                // Person ids are byte arrays, so they are compared by content; the
                                // first matching entry receives the image.
                                if (Arrays.equals(peekData.personId, pd.personId)) {
                                    pd.imageData = imageData;
                                    break;
                                }
                            }
                        }
                        // Runs on every face reply, whether or not an image was attached.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onGetPersonInfo(int returnCode, final PersonData person) {
                // Failed or null info replies are dropped without a face request, so that person
                // is neither shown nor queued.
                if (returnCode == 0 && null != person) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            personData.add(person);
                            // Queued before the face request is sent, so the reply that arrives
                            // later finds this person at the head.
                            getImageQueue.add(person);
                            adapter.notifyDataSetChanged();
                            byte[] personFace = RecadasCommand.getPersonFace(person.personId);
                            RecadasCommunicator.getInstance().sendCommand(personFace);
                        }
                    });
                }

            }

            @Override
            public void onGetAllPersonId(final int returnCode, ArrayList<PersonData> listPersonData) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The clear is posted, so it runs on the UI thread after the info requests
                        // below may already be going out.
                        personData.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
                // An empty id list only clears the screen; the queue is not replaced.
                if (listPersonData.size() > 0) {
                    // Capacity equals the number of ids, one slot for each info reply that may
                    // queue a face request.
                    getImageQueue = new LinkedBlockingQueue<>(listPersonData.size());

                    for (PersonData pd : listPersonData) {
                        byte[] personInfo = RecadasCommand.getPersonInfo(pd.personId);
                        RecadasCommunicator.getInstance().sendCommand(personInfo);
                        // Spaces the info requests 200 ms apart; the thread delivering this reply
                        // waits about 200 ms per id, which is 2 s for 10 people.
                        SystemClock.sleep(200);
                    }
                }

            }
        });
        // The first request goes out once the parser exists, so its replies reach it.
        byte[] allPersonId = RecadasCommand.getAllPersonId();
        RecadasCommunicator.getInstance().sendCommand(allPersonId);
    }


}
