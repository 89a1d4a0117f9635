/*
 * GridView that, when bInScroll is set, measures its height against a very large AT_MOST bound, so
 * it lays out every row at full height instead of scrolling internally. This lets it sit inside a
 * scrolling parent. The flag comes from the bInScroll XML attribute, default false, or from the
 * setter. The single-argument constructor reads no attributes.
 */
package com.weltarix.recadascommunicator.ui.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.weltarix.recadascommunicator.R;

public class JKGridView extends GridView {
	//是否可以在ScrollView中使用
	private boolean bInScroll;

	public JKGridView(Context context) {
		super(context);
	}

	public JKGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JKGridView);
		bInScroll = a.getBoolean(R.styleable.JKGridView_bInScroll, false);
		a.recycle();
	}

	public JKGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JKGridView);
		bInScroll = a.getBoolean(R.styleable.JKGridView_bInScroll, false);
		a.recycle();
	}

	/**
	 * 在ScrollView中使用时按AT_MOST测量，使高度展开显示全部内容
	 * Integer.MAX_VALUE >> 2的意思是右移两位，相当于除以2的2次方
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size within the 30 bits a MeasureSpec reserves for size; the top two
		// bits carry the mode.
		if (bInScroll) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The new value applies at the next measure pass, since this setter does not request a layout.
	 */
	public void setbInScroll(boolean bInScroll) {
		this.bInScroll = bInScroll;
	}
}
