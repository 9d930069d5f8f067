/*
 * Image view that forces a square size: AppCompatImageView measures normally, then the measured
 * height is replaced by the measured width.
 */
package com.jalranex.dingdongjejuadmin.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 가로 길이만큼 세로 길이를 맞추는 정사각형 이미지뷰
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call must run first because it sets the width read below. A view measured 320
        // pixels wide then becomes 320 by 320, whatever the height spec asked.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
