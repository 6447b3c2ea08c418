/*
 * Gives toolbar-based screens a shared custom toolbar. initToolbar finds the toolbar by the id a
 * subclass supplies, then finds the title, navigation and menu containers inside it. Every other
 * method acts only on whichever of those views were found. The navigation and menu containers are
 * rebuilt on each call: their children are removed and a new ImageView or TextView is added to
 * fill them, so repeated calls replace the content rather than stack it. The menu text and color
 * change methods edit that first child in place, so they only make sense after setMenuButtonText
 * has put a TextView there.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.JLog;

/**
 * 带Toolbar页面基类
 */

public abstract class BaseToolbarActivity extends BaseActivity {

    /**
     * All of these stay null when the toolbar id is not found, which turns every setter below into
     * a no-op. The title and the two containers are looked up only inside the toolbar view, not
     * the whole window.
     */
    protected ViewGroup mToolbar, mNavigationBtn, mToolbarMenu;
    protected TextView mTitle;

    @Override
    protected void initToolbar() {
        mToolbar = (ViewGroup) findViewById(getCustomToolbarId());
        // Returning early lets a layout without this toolbar still start, since the nested lookups
        // below would otherwise be called on a null parent.
        if (null == mToolbar) {
            JLog.D(TAG, "initToolbar--->no custom toolbar");
            return;
        }
        mTitle = (TextView) mToolbar.findViewById(getCustomTitleRes());
        // The navigation and menu ids come from overridable methods that default to 0, so a
        // subclass overrides them to point these fields at its own containers.
        mNavigationBtn = (ViewGroup) mToolbar.findViewById(getCustomNavigationLayoutRes());
        mToolbarMenu = (ViewGroup) mToolbar.findViewById(getCustomMenuLayoutRes());

    }

    /**
     * The title setters replace the Activity versions and write into the custom title view, doing
     * nothing when no title view was found.
     */
    @Override
    public void setTitle(int titleId) {
        if (null != mTitle) {
            mTitle.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (null != mTitle) {
            mTitle.setText(title);
        }
    }

    @Override
    public void setTitleColor(int textColor) {
        if (null != mTitle) {
            mTitle.setTextColor(textColor);
        }
    }

    /**
     * Paints the whole toolbar with a color int, while setToolbarDrawableId uses a drawable
     * resource as the background instead.
     */
    protected void setToolbarColor(int color) {
        if (null != mToolbar) {
            mToolbar.setBackgroundColor(color);
        }
    }

    protected void setToolbarDrawableId(@DrawableRes int resId) {
        if (null != mToolbar) {
            mToolbar.setBackgroundResource(resId);
        }
    }

    /**
     * Convenience overload whose click handler just closes this screen with finish().
     */
    protected void setNavigationButton(@DrawableRes int resId) {
        setNavigationButton(resId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setNavigationButton(@DrawableRes int resId, View.OnClickListener listener) {
        if (null != mNavigationBtn) {
            mNavigationBtn.removeAllViews();
            // A resource id of 0 or less hides the container and stops it from taking taps. For
            // example, setNavigationButton(0, l) removes a back button that an earlier call added.
            if (resId <= 0) {
                mNavigationBtn.setClickable(false);
                mNavigationBtn.setLongClickable(false);
                mNavigationBtn.setVisibility(View.GONE);
                return;
            }
            mNavigationBtn.setClickable(true);
            mNavigationBtn.setLongClickable(true);
            ImageView img = new ImageView(this);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setImageResource(resId);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // setPadding takes pixels, so the 5 is not scaled by screen density.
            mNavigationBtn.setPadding(5, 5, 5, 5);
            mNavigationBtn.addView(img, params);

            mNavigationBtn.setClickable(true);
            // A null listener falls back to finish(), so a visible navigation button always has a
            // click action.
            mNavigationBtn.setOnClickListener(listener == null ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            } : listener);
            mNavigationBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Image variant of the menu slot. Unlike the navigation button, the listener is passed through
     * as given, with no finish() fallback.
     */
    protected void setMenuButton(@DrawableRes int resId, View.OnClickListener listener) {
        if (null != mToolbarMenu) {
            mToolbarMenu.removeAllViews();
            if (resId <= 0x0) {
                mToolbarMenu.setClickable(false);
                mToolbarMenu.setLongClickable(false);
                mToolbarMenu.setVisibility(View.GONE);
                return;
            }
            mToolbarMenu.setClickable(true);
            mToolbarMenu.setLongClickable(true);
            mToolbarMenu.setOnClickListener(listener);
            ImageView img = new ImageView(this);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setImageResource(resId);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mToolbarMenu.setPadding(5, 5, 5, 5);
            mToolbarMenu.addView(img, params);
            mToolbarMenu.setVisibility(View.VISIBLE);
        }
    }

    protected void setMenuButtonText(@StringRes int strId, @ColorInt int textColor, View.OnClickListener listener) {
        setMenuButtonText(getString(strId), textColor, listener);
    }

    /**
     * Text variant of the menu slot: null or empty content hides it, otherwise a centered label in
     * the given color fills the container.
     */
    protected void setMenuButtonText(String content, @ColorInt int textColor, View.OnClickListener listener) {
        if (null != mToolbarMenu) {
            JLog.T(TAG, "setMenuButtonText--->" + textColor);
            mToolbarMenu.removeAllViews();
            if (TextUtils.isEmpty(content)) {
                mToolbarMenu.setClickable(false);
                mToolbarMenu.setLongClickable(false);
                mToolbarMenu.setVisibility(View.GONE);
                return;
            }
            mToolbarMenu.setClickable(true);
            mToolbarMenu.setLongClickable(true);
            TextView textView = new TextView(this);
            textView.setText(content);
            textView.setTextColor(textColor);
            // The float overload of setTextSize takes scaled pixels, so 15 follows the user's font
            // size setting.
            textView.setTextSize(15.0f);
            textView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mToolbarMenu.setPadding(5, 5, 5, 5);
            mToolbarMenu.addView(textView, params);
            mToolbarMenu.setOnClickListener(listener);
            mToolbarMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Edits the existing label instead of rebuilding it. An id of 0 or less hides the menu but
     * leaves its child and listener in place, and this method never makes the menu visible again.
     */
    protected void changeMenuButtonText(@StringRes int strId) {
        if (null != mToolbarMenu) {
            if (strId <= 0x0) {
                mToolbarMenu.setVisibility(View.GONE);
                return;
            }
            if (mToolbarMenu.getChildCount() > 0x0) {
                // Assumes the first child is the TextView added by setMenuButtonText.
                TextView textView = (TextView) mToolbarMenu.getChildAt(0);
                textView.setText(strId);
            }

        }
    }

    protected void changeMenuButtonTextColor(@ColorInt int color) {
        if (null != mToolbarMenu && mToolbarMenu.getChildCount() > 0x0) {
            TextView textView = (TextView) mToolbarMenu.getChildAt(0);
            textView.setTextColor(color);
        }
    }

    /**
     * Overloads without a color use the colorPrimary resource.
     */
    protected void setMenuButtonText(@StringRes int strId, View.OnClickListener listener) {
        setMenuButtonText(strId, ContextCompat.getColor(this, R.color.colorPrimary), listener);
    }

    protected void setMenuButtonText(String content, View.OnClickListener listener) {
        setMenuButtonText(content, ContextCompat.getColor(this, R.color.colorPrimary), listener);
    }

    /**
     * 顶部Toolbar资源ID
     *
     * @return
     */
    protected abstract int getCustomToolbarId();

    /**
     * Toolbbar中标题TextView的ID
     *
     * @return
     */
    protected abstract int getCustomTitleRes();

    /**
     * Toolbar中导航按钮的ID(返回上页或者关闭)
     *
     * @return
     */
    protected int getCustomNavigationLayoutRes() {
        // initToolbar looks up this id inside the toolbar for the navigation container, so
        // subclasses that have one override it.
        return 0x0;
    }

    /**
     * Toolbar中菜单按钮的ID
     *
     * @return
     */
    protected int getCustomMenuLayoutRes() {
        // Same arrangement as the navigation id, here for the menu container that the
        // setMenuButton methods fill.
        return 0x0;
    }
}
