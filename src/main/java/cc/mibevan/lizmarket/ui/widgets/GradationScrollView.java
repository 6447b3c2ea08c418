package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 渐变标题栏用的ScrollView<br/>
 * Reports each scroll change to its listener, so a title bar can fade with the scroll position.
 */
public class GradationScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener = null;

    public GradationScrollView(Context context) {
        super(context);
    }

    public GradationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradationScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
            // y is how far the content is scrolled from the top. Up means back toward the top.
            scrollViewListener.onScroll(oldy, y, y < oldy);
        }
    }

    public interface ScrollViewListener {

        void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy);

        /**
         * @param oldy the previous scroll position
         * @param y    the current scroll position, 0 at the top
         * @param isUp true while moving back toward the top
         */
        void onScroll(int oldy, int y, boolean isUp);
    }
}
