// Stand-in for AndroidSwipeLayout (com.daimajia.swipe): SwipeLayout, a FrameLayout-like view
// whose last child is the surface and whose other children are bottom views tied to an edge by
// addDrag. A horizontal swipe moves the surface and reveals the bottom view of that edge: it lies
// still underneath (LayDown) or is pulled in beside the surface (PullOut). On release the row
// snaps open when more than half of the bottom view shows, else closed. Taps and vertical moves
// reach the children as usual, so clicks pass on.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown,
        PullOut
    }

    public enum DragEdge {
        Left,
        Top,
        Right,
        Bottom
    }

    private final Map<DragEdge, View> mDragEdges = new EnumMap<>(DragEdge.class);
    private final int mTouchSlop;
    private ShowMode mShowMode = ShowMode.PullOut;
    /** The surface's horizontal offset: negative shows the Right edge's view, positive the Left. */
    private int mOffset;
    private int mStartOffset;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    public void addDrag(DragEdge edge, View child) {
        mDragEdges.put(edge, child);
        requestLayout();
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeChildren();
    }

    private void placeChildren() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int surfaceLeft = getPaddingLeft() + mOffset;
        int surfaceRight = surfaceLeft + surface.getMeasuredWidth();
        int top = getPaddingTop();
        surface.layout(surfaceLeft, top, surfaceRight, top + surface.getMeasuredHeight());

        View rightView = mDragEdges.get(DragEdge.Right);
        if (rightView != null && rightView != surface) {
            int width = rightView.getMeasuredWidth();
            int viewLeft = mShowMode == ShowMode.LayDown
                    ? getWidth() - getPaddingRight() - width : surfaceRight;
            rightView.layout(viewLeft, top, viewLeft + width, top + rightView.getMeasuredHeight());
            rightView.setVisibility(mOffset < 0 ? VISIBLE : INVISIBLE);
        }
        View leftView = mDragEdges.get(DragEdge.Left);
        if (leftView != null && leftView != surface) {
            int width = leftView.getMeasuredWidth();
            int viewLeft = mShowMode == ShowMode.LayDown ? getPaddingLeft() : surfaceLeft - width;
            leftView.layout(viewLeft, top, viewLeft + width, top + leftView.getMeasuredHeight());
            leftView.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        }
    }

    private int minOffset() {
        View rightView = mDragEdges.get(DragEdge.Right);
        return rightView == null ? 0 : -rightView.getMeasuredWidth();
    }

    private int maxOffset() {
        View leftView = mDragEdges.get(DragEdge.Left);
        return leftView == null ? 0 : leftView.getMeasuredWidth();
    }

    private void setOffset(int offset) {
        mOffset = Math.max(minOffset(), Math.min(maxOffset(), offset));
        placeChildren();
        invalidate();
    }

    /** Opens towards the side the surface moved to when past half way, else closes. */
    private void settle() {
        if (mOffset < 0) {
            setOffset(mOffset < minOffset() / 2 ? minOffset() : 0);
        } else if (mOffset > 0) {
            setOffset(mOffset > maxOffset() / 2 ? maxOffset() : 0);
        }
    }

    /** Starts a drag once the finger has moved horizontally past the touch slop. */
    private boolean startDragIfSwiping(MotionEvent event) {
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                && (minOffset() < 0 || maxOffset() > 0)) {
            mDragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mStartOffset = mOffset;
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragging || startDragIfSwiping(event);
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mStartOffset = mOffset;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfSwiping(event)) {
                    setOffset(mStartOffset + Math.round(event.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    settle();
                }
                return true;
            default:
                return true;
        }
    }
}
