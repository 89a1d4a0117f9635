/*
 * Button that centres its text and can paint its background as a GradientDrawable created on first
 * use. Every setter goes through initGd, which creates the drawable once and installs it as the
 * background. The first setter call therefore replaces any background the layout gave the button,
 * and later setters modify that same drawable.
 */
package com.weltarix.recadascommunicator.ui.weight;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

public class HcButton extends AppCompatButton  {
	public HcButton(Context context) {
		this(context,null);
	}

	public HcButton(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public HcButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(attrs);
	}

	public static final int[] EMPTY_STATE_SET = {};
	public static final int[] NORMAL_STATE_SET = {android.R.attr.state_empty, android.R.attr.state_enabled };
	public static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
	public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed };
	public static final int[] ENABLED_STATE_SET = { android.R.attr.state_enabled };

	protected GradientDrawable mGd;

	/**
	 * The guard keeps a single drawable per button, so colour, corners and stroke set in separate
	 * calls all accumulate on it.
	 */
	protected void initGd() {
		if (mGd != null)
			return;
		mGd = new GradientDrawable();
		setBackgroundDrawable(mGd);
	}

	protected void initView(AttributeSet attrs) {
		setGravity(Gravity.CENTER);
	}

	public void setColor(int color) {
		initGd();
		mGd.setColor(color);
	}

	public void setCornerRadii(float[] radius) {
		initGd();
		mGd.setCornerRadii(radius);
	}

	public void setCornerRadius(float radius) {
		initGd();
		mGd.setCornerRadius(radius);
	}

	/**
	 * GradientDrawable.setStroke takes its width in pixels, and the value passed here reaches it
	 * unchanged.
	 */
	public void setStroke(int dipWidth, int color) {
		initGd();
		mGd.setStroke(dipWidth, color);
	}

}
