/*
 * Edit text that, on Android 8.0 (API 26) and later, reports AUTOFILL_TYPE_NONE so autofill does
 * not offer to fill it; older versions return the inherited value.
 */
package com.weltarix.recadascommunicator.ui.weight;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class HcEditText extends AppCompatEditText {
	public HcEditText(Context context) {
		this(context, null);
	}

	public HcEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HcEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public int getAutofillType() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return AUTOFILL_TYPE_NONE;
		} else {
			return super.getAutofillType();
		}
	}
}
