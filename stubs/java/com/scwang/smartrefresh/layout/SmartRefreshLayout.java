package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Stand-in for SmartRefreshLayout 1.0.x, written for this app from its calls; not the library's code.
 * <p>
 * Holds one content view, with the header laid out just above it and the footer just below, both
 * clipped away until the content is pulled. Pulling down far enough (or autoRefresh) enters
 * Refreshing and calls the OnRefreshListener; pulling up when the content cannot scroll further
 * enters Loading and calls the OnLoadmoreListener, if load-more is enabled. finishRefresh and
 * finishLoadmore end those states and do nothing in any other state.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    /** autoRefresh starts the refresh this many ms later, on the main looper. */
    private static final int AUTO_REFRESH_DELAY = 400;
    /** The content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;

    private static DefaultRefreshHeaderCreater sHeaderCreater;
    private static DefaultRefreshFooterCreater sFooterCreater;

    private final RefreshKernel mKernel = new RefreshKernel() {
    };
    private final int mTouchSlop;

    private View mContentView;
    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private boolean mHeaderInitialized;
    private boolean mFooterInitialized;
    private int mHeaderHeight;
    private int mFooterHeight;

    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = false;
    // Set once the app calls setEnableLoadmore; listeners and the default footer then leave the
    // flag alone.
    private boolean mManualLoadmore = false;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;

    /** Current offset of the content: positive shows the header, negative the footer. */
    private int mSpinner;
    private float mTouchY;
    private boolean mDragging;
    private boolean mPullingDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findChildren();
        if (mRefreshHeader == null && sHeaderCreater != null) {
            setRefreshHeader(sHeaderCreater.createRefreshHeader(getContext(), this));
        }
        if (mRefreshFooter == null && sFooterCreater != null) {
            setRefreshFooter(sFooterCreater.createRefreshFooter(getContext(), this));
            // A layout with a footer offers load-more unless the app decided otherwise.
            if (!mManualLoadmore) {
                mEnableLoadmore = true;
            }
        }
    }

    /** Picks header, footer and content out of the children added by XML or code. */
    private void findChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isPart(child, mRefreshHeader) || isPart(child, mRefreshFooter)) {
                continue;
            }
            if (mRefreshHeader == null && child instanceof RefreshHeader) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (mRefreshFooter == null && child instanceof RefreshFooter) {
                mRefreshFooter = (RefreshFooter) child;
            } else if (mContentView == null) {
                mContentView = child;
            }
        }
    }

    private static boolean isPart(View child, RefreshInternal part) {
        return part != null && part.getView() == child;
    }

    @Override
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        return setRefreshHeader(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header, int width, int height) {
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader.getView());
        }
        mRefreshHeader = header;
        mHeaderInitialized = false;
        if (header != null) {
            addView(header.getView(), new LayoutParams(width, height));
        }
        return this;
    }

    private void setRefreshFooter(RefreshFooter footer) {
        if (mRefreshFooter != null) {
            removeView(mRefreshFooter.getView());
        }
        mRefreshFooter = footer;
        mFooterInitialized = false;
        if (footer != null) {
            addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        if (mContentView != null) {
            measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
            contentWidth = mContentView.getMeasuredWidth();
            contentHeight = mContentView.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(contentWidth + padH, widthMeasureSpec),
                resolveSize(contentHeight + padV, heightMeasureSpec));
        if (mRefreshHeader != null) {
            mHeaderHeight = measurePart(mRefreshHeader.getView(), widthMeasureSpec, padH);
            if (!mHeaderInitialized) {
                mHeaderInitialized = true;
                mRefreshHeader.onInitialized(mKernel, mHeaderHeight, mHeaderHeight);
            }
        }
        if (mRefreshFooter != null) {
            mFooterHeight = measurePart(mRefreshFooter.getView(), widthMeasureSpec, padH);
            if (!mFooterInitialized) {
                mFooterInitialized = true;
                mRefreshFooter.onInitialized(mKernel, mFooterHeight, mFooterHeight);
            }
        }
    }

    /** Header and footer take their own height (a fixed one, or as much as they need). */
    private int measurePart(View view, int widthMeasureSpec, int padH) {
        LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(getChildMeasureSpec(widthMeasureSpec, padH, lp.width), heightSpec);
        return view.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mContentView != null) {
            mContentView.layout(left, top, left + mContentView.getMeasuredWidth(),
                    top + mContentView.getMeasuredHeight());
        }
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            header.layout(left, top - mHeaderHeight, left + header.getMeasuredWidth(), top);
        }
        if (mRefreshFooter != null) {
            View footer = mRefreshFooter.getView();
            int bottom = getMeasuredHeight() - getPaddingBottom();
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + mFooterHeight);
        }
        // Heights may only now be known, e.g. after an autoRefresh before the first layout.
        if (mState == RefreshState.Refreshing) {
            mSpinner = mHeaderHeight;
        } else if (mState == RefreshState.Loading) {
            mSpinner = -mFooterHeight;
        }
        moveSpinner(mSpinner);
    }

    /**
     * Each offset is applied at once here, so a release or finish jumps straight to its position;
     * the library animates the content and its header or footer to the new offset.
     */
    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().setTranslationY(Math.max(spinner, 0));
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.getView().setTranslationY(Math.min(spinner, 0));
        }
        if (mContentView != null) {
            boolean headerOverContent = spinner > 0 && mRefreshHeader != null
                    && mRefreshHeader.getSpinnerStyle() != SpinnerStyle.Translate;
            mContentView.setTranslationY(headerOverContent ? 0 : spinner);
        }
    }

    /**
     * Drags start only from touch events that reach this layout here; the library also joins
     * nested scrolling, so a nested scrolling child can hand over its overscroll to start a pull.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev.getY() - mTouchY);
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchY;
                checkStartDrag(dy);
                if (mDragging) {
                    onDrag(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void checkStartDrag(float dy) {
        if (mDragging || mState != RefreshState.None || Math.abs(dy) <= mTouchSlop) {
            return;
        }
        if (dy > 0 && mEnableRefresh && !canScroll(mContentView, -1)) {
            mDragging = true;
            mPullingDown = true;
        } else if (dy < 0 && mEnableLoadmore && mLoadmoreListener != null && !canScroll(mContentView, 1)) {
            mDragging = true;
            mPullingDown = false;
        }
    }

    /** Whether the view, or any visible view inside it, can still scroll in that direction. */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * In this stub the content follows the finger at the fixed half rate with no limit; the
     * library slows the pull past the header or footer height and caps how far it can go.
     */
    private void onDrag(float dy) {
        if (mPullingDown) {
            int offset = Math.max(0, (int) (dy * DRAG_RATE));
            moveSpinner(offset);
            setState(offset >= mHeaderHeight && offset > 0
                    ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            if (mRefreshHeader != null) {
                mRefreshHeader.onPullingDown(percent(offset, mHeaderHeight), offset, mHeaderHeight, mHeaderHeight);
            }
        } else {
            int offset = Math.max(0, (int) (-dy * DRAG_RATE));
            moveSpinner(-offset);
            setState(offset >= mFooterHeight && offset > 0
                    ? RefreshState.ReleaseToLoad : RefreshState.PullToUpLoad);
        }
    }

    private static float percent(int offset, int height) {
        return height > 0 ? offset * 1f / height : 1f;
    }

    private void onRelease() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadmore();
        } else if (mState == RefreshState.PullDownToRefresh) {
            setState(RefreshState.PullDownCanceled);
            if (mRefreshHeader != null) {
                mRefreshHeader.onReleasing(0, 0, mHeaderHeight, mHeaderHeight);
            }
            moveSpinner(0);
            setState(RefreshState.None);
        } else if (mState == RefreshState.PullToUpLoad) {
            setState(RefreshState.PullUpCanceled);
            moveSpinner(0);
            setState(RefreshState.None);
        }
    }

    private void setState(RefreshState state) {
        RefreshState oldState = mState;
        if (oldState == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, oldState, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, oldState, state);
        }
    }

    private void startRefresh() {
        setState(RefreshState.RefreshReleased);
        if (mRefreshHeader != null) {
            mRefreshHeader.onRefreshReleased(this, mHeaderHeight, mHeaderHeight);
        }
        moveSpinner(mHeaderHeight);
        setState(RefreshState.Refreshing);
        if (mRefreshHeader != null) {
            mRefreshHeader.onStartAnimator(this, mHeaderHeight, mHeaderHeight);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        setState(RefreshState.LoadReleased);
        moveSpinner(-mFooterHeight);
        setState(RefreshState.Loading);
        if (mRefreshFooter != null) {
            mRefreshFooter.onStartAnimator(this, mFooterHeight, mFooterHeight);
        }
        if (mLoadmoreListener != null) {
            mLoadmoreListener.onLoadmore(this);
        }
    }

    /**
     * Starts a refresh as if the user had pulled: after {@value #AUTO_REFRESH_DELAY} ms on the main
     * looper (queued until attach if the view is not attached yet). Ignored unless idle.
     */
    public boolean autoRefresh() {
        if (mState != RefreshState.None || !mEnableRefresh) {
            return false;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.None && mEnableRefresh) {
                    setState(RefreshState.PullDownToRefresh);
                    setState(RefreshState.ReleaseToRefresh);
                    startRefresh();
                }
            }
        }, AUTO_REFRESH_DELAY);
        return true;
    }

    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    /** Ends a running refresh after delayed ms; the header closes after the ms its onFinish asks. */
    public SmartRefreshLayout finishRefresh(int delayed, final boolean success) {
        if (mState != RefreshState.Refreshing) {
            return this;
        }
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.Refreshing) {
                    return;
                }
                int closeDelay = mRefreshHeader != null ? mRefreshHeader.onFinish(SmartRefreshLayout.this, success) : 0;
                setState(RefreshState.RefreshFinish);
                close(RefreshState.RefreshFinish, closeDelay);
            }
        };
        if (delayed > 0) {
            postDelayed(finish, delayed);
        } else {
            finish.run();
        }
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        return finishLoadmore(true);
    }

    /** Ends a running load-more; the footer closes after the ms its onFinish asks. */
    public SmartRefreshLayout finishLoadmore(boolean success) {
        if (mState != RefreshState.Loading) {
            return this;
        }
        int closeDelay = mRefreshFooter != null ? mRefreshFooter.onFinish(this, success) : 0;
        setState(RefreshState.LoadFinish);
        close(RefreshState.LoadFinish, closeDelay);
        return this;
    }

    /** Puts the content back and returns to None, unless something else happened meanwhile. */
    private void close(final RefreshState finishState, int delay) {
        Runnable close = new Runnable() {
            @Override
            public void run() {
                if (mState == finishState) {
                    moveSpinner(0);
                    setState(RefreshState.None);
                }
            }
        };
        if (delay > 0) {
            postDelayed(close, delay);
        } else {
            close.run();
        }
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        if (!mManualLoadmore) {
            mEnableLoadmore = true;
        }
        return this;
    }

    public SmartRefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        setOnRefreshListener(listener);
        return setOnLoadmoreListener(listener);
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        mManualLoadmore = true;
        mEnableLoadmore = enable;
        return this;
    }

    public boolean isEnableLoadmore() {
        return mEnableLoadmore;
    }
}
