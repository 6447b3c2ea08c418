package cc.mibevan.lizmarket.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.mibevan.lizmarket.ui.activity.BaseActivity;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.ViewUtil;

/**
 * Fragment基类<br/>
 * The content view comes from getContentViewId. Once it exists, initView and then initData run,
 * the same order as BaseActivity. onMyResume runs each time the page is shown to the user.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Log对应的tag
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * 上下文<br/>
     * Some subclasses set it in their constructor. Otherwise it is the host set in onAttach.
     */
    protected Context mContext;
    /**
     * 宿主Activity, set in onAttach when the host is a BaseActivity. It is kept after onDetach so
     * a late network callback can still dismiss the progress dialog.
     */
    protected BaseActivity mActivity;
    /**
     * 关闭页面的回调
     */
    protected OnBaseFragmentListener mListener;
    /**
     * 分页加载时每页的条数
     */
    public int size = 10;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        JLog.D(TAG, "onAttach--->");
        mContext = context;
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JLog.D(TAG, "onCreate--->[savedInstanceState]: " + (savedInstanceState == null ? "null" : savedInstanceState.toString()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JLog.D(TAG, "onCreateView--->");
        return inflater.inflate(getContentViewId(), container, false);
    }

    /**
     * MainFragment overrides this without calling super, so nothing but the two hooks may live
     * here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        JLog.D(TAG, "onViewCreated--->[savedInstanceState]: " + (savedInstanceState == null ? "null" : savedInstanceState.toString()));
        initView(view);
        initData();
    }

    @Override
    public void onStart() {
        JLog.D(TAG, "onStart--->");
        super.onStart();
    }

    @Override
    public void onResume() {
        JLog.D(TAG, "onResume--->");
        super.onResume();
        // A tab hidden by MainActivity is resumed with its host, but the user does not see it.
        if (!isHidden()) {
            onMyResume();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        JLog.D(TAG, "onHiddenChanged--->[hidden]: " + hidden);
        super.onHiddenChanged(hidden);
        // Shown while paused: onResume calls onMyResume later.
        if (!hidden && isResumed()) {
            onMyResume();
        }
    }

    @Override
    public void onPause() {
        JLog.D(TAG, "onPause--->");
        super.onPause();
    }

    @Override
    public void onStop() {
        JLog.D(TAG, "onStop--->");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        JLog.D(TAG, "onDestroyView--->");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        JLog.D(TAG, "onDestroy--->");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        JLog.D(TAG, "onDetach--->");
        super.onDetach();
    }

    protected abstract int getContentViewId();

    protected abstract void initView(View contentView);

    protected abstract void initData();

    /**
     * 每次页面显示时回调<br/>
     * From onResume when the fragment is not hidden, and when a hidden fragment is shown again.
     */
    protected void onMyResume() {
        JLog.D(TAG, "onMyResume--->");
    }

    public void setListener(OnBaseFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Uses the host activity's progress dialog. Does nothing before the fragment is attached.
     */
    public void showProgress() {
        if (mActivity != null) {
            mActivity.showProgress();
        }
    }

    public void dismissProgress() {
        if (mActivity != null) {
            mActivity.dismissProgress();
        }
    }

    /**
     * 给Toolbar添加statusBar的高度<br/>
     * Same as BaseActivity with isAdd true. A null toolbar is ignored; a WRAP_CONTENT or
     * MATCH_PARENT height is left alone, the larger top padding grows it already.
     */
    protected void addStatusBarHeight2Toolbar(ViewGroup toolbar) {
        if (toolbar == null) {
            JLog.W(TAG, "Toolbar is null.");
            return;
        }
        int statusBarHeight = ViewUtil.getStatusBarHeight(mContext);
        ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
        if (toolbarParams != null && toolbarParams.height >= 0) {
            toolbarParams.height += statusBarHeight;
            toolbar.setLayoutParams(toolbarParams);
        }
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    /**
     * 页面结束回调
     */
    public interface OnBaseFragmentListener {
        /**
         * @param newIntent the page to open after the host closes, or null to only close it
         */
        void onFinish(Intent newIntent);
    }
}
