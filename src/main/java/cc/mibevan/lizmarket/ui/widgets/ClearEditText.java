package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带清除按钮的输入框<br/>
 * The right compound drawable is the clear icon: it shows only while the field has focus and
 * text, and a tap on it empties the field. The icon is the drawableRight (or drawableEnd) from
 * the layout, or the platform's clear icon when the layout sets none.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    private Drawable clearDrawable;
    /**
     * The other three compound drawables from the layout, kept while the icon comes and goes.
     */
    private Drawable startDrawable, topDrawable, bottomDrawable;
    private boolean focused;
    /**
     * A focus listener set by a caller. This view is its own focus listener and passes every
     * change on.
     */
    private OnFocusChangeListener outerFocusListener;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Drawable[] relative = getCompoundDrawablesRelative();
        Drawable[] absolute = getCompoundDrawables();
        clearDrawable = relative[2] != null ? relative[2] : absolute[2];
        startDrawable = relative[0] != null ? relative[0] : absolute[0];
        topDrawable = absolute[1];
        bottomDrawable = absolute[3];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        }
        if (clearDrawable != null && clearDrawable.getBounds().isEmpty()) {
            // Sized to the text height so the platform icon does not stretch the field.
            int size = clearDrawable.getIntrinsicWidth() > 0 ? clearDrawable.getIntrinsicWidth() : (int) getTextSize();
            int maxSize = (int) (getTextSize() * 1.5f);
            if (size > maxSize) {
                size = maxSize;
            }
            clearDrawable.setBounds(0, 0, size, size);
        }
        focused = hasFocus();
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (focused) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setClearIconVisible(false);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        outerFocusListener = l;
    }

    /**
     * A tap that ends inside the icon's horizontal span empties the field.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            int iconLeft = getWidth() - getTotalPaddingRight();
            int iconRight = getWidth() - getPaddingRight();
            if (event.getX() >= iconLeft && event.getX() <= iconRight) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        setClearIconVisible(hasFocus && getText() != null && getText().length() > 0);
        if (outerFocusListener != null) {
            outerFocusListener.onFocusChange(v, hasFocus);
        }
    }

    private void setClearIconVisible(boolean visible) {
        setCompoundDrawablesRelative(startDrawable, topDrawable, visible ? clearDrawable : null, bottomDrawable);
    }
}
