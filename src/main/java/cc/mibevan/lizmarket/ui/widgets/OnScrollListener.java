/*
 * Callback for a scroll change, carrying the new and old x and y offsets.
 */
package cc.mibevan.lizmarket.ui.widgets;

public interface OnScrollListener {
    void onScrollChanged(int x, int y, int oldX, int oldY);
}
