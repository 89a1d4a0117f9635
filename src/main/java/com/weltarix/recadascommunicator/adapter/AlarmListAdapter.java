/*
 * Binds a list of alarm records to list rows. Each row shows a text label picked from the record's
 * numeric alarm type, the record's time string, and an icon background that cycles with row
 * position. The adapter keeps the caller's list reference and reads it on every getCount and
 * getView call. Rows are recycled through a holder kept in the view tag, so the three child views
 * are looked up only when a row is first inflated.
 */
package com.weltarix.recadascommunicator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.AlarmData;

import java.util.ArrayList;

public class AlarmListAdapter extends BaseAdapter {
    private boolean finishTasks = false;

    private int mLastPosition;

    private View mLastView;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 报警信息
     */
    protected ArrayList<AlarmData> mAlarmList;

    public AlarmListAdapter(Context context, ArrayList<AlarmData> alarmList) {
        mAlarmList = alarmList;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return (mAlarmList != null) ? mAlarmList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Records are not handed out through the adapter: this returns null and getItemId returns
        // 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Only a new row is inflated and searched for its child views; a recycled row brings its
        // holder in the tag set below.
        if (convertView == null) {

            // Passing the parent with false gives the row the parent's layout params without
            // attaching it, since the list view attaches rows itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_list, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.type = (TextView) convertView.findViewById(R.id.tvType);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position indexes the same list getCount measured, so it must stay below that count.
        AlarmData alarmData = mAlarmList.get(position);
        // Starts empty so a type code with no case below leaves the label blank; e.g. code 3
        // matches nothing and shows no text.
        String alarmType = "";
        switch (alarmData.alarmType) {
            case 1:
                alarmType = mContext.getString(R.string.careful);
                break;
            case 2:
                alarmType = mContext.getString(R.string.look_forward);
                break;
            case 10:
                alarmType = mContext.getString(R.string.call);
                break;
            case 5:
                alarmType = mContext.getString(R.string.yawn);
                break;
            case 11:
                alarmType = mContext.getString(R.string.belt);
                break;
            case 13:
                alarmType = mContext.getString(R.string.driver_abnormal);
                break;
            case 4:
                alarmType = mContext.getString(R.string.tired);
                break;
            case 42:
                alarmType = mContext.getString(R.string.over_speed);
                break;
            case 21:
                alarmType = mContext.getString(R.string.trouble);
                break;
            case 25:
                alarmType = mContext.getString(R.string.infrared_blocking);
                break;
            case 40:
                alarmType = mContext.getString(R.string.illegal);
                break;
            case 30:
                alarmType = mContext.getString(R.string.dangerous_offset);
                break;
            case 31:
                alarmType = mContext.getString(R.string.dangerous_near);
                break;
            case 20:
                alarmType = mContext.getString(R.string.no_driver);
                break;
            case 12:
                alarmType = mContext.getString(R.string.smoke);
                break;
            case 32:
                alarmType = mContext.getString(R.string.departure);
                break;
            default:
                break;
        }
        // Text is set on every bind, the blank case included, so a recycled row never keeps a
        // previous row's label.
        viewHolder.type.setText(alarmType);
        viewHolder.time.setText(alarmData.alarmTime);
        // 按位置轮流使用三种图标背景
        int mod = position % 3;
        // Example: position 4 gives 4 % 3 = 1, so blue; positions 0, 3 and 6 are yellow. The
        // default branch also lets the compiler see this final local assigned on every path.
        final int idIcon;
        switch (mod) {
            case 0:
                idIcon = R.drawable.shaper_alarm_list_yellow;
                break;
            case 1:
                idIcon = R.drawable.shaper_alarm_list_blue;
                break;
            case 2:
                idIcon = R.drawable.shaper_alarm_list_green;
                break;
            default:
                idIcon = R.drawable.shaper_alarm_list_blue;
        }
        viewHolder.icon.setImageResource(idIcon);
        return convertView;
    }

    /**
     * Holds the row's child views in its tag so rebinding skips findViewById.
     */
    private static class ViewHolder {
        TextView type;
        TextView time;
        ImageView icon;
    }
}
