/*
 * Reports the vertical scroll position to one listener while the user touches the view and after
 * the finger lifts. On ACTION_UP a delayed message starts a loop in the handler that posts itself
 * again every 5 ms for as long as scrollY keeps changing. The loop ends once two reads match, so a
 * fling is tracked until it comes to rest.
 */
package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private int lastScrollY;
    private OnScrollListener scrollListener;

    public MyScrollView(Context context) {
        super(context, (AttributeSet) null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    /**
     * Each message compares the current scrollY with the last one and reports it. Example: if
     * lastScrollY is 400 and the view is at 430, it stores 430, reposts and reports 430; on the
     * next read at 430 nothing is reposted, and 430 is reported once more as the final position.
     */
    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            int scrollY = MyScrollView.this.getScrollY();
            if (MyScrollView.this.lastScrollY != scrollY) {
                MyScrollView.this.lastScrollY = scrollY;
                MyScrollView.this.scrollHandler.sendMessageDelayed(MyScrollView.this.scrollHandler.obtainMessage(), 5L);
            }

            if (MyScrollView.this.scrollListener != null) {
                MyScrollView.this.scrollListener.onScroll(scrollY);
            }

        }
    };

    public boolean onTouchEvent(MotionEvent event) {
        if (scrollListener != null) {
            // Refreshing lastScrollY on every touch event means the first handler comparison after
            // the finger lifts starts from the latest touch position.
            this.lastScrollY = this.getScrollY();
            this.scrollListener.onScroll(this.lastScrollY);
        }

        switch (event.getAction()) {
            // The 20 ms delay lets the fling start before the first comparison.
            case MotionEvent.ACTION_UP:
                this.scrollHandler.sendMessageDelayed(this.scrollHandler.obtainMessage(), 20L);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Inside this class this nested type hides the top-level OnScrollListener in the same package,
     * so callers must use MyScrollView.OnScrollListener.
     */
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
