/*
 * Shows a list of strings as a tappable dialog-style activity and reports the index of the tapped
 * row over EventBus. A caller gets the Intent from LuanchActivity, which stores the list under
 * "Data". onCreate sizes the window, binds vlParents, reads that list back, and initData adds one
 * row per entry. A tap posts a MessageEvent carrying the row's position and closes the activity,
 * whose finish plays the exit animation.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.MessageEvent;
import com.weltarix.recadascommunicator.utils.JKSystem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class SelectDialogActivity extends Activity {

    /**
     * Replaced in onCreate by the "Data" extra, which must be present, because initData reads its
     * size.
     */
    ArrayList<String> a_tSelect = new ArrayList<>();
    @BindView(R.id.vlParents)
    LinearLayout vlParents;
    private long lastClickTime = 0;



    //激活Activity
    public static Intent LuanchActivity(Activity from, ArrayList<String> iData) {
        Intent t_Intent = new Intent(from, SelectDialogActivity.class);
        t_Intent.putExtra("Data", iData);
        return t_Intent;
    }

    // 控件双击事件拦截
    private boolean isFastClick() {
        // Taps less than a second apart count as one: a tap at 5000 ms is stored, and one at 5400
        // ms gives 400 < 1000 and is dropped. The initial 0 lets the first tap through.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.null_enter_200, R.anim.scalesmall_exit_200);
    }

    void initData() {
        for (int nIndex = 0; nIndex < a_tSelect.size(); nIndex++) {
            // A separator goes before every row but the first, so three entries give five
            // children: row, line, row, line, row.
            if (nIndex != 0) {
                View t_View = getLayoutInflater().inflate(R.layout.view_lineholder, null);
                vlParents.addView(t_View);
            }
            View t_View = getLayoutInflater().inflate(R.layout.view_selectholder, null);
            TextView tvName = t_View.findViewById(R.id.tvName);
            tvName.setText(a_tSelect.get(nIndex));
            // The loop variable changes each pass, so the listener captures this final copy of the
            // row's index.
            final int nSelect = nIndex;
            t_View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View iView) {
                    if (isFastClick())
                        return;
                    EventBus.getDefault().post(new MessageEvent(nSelect));
                    finish();
                }
            });
            vlParents.addView(t_View);
        }
    }

    @Override
    protected void onCreate(Bundle bSaved) {
        super.onCreate(bSaved);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window width is set before the content view is inflated.
        lp.width = JKSystem.GetScreenOrientation(this, 1).x;
        getWindow().setAttributes(lp);
        // A touch outside closes the dialog without posting any event.
        this.setFinishOnTouchOutside(true);

        this.setContentView(R.layout.activity_dialog_select);
        // Binding must follow setContentView so vlParents exists in the window.
        ButterKnife.bind(this);
        a_tSelect = getIntent().getStringArrayListExtra("Data");
        initData();
    }

}
