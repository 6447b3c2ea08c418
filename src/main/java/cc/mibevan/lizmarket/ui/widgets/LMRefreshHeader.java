/*
 * Supplies a pull-to-refresh header that shows a centred frame animation on the page background
 * colour. The refresh layout hands over its kernel in onInitialized and calls onStartAnimator when
 * a refresh begins, which starts the animation. When the state becomes RefreshFinish,
 * onStateChanged stops the animation and loads a fresh copy of the drawable, so the next pull
 * starts from the first frame. Most other callbacks are left empty, so the header does not react
 * to drag distance, release or colour changes.
 */
package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class LMRefreshHeader extends RelativeLayout implements RefreshHeader {
    private final String logTag = getClass().getSimpleName();
    private RefreshKernel refreshKernel;
    private Context context;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;

    public LMRefreshHeader(Context context) {
        super(context);
        // Must be set before setupViews, because setupViews reads this field for the background
        // colour.
        this.context = context;
        setupViews();
    }

    public LMRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    public LMRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupViews();
    }

    public LMRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setupViews();
    }


    /**
     * Builds the single child view, so every constructor calls it exactly once after the context
     * is stored.
     */
    private void setupViews() {
        loadingImage = new ImageView(getContext());
        // The cast only succeeds if the drawable resource is a frame animation list; any other
        // drawable type throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_pull_down_refresh);
        loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loadingImage.setImageDrawable(loadingAnimation);
        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 5 dp is converted to pixels for the current density, so on a 3x screen the image gets 15
        // px above and below it.
        p.setMargins(0, ViewUtil.dp2px(getContext(), 5), 0, ViewUtil.dp2px(getContext(), 5));
        addView(loadingImage, p);
        setBackgroundColor(ContextCompat.getColor(context, R.color.bg_page));
    }

    @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onRefreshReleased(RefreshLayout layout, int height, int extendHeight) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down together with the content rather than stay fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        // Keeps the kernel the layout passes in; no other shown method reads it.
        this.refreshKernel = kernel;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // The layout waits this many milliseconds (300) after finishing before the header springs
        // back.
        return 300;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only RefreshFinish is handled; every other new state leaves the animation as it is.
        switch (newState){
            case RefreshFinish:
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                    // stop() freezes the drawable on its current frame, so it is detached and
                    // replaced by a newly loaded copy that will start from frame one on the next
                    // refresh.
                    loadingImage.setImageDrawable(null);
                    loadingAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_pull_down_refresh);
                    loadingImage.setImageDrawable(loadingAnimation);
                }
                break;
        }
    }
}
