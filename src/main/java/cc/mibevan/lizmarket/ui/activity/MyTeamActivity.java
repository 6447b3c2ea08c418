/*
 * Hosts MyTeamFragment for a team passed in through the intent extra "team". startAction builds
 * that intent, and initData reads it back, titles the toolbar with the team name and adds the
 * fragment into the layout. The fragment calls onQuitAndDelTeam through its listener, and that
 * closes this screen.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamBean;
import cc.mibevan.lizmarket.ui.fragment.MyTeamFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

public class MyTeamActivity extends BaseToolbarActivity implements MyTeamFragment.OnMyTeamFragmentOptionListener {

    private LMTeamBean team;
    private FragmentManager fragmentManager;
    private MyTeamFragment teamFragment;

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
    protected int getContentViewId() {
        return R.layout.activity_my_team;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this,R.color.alpha_dark));
        setTitleColor(ContextCompat.getColor(this,R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this,R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        if(mIntent != null){
            // If the intent is missing or has no "team" extra, team stays null.
            team = (LMTeamBean) mIntent.getSerializableExtra("team");
        }

        // Without a team, no title is set and no fragment is added, so the screen stays empty
        // under the toolbar.
        if(team != null){
            setTitle(team.getTeamName());
            teamFragment = new MyTeamFragment(team,this);
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.my_team_layout,teamFragment).commit();
        }
    }

    @Override
    protected void doAfterInit() {

    }

    /**
     * Only builds the intent; the caller must start it. The extra key must match the "team" key
     * read in initData.
     */
    public static Intent startAction(Context context, LMTeamBean team){
        Intent intent = new Intent(context,MyTeamActivity.class);
        intent.putExtra("team",team);
        return intent;
    }

    @Override
    public void onQuitAndDelTeam() {
        // Called through the fragment's option listener, and only closes the screen.
        finish();
    }
}
