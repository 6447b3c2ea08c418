/*
 * Base for fragments that carry a shared title bar. Once the view exists, it looks up the bar
 * container, the title text and the navigation and menu slots, and passes the bar to
 * addStatusBarHeight2Toolbar. It then makes the title white and calls initView and initData, in
 * that order. The protected setters let subclasses restyle the bar and fill the two side slots,
 * and each one skips its view when that view was not found in the layout.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.JLog;

/**
 * 描述: Fragment首页
 */
public abstract class MainFragment extends BaseFragment {

    /**
     * These are looked up in onViewCreated and stay null until then, or stay null for good when
     * the layout lacks the matching id, so every setter checks for null first.
     */
    protected ViewGroup main_fragment_toolbar;
    protected TextView fragment_toolbar_title;
    protected RelativeLayout fragment_toolbar_navigation;
    protected RelativeLayout fragment_toolbar_menu;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        JLog.D(TAG, "onViewCreated--->[savedInstanceState]: " + (savedInstanceState == null? "null" :savedInstanceState.toString()));

        main_fragment_toolbar = (ViewGroup) view.findViewById(R.id.base_toolbar);
        fragment_toolbar_title = (TextView) view.findViewById(R.id.base_toolbar_title);
        fragment_toolbar_navigation = (RelativeLayout) view.findViewById(R.id.base_toolbar_navigation);
        fragment_toolbar_menu = (RelativeLayout) view.findViewById(R.id.base_toolbar_menu);

        addStatusBarHeight2Toolbar(main_fragment_toolbar);
        // White is only the default: initView and initData run afterwards, so a subclass can call
        // setTitleColor there to change it.
        setTitleColor(Color.WHITE);

        // The toolbar references are filled in before these hooks run, so subclasses can call
        // setTitle, setMenu and the other setters from either of them.
        initView(view);
        initData();
    }

    protected void setTitleBarBackground(@DrawableRes int drawableResId){
        if(null != main_fragment_toolbar){
            main_fragment_toolbar.setBackgroundResource(drawableResId);
        }
    }

    protected void setTitleBarBackgroundColor(@ColorInt int color){
        if(null != main_fragment_toolbar){
            main_fragment_toolbar.setBackgroundColor(color);
        }
    }

    protected void setTitleColor(@ColorInt int color){
        if(null != fragment_toolbar_title){
            fragment_toolbar_title.setTextColor(color);
        }
    }

    protected void setTitle(@StringRes int titleResId){
        // This resolves the string resource with getString and hands off to the String overload,
        // which holds the null check.
        setTitle(getString(titleResId));
    }

    protected void setTitle(String title){
        if(null != fragment_toolbar_title){
            fragment_toolbar_title.setText(title);
        }
    }

    /**
     * A resId of 0 or below hides the menu area instead of adding an icon. Otherwise the icon
     * fills the area inside 10 px of padding, and the area becomes clickable with the given
     * listener.
     */
    protected void setMenu(@DrawableRes int resId, View.OnClickListener menuClickListener){
        if(null != fragment_toolbar_menu){
            if(resId <= 0){
                fragment_toolbar_menu.setVisibility(View.GONE);
            }else{
                ImageView img = new ImageView(mContext);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                img.setImageResource(resId);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                fragment_toolbar_menu.setPadding(10,10,10,10);
                fragment_toolbar_menu.addView(img, params);
                fragment_toolbar_menu.setClickable(true);
                fragment_toolbar_menu.setOnClickListener(menuClickListener);
                fragment_toolbar_menu.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Works like setMenu, but for the navigation slot. A resId of 0 or less hides the slot.
     * Otherwise the slot gets an ImageView with the drawable centred inside, becomes visible and
     * acts as a click target for the listener.
     */
    protected void setNavigationButton(@DrawableRes int resId, View.OnClickListener naviClickListener){
        if(null != fragment_toolbar_navigation){
            if(resId <= 0){
                fragment_toolbar_navigation.setVisibility(View.GONE);
            }else{
                ImageView img = new ImageView(mContext);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                img.setImageResource(resId);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // setPadding takes raw pixels, so this 10-pixel inset is not scaled by screen
                // density.
                fragment_toolbar_navigation.setPadding(10,10,10,10);
                fragment_toolbar_navigation.addView(img, params);
                fragment_toolbar_navigation.setClickable(true);
                fragment_toolbar_navigation.setOnClickListener(naviClickListener);
                fragment_toolbar_navigation.setVisibility(View.VISIBLE);
            }
        }
    }
}
