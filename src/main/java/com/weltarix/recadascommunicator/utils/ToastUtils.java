/*
 * Shows toasts. Two methods inflate the toast_custom layout at the screen center, choose the
 * success or failure face-position message by the boolean, and show or hide the tick icon to
 * match; the third wraps Toast.makeText.
 */
package com.weltarix.recadascommunicator.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.recadascommunicator.R;

/**
 * toast工具类
 */
public class ToastUtils {

    public static void showCustomToast(Context context, boolean type, int time) {
        Toast toast = new Toast(context);
        //设置显示位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        //根据布局获取view
        View view = View.inflate(context, R.layout.toast_custom, null);
        //根据id获取view里面的控件
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        ImageView ivSuccess = (ImageView) view.findViewById(R.id.ivSuccess);
        //设置控件的数据
        if (type) {
            tvMessage.setText(R.string.check_face_position_success);
            ivSuccess.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setText(R.string.check_face_position_failed);
            // GONE, unlike INVISIBLE, also frees the layout space of the hidden icon.
            ivSuccess.setVisibility(View.GONE);
        }
        //将布局展示出来
        toast.setView(view);
        // time goes straight to setDuration, so callers are expected to pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(time);
        toast.show();
    }

    public static void showSuccessToast(Context context, boolean type) {
        Toast toast = new Toast(context);
        //设置显示位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        //根据布局获取view
        View view = View.inflate(context, R.layout.toast_custom, null);
        //根据id获取view里面的控件
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        ImageView ivSuccess = (ImageView) view.findViewById(R.id.ivSuccess);
        //设置控件的数据
        if (type) {
            tvMessage.setText(R.string.check_face_position_success);
            ivSuccess.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setText(R.string.check_face_position_failed);
            ivSuccess.setVisibility(View.GONE);
        }
        //将布局展示出来
        toast.setView(view);
        // Same as showCustomToast except that no duration is set, so the Toast default is used.
        toast.show();
    }

    public static void showToast(Context cxt, String msg, int flag) {
        // flag is the toast duration passed to makeText.
        Toast.makeText(cxt, msg, flag).show();
    }

}
