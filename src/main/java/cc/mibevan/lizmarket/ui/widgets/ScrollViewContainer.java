package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 上下两页的容器（商品详情：上拉查看图文详情）<br/>
 * Each child is one page as tall as the container; the second sits below the first. Pulling up
 * at the bottom of the first page drags the second one in, pulling down at the top of the second
 * page drags the first back. On release the container slides to the second page (or back) when
 * the drag went far enough, otherwise it returns to where it started. Touches inside a page go to
 * the page as usual until such a pull begins.
 */
public class ScrollViewContainer extends RelativeLayout {

    private static final int PAGE_TOP = 0;
    private static final int PAGE_BOTTOM = 1;
    /**
     * A drag longer than this share of the page height switches the page on release.
     */
    private static final float SWITCH_RATIO = 1f / 6f;
    private static final int SLIDE_DURATION_MS = 300;

    private Scroller scroller;
    private int touchSlop;
    private int page = PAGE_TOP;

    private float downY;
    private float lastY;
    /**
     * True from the moment a pull between the pages begins until the finger leaves.
     */
    private boolean dragging;

    public ScrollViewContainer(Context context) {
        super(context);
        init(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(0, height * i, width, height * (i + 1));
            }
        }
        // Keeps the shown page in place when the container changes size, unless a pull or a
        // slide is moving it.
        if (!dragging && scroller.isFinished()) {
            scrollTo(0, page == PAGE_BOTTOM ? height : 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    scrollTo(0, scroller.getFinalY());
                }
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float dy = y - lastY;
                lastY = y;
                if (!dragging && Math.abs(y - downY) > touchSlop && shouldStartDrag(ev, dy)) {
                    dragging = true;
                    // The page loses the rest of this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    int target = (int) (getScrollY() - dy);
                    scrollTo(0, Math.max(0, Math.min(getHeight(), target)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                    return true;
                }
                break;
            default:
                if (dragging) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A pull starts when the finger moves up on the first page and nothing under it can scroll
     * further down, or moves down on the second page and nothing under it can scroll further up.
     */
    private boolean shouldStartDrag(MotionEvent ev, float dy) {
        if (page == PAGE_TOP && dy < 0) {
            return !canScrollAt(getChildAt(0), 1, ev);
        }
        if (page == PAGE_BOTTOM && dy > 0) {
            return !canScrollAt(getChildAt(1), -1, ev);
        }
        return false;
    }

    private boolean canScrollAt(View pageView, int direction, MotionEvent ev) {
        float x = ev.getX() + getScrollX() - pageView.getLeft();
        float y = ev.getY() + getScrollY() - pageView.getTop();
        return canScroll(pageView, direction, x, y);
    }

    /**
     * True when the view, or a descendant under the point (in the view's own coordinates), can
     * still scroll vertically in the given direction.
     */
    private boolean canScroll(View view, int direction, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float childX = x + group.getScrollX() - child.getLeft();
                float childY = y + group.getScrollY() - child.getTop();
                if (childX >= 0 && childY >= 0 && childX < child.getWidth() && childY < child.getHeight()
                        && canScroll(child, direction, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Slides to the other page when the pull went far enough, otherwise back to the page it began
     * on.
     */
    private void settle() {
        int height = getHeight();
        int scrollY = getScrollY();
        int distance = page == PAGE_TOP ? scrollY : height - scrollY;
        if (distance > height * SWITCH_RATIO) {
            page = page == PAGE_TOP ? PAGE_BOTTOM : PAGE_TOP;
        }
        int targetY = page == PAGE_BOTTOM ? height : 0;
        scroller.startScroll(0, scrollY, 0, targetY - scrollY, SLIDE_DURATION_MS);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
