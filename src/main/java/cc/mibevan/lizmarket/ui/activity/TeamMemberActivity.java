/*
 * Lists team members that arrive in the starting Intent, without any network request. startAction
 * stores the member list as a Serializable extra, and initData copies it into members, which the
 * adapter created in initView reads directly. Each row shows avatar, name, phone and an identity
 * tag. An order count is also shown when order totals exist.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamMemberBean;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamMemberActivity extends BaseToolbarActivity {
    private ListView listView;

    CommonAdapter<LMTeamMemberBean> adapter;

    /**
     * The adapter is constructed over this same list object, so filling it is what puts rows on
     * screen.
     */
    List<LMTeamMemberBean> members = new ArrayList<>();


    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_member;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.team_member_lv);

        initAdapter();

    }

    private void initAdapter() {
        adapter = new CommonAdapter<LMTeamMemberBean>(mContext, R.layout.item_team_member, members) {
            @Override
            protected void convert(ViewHolder holder, LMTeamMemberBean object, int position) {
                bindItem(holder, object, position);
            }

            protected void bindItem(ViewHolder viewHolder, LMTeamMemberBean item, int position) {
                if (item != null) {
                    // Null entries leave the recycled row untouched.
                    ImageView img = (ImageView) viewHolder.getView(R.id.item_team_member_img);
                    GlideUtil.load(mContext, item.getImageUrl(), img, null);
                    viewHolder.setText(R.id.item_team_member_name, item.getMemberName());

                    // Set in both branches because recycled rows would otherwise keep another
                    // member's tag visibility.
                    if (item.getIdentity() == 1) {
                        viewHolder.setVisible(R.id.item_team_member_tag, true);
                    } else {
                        viewHolder.setVisible(R.id.item_team_member_tag, false);
                    }

                    viewHolder.setText(R.id.item_team_member_phone, item.getPhone());

                    // Both visibility and text are reset when totals are missing, so a recycled
                    // row never shows the previous member's count.
                    if (item.getTotalOrderInfo() != null) {
                        viewHolder.setVisible(R.id.item_team_member_order_count, true);
                        viewHolder.setText(R.id.item_team_member_order_count, "订单数：" + item.getTotalOrderInfo().getTotalOrder());
                    } else {
                        viewHolder.setVisible(R.id.item_team_member_order_count, false);
                        viewHolder.setText(R.id.item_team_member_order_count, "");
                    }

                }
            }
        };
        listView.setAdapter(adapter);
    }


    @Override
    protected void initWindow() {
        setTitle(R.string.title_team_member);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));

        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back);
    }


    @Override
    protected void initData() {
        if (mIntent != null) {
            // The extra key must match the one used in startAction. A null or empty list leaves
            // members empty.
            List<LMTeamMemberBean> teamList = (List<LMTeamMemberBean>) mIntent.getSerializableExtra("LMTeamMemberBeanList");
            if (teamList != null && teamList.size() > 0) {
                if (members == null) {
                    members = new ArrayList<>();
                }
                // Clearing first makes the Intent's list replace the contents rather than add to
                // them.
                members.clear();
                members.addAll(teamList);
                // The null check lets this run whether or not initView has built the adapter yet.
                // Either way, members is the list the adapter reads.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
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
     * The list must be Serializable at runtime, because it is cast before being stored. The caller
     * starts the returned Intent.
     */
    public static Intent startAction(Context mContext, List<LMTeamMemberBean> list) {
        Intent it = new Intent(mContext, TeamMemberActivity.class);
        it.putExtra("LMTeamMemberBeanList", (Serializable) list);
        return it;
    }
}
