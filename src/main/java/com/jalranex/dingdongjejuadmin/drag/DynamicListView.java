package com.jalranex.dingdongjejuadmin.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalranex.dingdongjejuadmin.util.CUtil;

import java.util.Collections;
import java.util.List;

/**
 * 길게 눌러 끌면 항목 순서를 바꾸는 리스트뷰
 */
public class DynamicListView extends ListView {

    // 어댑터와 함께 쓰는 목록
    private List<String> mImageList = null;

    // 끌고 있는 항목의 위치
    private int mMobilePosition = INVALID_POSITION;
    private boolean mCellIsMobile = false;

    public DynamicListView(Context context) {
        super(context);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOnItemLongClickListener(mOnItemLongClickListener);
    }

    public void setImageList(List<String> imageList) {
        mImageList = imageList;
    }

    /**
     * 길게 누르면 끌기 시작
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (mImageList == null || position < 0 || position >= mImageList.size()) {
                return false;
            }
            CUtil.d("drag start : " + position);
            mMobilePosition = position;
            mCellIsMobile = true;
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mCellIsMobile) {
                    handleCellSwitch((int) event.getX(), (int) event.getY());
                    // 끄는 동안은 스크롤하지 않음
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCellIsMobile) {
                    CUtil.d("drag end : " + mMobilePosition);
                    mCellIsMobile = false;
                    mMobilePosition = INVALID_POSITION;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 손가락 아래 항목과 자리를 바꾼다.
     */
    private void handleCellSwitch(int x, int y) {
        int targetPosition = pointToPosition(x, y);
        if (targetPosition == INVALID_POSITION || targetPosition == mMobilePosition
                || targetPosition >= mImageList.size()) {
            return;
        }

        // 여러 칸을 한 번에 건너뛰어도 사이 항목 순서는 유지
        int step = targetPosition > mMobilePosition ? 1 : -1;
        while (mMobilePosition != targetPosition) {
            Collections.swap(mImageList, mMobilePosition, mMobilePosition + step);
            mMobilePosition += step;
        }

        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        CUtil.d("drag move : " + mMobilePosition);
    }
}
