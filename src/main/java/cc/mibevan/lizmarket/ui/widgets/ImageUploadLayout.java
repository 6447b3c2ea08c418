/*
 * GridLayout subclass whose constructors all pass through the four-argument one, which calls
 * initAttributes with the given attributes and defaults. The context-only constructor goes
 * straight to GridLayout and skips initAttributes.
 */
package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

public class ImageUploadLayout extends GridLayout{
    public ImageUploadLayout(Context context) {
        super(context);
    }

    public ImageUploadLayout(Context context, AttributeSet attrs) {
        // Chains with 0 for defStyleAttr and then 0 for defStyleRes, so XML inflation reaches
        // initAttributes.
        this(context, attrs, 0);
    }

    public ImageUploadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ImageUploadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    }
}
