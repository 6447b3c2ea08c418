/*
 * Shows a FrameLayout holding a ViewPager, whose swiping can be switched off, with a row of
 * indicator dots over its bottom edge; setPages installs an adapter that asks the creator for a
 * fresh Holder for each page it builds. When looping is on and there is more than one item, the
 * adapter reports items × 300 pages and the pager starts on the first page of the middle round:
 * with 3 items it reports 900 pages and starts at 450. Pager positions are reduced modulo the item
 * count before they reach the page listener, the click listener and the dots, so page 452 of 3
 * items reports index 2. Dots are made only after setPageIndicator has been given at least two
 * drawable ids, and they are redrawn on each page selection. setCanLoop rebuilds the adapter and
 * keeps the current item index.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ConvenientBanner 2.0.x, written for this app from its calls; not the library's code.
 * <p>
 * A pager with one page per data item, each page made by a Holder from the creator given to
 * setPages, and an optional row of indicator dots over its bottom. When looping (the default, with
 * more than one page) the pager holds many rounds of the pages so it can be swiped past either end.
 * Clicks and page changes are reported with the index in the data list.
 */
public class ConvenientBanner<T> extends FrameLayout {
    /** How many rounds of the pages a looping pager holds. */
    private static final int LOOP_ROUNDS = 300;

    private final BannerPager pager;
    private final LinearLayout indicatorLayout;
    private final List<ImageView> dots = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    private List<T> datas = new ArrayList<>();
    private boolean canLoop = true;
    private int[] indicatorIds;
    private OnItemClickListener onItemClickListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new BannerPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(10);
        indicatorLayout.setPadding(padding, padding, padding, padding);
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null && !datas.isEmpty()) {
                    onPageChangeListener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateDots();
                if (onPageChangeListener != null && !datas.isEmpty()) {
                    onPageChangeListener.onPageSelected(realPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private boolean isLooping() {
        return canLoop && datas.size() > 1;
    }

    private int realPosition(int pagerPosition) {
        return datas.isEmpty() ? 0 : pagerPosition % datas.size();
    }

    /** Shows one page per item, starting at the first. */
    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas != null ? datas : new ArrayList<T>();
        pager.setAdapter(new BannerAdapter());
        // A looping pager starts at the first page of a middle round.
        pager.setCurrentItem(isLooping() ? LOOP_ROUNDS / 2 * this.datas.size() : 0, false);
        buildDots();
        return this;
    }

    public void setCanLoop(boolean canLoop) {
        if (this.canLoop == canLoop) {
            return;
        }
        this.canLoop = canLoop;
        if (holderCreator != null) {
            int current = realPosition(pager.getCurrentItem());
            pager.setAdapter(new BannerAdapter());
            pager.setCurrentItem(isLooping() ? LOOP_ROUNDS / 2 * datas.size() + current : current, false);
        }
    }

    /** Whether the user may swipe between pages. */
    public void setManualPageable(boolean manualPageable) {
        pager.manualPageable = manualPageable;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /** ids: the drawable of a dot, then that of the current page's dot. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        buildDots();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        switch (align) {
            case ALIGN_PARENT_LEFT:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case ALIGN_PARENT_RIGHT:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        return this;
    }

    /** One dot per page, once the indicator drawables are known. */
    private void buildDots() {
        indicatorLayout.removeAllViews();
        dots.clear();
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(5), 0, dp(5), 0);
            indicatorLayout.addView(dot);
            dots.add(dot);
        }
        updateDots();
    }

    private void updateDots() {
        int current = realPosition(pager.getCurrentItem());
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(i == current ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return isLooping() ? datas.size() * LOOP_ROUNDS : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int realPosition = realPosition(position);
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), realPosition, datas.get(realPosition));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** A ViewPager whose swiping can be switched off. */
    private static class BannerPager extends ViewPager {
        boolean manualPageable = true;

        BannerPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return manualPageable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return manualPageable && super.onTouchEvent(ev);
        }
    }
}
