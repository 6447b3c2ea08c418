/*
 * Shows a paged list of comments for the id passed in the launching intent under "pid", filled
 * from LMNetApiManager.apiLoadCommentList. initView binds the list view to an adapter over
 * commentList and hooks up pull-to-refresh and load-more, and initData starts the first load.
 * Every request goes through loadComments, whose callback appends the page to commentList,
 * notifies the adapter, advances nextPageIndex, and turns load-more off once the server's total
 * record count is reached. Refresh always restarts from page 0, which clears the list before the
 * new rows go in.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCommentBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.CommentAdapter;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import okhttp3.Request;

public class CommentActivity extends BaseToolbarActivity {

    private ListView commentListView;
    private SmartRefreshLayout refreshLayout;
    CommentAdapter commentAdapter;
    /**
     * Backing list shared with commentAdapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be replaced after initList.
     */
    ArrayList<LMCommentBean.RateRespListBean> commentList;
    /**
     * Page to request on the next load-more; it is set only after a successful response, so a
     * failed load-more retries the same page.
     */
    private int nextPageIndex;
    /**
     * Id sent with every comment request; overwritten from the intent in initData.
     */
    String pid = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void initView() {
        setTitle(R.string.title_comment);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentListView = (ListView) findViewById(R.id.comment_lv);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.comment_srl);
        initList();
        bindRefreshEvents();
    }

    /**
     * Pulling down reloads page 0, which clears the list in the callback, while pulling up asks
     * for nextPageIndex.
     */
    private void bindRefreshEvents() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadComments(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadComments(nextPageIndex);
            }
        });
    }

    /**
     * Must run before any load, since the load callback writes into commentList and notifies
     * commentAdapter.
     */
    private void initList() {
        commentList = new ArrayList<>();
        commentAdapter = new CommentAdapter(mContext,R.layout.item_comment,commentList);
        commentListView.setAdapter(commentAdapter);
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initData() {
        // Without an intent no request is made and the list stays empty; the progress dialog shown
        // here is dismissed by every callback branch.
        if (mIntent != null) {
            pid = mIntent.getStringExtra("pid");
            showProgress();
            loadComments(0);
        }
    }

    /**
     * Sends one page request; index is final so the anonymous callback can tell a first-page load
     * from a load-more when the reply arrives.
     */
    private void loadComments(final int index) {
        LMNetApiManager.getManager().apiLoadCommentList(pid, index, size, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object pData) {
                handleFailure(request, error, (LMErrorResponse) pData);
            }

            @Override
            public void onResponse(Object pData) {
                LMContentResponse response = (LMContentResponse) pData;
                handleSuccess(response);
            }

            void handleSuccess(LMContentResponse<LMCommentBean> response){
                // Both the refresh and load-more animations are finished whichever of the two
                // started the request, so neither spinner is left running.
                dismissProgress();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // Only a result code of "100" counts as success; any other reply leaves the list
                // untouched and is handed to the manager's error handling.
                if (response != null && "100".equals(response.getResultCode())) {
                    if (response.getResultContent() != null) {
                        LMCommentBean commentBean = response.getResultContent();
                        // 加载第一页时清空列表
                        if (index == 0) {
                            commentList.clear();
                            // Re-enabling here undoes an earlier end-of-data state, so paging can
                            // resume after a refresh.
                            refreshLayout.setEnableLoadmore(true);
                        }
                        commentList.addAll(commentBean.getRateRespList());
                        commentAdapter.notifyDataSetChanged();
                        // Derived from the page just loaded rather than incremented, so a refresh
                        // resets it to 1.
                        nextPageIndex = index + 1;
                        // 判断是否还有下一页
                        if (null != response.getPageInfo()) {
                            // With a size of 10 and 25 total records: page 0 sets nextPageIndex to
                            // 1 (10 < 25), page 1 sets it to 2 (20 < 25), and page 2 sets it to 3,
                            // where 30 >= 25 turns load-more off.
                            if ( nextPageIndex * size >= response.getPageInfo().getTotalRecords()) {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }
                    } else {
                        if (commentList!=null&&commentList.size()>=0) {

                        }

                    }
                } else {
                    if (commentList!=null&&commentList.size()>=0) {

                    }

                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            // A failure stops both spinners and the progress dialog but keeps the current rows and
            // nextPageIndex, then passes the error to handleApiError.
            void handleFailure(Request request, ApiError error, LMErrorResponse response){
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                dismissProgress();
                if (commentList!=null&&commentList.size()>=0) {

                }
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    protected int getCustomToolbarId() {
        return R.id.base_toolbar;
    }

    @Override
    protected int getCustomTitleRes() {
        return R.id.base_toolbar_title;
    }

    @Override
    protected int getCustomNavigationLayoutRes() {
        return R.id.base_toolbar_navigation;
    }

    @Override
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }

    /**
     * Builds the intent that opens this screen but does not start it; initData reads the id back
     * under the same "pid" key.
     */
    public static Intent startAction(Context mContext,String pid) {
        Intent it = new Intent(mContext, CommentActivity.class);
        it.putExtra("pid",pid);
        return it;
    }
}
