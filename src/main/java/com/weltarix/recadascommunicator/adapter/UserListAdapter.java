/*
 * Shows person records as rows with a photo decoded from image bytes, a name and an ID, and lets
 * the user send a delete command. Tapping a row's container toggles its delete area; tapping that
 * area builds a delete command from the person's ID and hands it to the shared communicator. The
 * adapter rereads the caller's list on each bind and caches child views in a holder kept in the
 * view tag.
 */
package com.weltarix.recadascommunicator.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.PersonData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.utils.JKConvert;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {
    private boolean finishTasks = false;

    private int mLastPosition;

    private View mLastView;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 人员信息
     */
    protected ArrayList<PersonData> mPersonData;

    public UserListAdapter(Context context, ArrayList<PersonData> personData) {
        mPersonData = personData;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown instead of failing.
        return (mPersonData != null) ? mPersonData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.userlist_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.photo = (ImageView) convertView.findViewById(R.id.ivImage);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.id = (TextView) convertView.findViewById(R.id.tvId);
            viewHolder.llDelete = (RelativeLayout) convertView.findViewById(R.id.llDelete);
            viewHolder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rlContainer);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final PersonData personData = mPersonData.get(position);
        viewHolder.name.setText("名称：" + personData.personName);
        viewHolder.id.setText("ID：" + JKConvert.getLong(personData.personId, 0));
        if (personData.imageData != null) {
            // The photo is decoded on every bind; bytes that are not a decodable image yield a
            // null bitmap, which clears the view.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(personData.imageData, 0, personData.imageData.length);
            viewHolder.photo.setImageBitmap(bitmap);
        } else {
            // A recycled row may still show the previous person's photo.
            viewHolder.photo.setImageBitmap(null);
        }
        // Listeners are replaced on every bind so the captured personData is this row's current
        // person, not the one a recycled view first showed.
        viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] commandData = RecadasCommand.deletePersonCommand(personData.personId);
                // Only the command is sent; the list and this row are left unchanged here.
                RecadasCommunicator.getInstance().sendCommand(commandData);

            }
        });

        // Copied to a final local so the anonymous listener below can capture it.
        final RelativeLayout rlDelete =  viewHolder.llDelete;
        viewHolder.rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between VISIBLE and GONE; any other state, such as INVISIBLE, becomes
                // VISIBLE.
                rlDelete.setVisibility(rlDelete.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout llDelete;
        RelativeLayout rlContainer;
        ImageView photo;
        TextView name;
        TextView id;
    }
}
