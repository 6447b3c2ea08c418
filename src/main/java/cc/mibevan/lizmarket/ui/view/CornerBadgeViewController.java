/*
 * Shows a small count badge or a dot-style notification badge on a corner of any ViewGroup. The
 * two badge views are attached once through the chained setters, then toggled by the show and
 * dismiss methods. Showing one badge hides the other, so at most one is visible after any show
 * call.
 */
package cc.mibevan.lizmarket.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CornerBadgeViewController<T extends ViewGroup> {
    /**
     * Container that receives both badges as extra children; the controller only changes its
     * clipping flags and child list.
     */
    private T itemView;
    private View countBadge;
    private View notificationBadge;
    private TextView countTextView;

    public CornerBadgeViewController(T view) {
        this.itemView = view;
        // Both clipping flags are turned off so a badge laid out at or past the container's edge
        // or padding still draws instead of being cut off.
        this.itemView.setClipChildren(false);
        this.itemView.setClipToPadding(false);
    }

    /**
     * Adds the count badge as a wrap_content child of the container and finds its TextView by id
     * inside the badge. Returns this so both setters can be chained.
     */
    public CornerBadgeViewController setCornerBadgeCount(View cornerBadge, int textViewId) {
        this.countBadge = cornerBadge;
        this.countTextView = (TextView) countBadge.findViewById(textViewId);
        this.itemView.addView(countBadge, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public CornerBadgeViewController setCornerBadgeNotification(View cornerBadge) {
        this.notificationBadge = cornerBadge;
        this.itemView.addView(notificationBadge, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public void showCountBadge(int count, int maxCount) {
        // Any missing view or non-positive number returns early and leaves both badges as they
        // were, so a zero count does not hide an already visible badge.
        if (countBadge == null || countTextView == null || count <= 0 || maxCount <= 0) {
            return;
        }

        if (notificationBadge != null) {
            notificationBadge.setVisibility(View.INVISIBLE);
        }

        String text;
        // Caps the label, for example count 120 with maxCount 99 gives "99+", while count 5 gives
        // "5".
        if (count > maxCount) {
            text = String.valueOf(maxCount) + "+";
        } else {
            text = String.valueOf(Math.max(0, count));
        }

        countTextView.setText(text);
        countBadge.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the count badge before showing the dot; does nothing at all when no notification badge
     * was attached.
     */
    public void showNotificationBadge() {
        if (notificationBadge != null) {
            if (countBadge != null) {
                countBadge.setVisibility(View.INVISIBLE);
            }
            notificationBadge.setVisibility(View.VISIBLE);
        }
    }

    public void dismissCountBadge() {
        if (countBadge != null) {
            countBadge.setVisibility(View.INVISIBLE);
        }
    }

    public void dismissNotificationBadge() {
        if (notificationBadge != null) {
            notificationBadge.setVisibility(View.INVISIBLE);
        }
    }

    public T getItemView() {
        return itemView;
    }
}
