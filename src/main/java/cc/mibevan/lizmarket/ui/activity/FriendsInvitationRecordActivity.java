/*
 * Shows the list of users the current user has invited, how many there are, and the name of the
 * most recent invitee. initView finds the views and attaches an adapter backed by invitedUsers.
 * initData then fires two independent requests. One fills the name label from the first entry of
 * its result; the other replaces the list contents and the count. When the record request fails or
 * returns nothing while no rows are shown yet, an empty placeholder replaces the list and the
 * count reads 0.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMInvitationFriendBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 邀请记录
 */

public class FriendsInvitationRecordActivity extends BaseToolbarActivity {

    private SmartRefreshLayout refreshLayout; // 邀请记录刷新layout
    private ListViewCompat listView;
    /**
     * Backing list shared with the adapter by reference; it must be changed in place and followed
     * by notifyDataSetChanged, since reassigning it would leave the adapter reading the old list.
     */
    private List<LMInvitationFriendBean> invitedUsers;
    private CommonAdapter<LMInvitationFriendBean> adapter;
    private TextView latestNameText;
    private TextView countText;
    private LinearLayout emptyLayout;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_friends_invitation_record;
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.friends_invitation_record_refreshlayout);

        listView = (ListViewCompat) findViewById(R.id.friends_invitation_record_listview);
        emptyLayout = (LinearLayout) findViewById(R.id.friends_empty_layout); //空白页面
        latestNameText = (TextView) findViewById(R.id.friends_name_tv);
        countText = (TextView) findViewById(R.id.friends_count_tv);

        // setupAdapter dereferences listView, so it has to run after the findViewById calls above.
        setupAdapter();
    }

    private void setupAdapter() {
        // Created before the adapter so the adapter receives this exact, non-null list instance.
        invitedUsers = new ArrayList<>();
        adapter = new CommonAdapter<LMInvitationFriendBean>(
                mContext, R.layout.item_friends_invitation_record, invitedUsers) {
            @Override
            protected void convert(ViewHolder holder, LMInvitationFriendBean item, int position) {
                bindItemView(holder, item, position);
            }

            // A null item writes nothing, so the recycled row keeps whatever it showed before.
            protected void bindItemView(ViewHolder viewHolder, LMInvitationFriendBean item, int position) {
                if (item != null) {
                    ImageView headImg = viewHolder.getView(R.id.friends_invitation_record_user_header_img);
                    GlideUtil.load(mContext, item.getLogoPath(), headImg,
                            new RequestOptions().placeholder(R.drawable.pic_default_square));
                    viewHolder.setText(R.id.friends_invitation_record_user_name_txt, item.getUserName());
                    viewHolder.setText(R.id.friends_invitation_record_phone_txt, item.getPhone());
                    viewHolder.setText(R.id.friends_invitation_record_invitation_time_txt, item.getCreateDate());

                    // A level such as "VIP" is shown as "(VIP)". An empty or null level writes an
                    // empty string so a recycled row does not keep the previous user's level.
                    if (!TextUtils.isEmpty(item.getLevel())) {
                        viewHolder.setText(R.id.friends_invitation_record_user_level_txt, "(" + item.getLevel() + ")");
                    } else {
                        viewHolder.setText(R.id.friends_invitation_record_user_level_txt, "");
                    }
                }
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The two requests do not wait on each other, and a failure of one does not stop the
        // other.
        loadLatestInviteeName(); // 上个邀请人
        loadInvitationRecords();
    }

    private void loadInvitationRecords() {
        LMNetApiManager.getManager().apiLoadInvitedUsersList(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError rawError, Object errorData) {
                handleRecordsError(request, rawError, (LMErrorResponse) errorData);
            }

            @Override
            public void onResponse(Object data) {
                handleRecordsResponse((LMListResponse) data);
            }

            public void handleRecordsResponse(LMListResponse<LMInvitationFriendBean> response) {
                // Only result code "100" counts as success; a null response falls through to the
                // error branch.
                if (response != null && "100".equals(response.getResultCode())) {
                    List<LMInvitationFriendBean> invitationFriendBeanList = response.getResultContent();
                    // A non-empty result replaces the whole list. For example, 3 records clear the
                    // old rows, add all 3 and set the count to "3".
                    if (invitationFriendBeanList != null && invitationFriendBeanList.size() > 0) {
                        setEmptyState(false);
                        invitedUsers.clear();
                        invitedUsers.addAll(invitationFriendBeanList);
                        adapter.notifyDataSetChanged();

                        // The count is this response's size, which matches invitedUsers right
                        // after addAll.
                        countText.setText("" + invitationFriendBeanList.size()); // 我邀请的好友
                    } else {
                        // An empty result keeps rows already on screen; the placeholder appears
                        // only when nothing is displayed yet.
                        if (invitedUsers == null || invitedUsers.size() <= 0) {
                            setEmptyState(true);
                        }
                    }
                } else {
                    if (invitedUsers == null || invitedUsers.size() <= 0) {
                        setEmptyState(true);
                    }
                    // The empty-state decision is made first, then the response, possibly null,
                    // goes to the manager's shared error handling.
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleRecordsError(Request request, ApiError rawError, LMErrorResponse errorResponse) {
                if (invitedUsers == null || invitedUsers.size() <= 0) {
                    setEmptyState(true);
                }
                LMNetApiManager.getManager().handleApiError(mContext, rawError, errorResponse);
            }
        });
    }

    /**
     * true hides the list, shows the placeholder and resets the count to "0"; false only swaps
     * visibility and leaves the count to the caller.
     */
    private void setEmptyState(boolean isShow) {
        if (isShow) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            countText.setText("0"); // 更新数量为空
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void loadLatestInviteeName() {
        LMNetApiManager.getManager().apiLoadInvitedUsers(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError rawError, Object errorData) {
                handleLatestNameError(request, rawError, (LMErrorResponse) errorData);
            }

            @Override
            public void onResponse(Object data) {
                handleLatestNameResponse((LMListResponse) data);
            }

            public void handleLatestNameResponse(LMListResponse<LMInvitationFriendBean> response) {
                if (response != null && "100".equals(response.getResultCode())) {
                    List<LMInvitationFriendBean> invitationFriendBeanList = response.getResultContent();
                    if (invitationFriendBeanList != null && invitationFriendBeanList.size() > 0) {
                        // Only the first entry's user name is used; an empty, failed or non-"100"
                        // result leaves the label as it was.
                        latestNameText.setText(invitationFriendBeanList.get(0).getUserName());
                    }
                }
            }

            public void handleLatestNameError(Request request, ApiError rawError, LMErrorResponse errorResponse) {
                // Errors here do not touch the empty state, which only the record list drives.
                LMNetApiManager.getManager().handleApiError(mContext, rawError, errorResponse);
            }
        });
    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    protected void initWindow() {
        //让导航栏颜色和状态栏颜色一致
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this,R.color.alpha_dark));

        setTitle(R.string.str_friends_invitation_record);
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    /**
     * These four ids tell the base toolbar activity which views in the layout form the toolbar,
     * title, navigation button and menu.
     */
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
}
