/*
 * A ScrollView that passes each scroll change, after the platform has handled it, to a single
 * listener. Only the listener set most recently receives reports, and setting null stops them.
 */
package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that passes every scroll change to an {@link OnScrollListener}.
 */
public class LMScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public LMScrollView(Context context) {
        super(context);
    }

    public LMScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LMScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // With no listener set, scrolling works as in a plain ScrollView.
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
