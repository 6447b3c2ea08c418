/*
 * Wraps one inflated home-screen section together with its data bean and the layout params the
 * host should use when adding it. Child views are looked up by id on demand and kept in a map, so
 * repeated lookups skip findViewById.
 */
package cc.mibevan.lizmarket.ui.view;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.mibevan.lizmarket.bean.LMHomeBean;

public class LMHomeComponent {

    private final String className = getClass().getSimpleName();
    private Context context;
    private LMHomeBean homeBean;
    private View component;
    /**
     * Cache from view id to the view found under the component root, filled lazily by getView.
     */
    private ArrayMap<Integer, View> componentViews;
    private ViewGroup.LayoutParams layoutParams;

    public LMHomeComponent(Context mContext, LMHomeBean bean, View view, ViewGroup.LayoutParams params) {
        this.context = mContext;
        this.homeBean = bean;
        this.component = view;
        this.layoutParams = params;
        componentViews = new ArrayMap<>();
    }

    public LMHomeComponent(Context mContext, LMHomeBean bean, int layoutId, ViewGroup.LayoutParams params) {
        // Inflates with a null parent, so the layout root's own layout attributes are not applied;
        // the params passed in are kept separately for the caller.
        this(mContext, bean, LayoutInflater.from(mContext).inflate(layoutId, null), params);
    }

    /**
     * Returns the cached view for an id, or finds and caches it on first use. A missing id caches
     * null, so later calls return null without searching again. The cast is unchecked, so asking
     * for the wrong view type fails with ClassCastException where the caller assigns the result.
     */
    public <T extends View> T getView(int resId) {
        View view;
        if (componentViews.containsKey(resId)) {
            view = componentViews.get(resId);
        } else {
            view = component.findViewById(resId);
            componentViews.put(resId, view);
        }
        return (T) view;
    }


    public LMHomeBean getHomeBean() {
        return homeBean;
    }

    public void setHomeBean(LMHomeBean homeBean) {
        this.homeBean = homeBean;
    }

    public View getComponent() {
        return component;
    }

    public void setComponent(View component) {
        this.component = component;
    }

    public ArrayMap<Integer, View> getComponentViews() {
        return componentViews;
    }

    public void setComponentViews(ArrayMap<Integer, View> componentViews) {
        this.componentViews = componentViews;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
