/*
 * Static helpers for screen and layout geometry, display density and font scale, the system
 * brightness mode, and resetting the font configuration. Each method works only through the
 * Context or view passed to it, so no method depends on another.
 */
package com.weltarix.recadascommunicator.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.concurrent.Semaphore;

public class JKSystem{
	
	private static final String TAG = "JKSystem";
	
	private static  int nBattery =0;
	private static Semaphore mSemaphore;
	private static Camera cmCamera;

	/**
	 * Returns the smaller of the two size ratios; for example, 1080×1920 against a 540×1280 screen
	 * gives min(2.0, 1.5) = 1.5. A zero screen dimension yields Infinity or NaN from float
	 * division.
	 */
	public static float GetBestScale(int width, int height, int screenWidth,int screenHeight) {
		float scaleWidth = (float) width / (float) screenWidth;
		float scaleHeight = (float) height / (float) screenHeight;
		return scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
	}

	public static float GetDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static float GetFontSize(Context context) {
		return context.getResources().getConfiguration().fontScale;
	}

	/**
	 * An nOrientation of 0 puts the longer side in x, and any other value puts it in y; for
	 * example, an 800×480 view with 1 gives (480, 800).
	 */
	public static Point GetLayoutOrientation(ViewGroup viewGroup,
			int nOrientation) {
		final int width = viewGroup.getWidth();
		final int height = viewGroup.getHeight();
		Point point = new Point();
		if (nOrientation == 0) {
			point.x = Math.max(width, height);
			point.y = Math.min(width, height);
		} else {
			point.x = Math.min(width, height);
			point.y = Math.max(width, height);
		}
		return point;
	}
	
	/**
	 * Measures the layout without a parent. The width spec is derived from a zero parent spec, and
	 * the height is exact only when a positive height is set; otherwise it is unspecified, so the
	 * layout takes its content height.
	 */
	public static Point GetMeasureView(LinearLayout linearLayout){
		ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
		if(layoutParams == null){
			// A detached layout has no params, so it falls back to match-parent width and
			// wrap-content height.
			layoutParams = new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.FILL_PARENT,
				    ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int nWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		int nHeightSpec;
		if(layoutParams.height>0){
			nHeightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
		}else{
			nHeightSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		}
		linearLayout.measure(nWidthSpec, nHeightSpec);
		Point point = new Point();
		point.x = linearLayout.getMeasuredWidth();
		point.y = linearLayout.getMeasuredHeight();
		return point;
	}

	/**
	 * Applies the same ordering rule as GetLayoutOrientation, but to the display's pixel size.
	 */
	public static Point GetScreenOrientation(Context context, int nOrientation) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		Point point = new Point();
		if (nOrientation == 0) {
			point.x = Math.max(screenWidth, screenHeight);
			point.y = Math.min(screenWidth, screenHeight);
		} else {
			point.x = Math.min(screenWidth, screenHeight);
			point.y = Math.max(screenWidth, screenHeight);
		}
		return point;
	}
	/**
	 * 判断屏幕是否为自动亮度调解
	 */
	public static boolean IsAutomicBrightness(Context context) {
		boolean automicBrightness = false;
		try {
			// Any mode other than automatic gives false; a missing setting is logged and also
			// gives false.
			automicBrightness = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException ex) {
			Log.e(TAG, "判断屏幕是否为自动亮度调解失败.原因为" + ex.getMessage());
			ex.printStackTrace();
		}
		return automicBrightness;
	}

	public static void SetBrightnessType(Context context, boolean automatic) {
		// true writes the automatic mode and false writes the manual mode.
		int nAutomatic = automatic ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
				: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		// Writing the setting requires WRITE_SETTINGS permission.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, nAutomatic);
	}

    /**
     * 恢复默认字体大小
     */
	public static void SetDefaultFontSize(Context context) {  
        Resources resources = context.getResources();  
        // Applies a defaulted Configuration, whose font scale is 1.0, through this Context's
        // Resources.
        Configuration configuration = new Configuration();  
        configuration.setToDefaults();// 字体缩放为默认大小  
        resources.updateConfiguration(configuration,  
               resources.getDisplayMetrics());  
    }

}
