/*
 * Item decoration that reserves a gap of dividerHeight below each item and half of dividerWidth on
 * each side. It paints solid bars of the given colour in the bottom gaps, spanning the parent's
 * width inside its padding. The sizes are used as given, in pixels.
 */
package com.weltarix.recadascommunicator.ui.weight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * <p>描述：RecycleView分割线
 */

public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {

	private int dividerHeight;
	private  int dividerWidth;
    private Paint dividerPaint = new Paint();

	public SimpleDividerDecoration(int dividColor,int height,int width){
		dividerPaint.setColor(dividColor);
		this.dividerHeight = height;
		this.dividerWidth = width;
	}

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
		outRect.bottom = dividerHeight;
		// Integer division splits the width between the two sides: 10 gives 5 and 5, while 9 gives
		// 4 and 4.
		outRect.left = dividerWidth/2;
		outRect.right = dividerWidth/2;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int childCount = parent.getChildCount();
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		// Stops one child short, so the last visible child gets no bar even though its bottom gap
		// is still reserved. Each bar starts at that child's bottom edge.
		for(int i=0;i<childCount-1;i++){
			View view = parent.getChildAt(i);
			c.drawRect(left,view.getBottom(),right,view.getBottom() + dividerHeight,dividerPaint);
		}
    }

}
