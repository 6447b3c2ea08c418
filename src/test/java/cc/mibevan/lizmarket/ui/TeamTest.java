/*
 * Tests the team screens with two accounts, a leader and a member, identified by their phone
 * numbers. Teams are set up partly through the app's own API calls via fetch (createTeam, myTeam)
 * and partly through the server's helpers (approving, joining, placing, paying and backdating
 * orders). officialTeam leaves an approved team with the member in it and the leader logged in.
 * Each test then opens a screen, acts on it and checks the screen, toasts, dialogs and what the
 * server reports back. The helpers openMyTeam and confirm wait or press for the caller, so tests
 * can check results right after them.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.ui.activity.CreateTeamResultActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.MyTeamMainActivity;
import cc.mibevan.lizmarket.ui.activity.TeamEverydayDetailInfoActivity;
import cc.mibevan.lizmarket.ui.activity.TeamLeaderIncomeActivity;
import cc.mibevan.lizmarket.ui.activity.TeamMemberActivity;
import cc.mibevan.lizmarket.ui.activity.TeamPerformanceActivity;
import cc.mibevan.lizmarket.ui.dialog.LMDatePickerDialog;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static cc.mibevan.lizmarket.Login.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Teams: my team or the create form, creating, inviting, members, leader income, performance, deleting and quitting. */
public class TeamTest extends AppTestBase {
    /**
     * These two numbers are the phone logins of the leader and the member; they also appear as
     * order owners and in the member list.
     */
    static final String LEADER = "13800000000";
    static final String MEMBER = "13900000001";

    @Test
    public void myTeamFromMeShowsTheCreateFormWithoutATeamAndTheTeamOnceIHaveOne() {
        logIn(LEADER);
        // MainActivity is started on the tab given by startAction, and the my-team entry is
        // clicked there.
        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), 4));
        click(main, R.id.personal_my_team_layout);
        MyTeamMainActivity none = start(MyTeamMainActivity.class, nextScreen(main));
        // The form's views only exist once the screen has chosen its layout, so the test waits for
        // the name field before reading the title.
        waitUntil(() -> none.findViewById(R.id.create_team_name_edit) != null);
        assertEquals(context().getString(R.string.str_create_team), title(none));

        // The team is created and approved through the API before my team is opened. Every
        // openMyTeam call in these tests follows an approval.
        server.approveTeam(createTeam("利之队", "一起卖好货").getId());
        MyTeamMainActivity mine = openMyTeam();
        assertEquals("利之队", title(mine));
        assertEquals("一起卖好货", text(mine, R.id.my_team_desc_txt));
        // The leader sees the leader-earnings section.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.my_team_leader_earning_layout).getVisibility());
    }

    @Test
    public void aTeamCreatedWithAPhotoOpensItsResultScreen() throws Exception {
        logIn(LEADER);
        MyTeamMainActivity screen = start(MyTeamMainActivity.class);
        waitUntil(() -> screen.findViewById(R.id.create_team_name_edit) != null);
        type(screen, R.id.create_team_name_edit, "利之队");
        type(screen, R.id.create_team_desc_edit, "一起卖好货");
        pick(screen, screen.findViewById(R.id.create_team_photo_iv), picture());
        // Waits for the dialog shown during the photo upload to close, so create sends the
        // uploaded image.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(screen, R.id.create_team_btn);

        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] next = {null};
        waitUntil(() -> (next[0] = nextScreen(screen)) != null);
        // On success the form screen finishes and opens the result screen, passing the created
        // team as the "team" extra.
        assertTrue(screen.isFinishing());
        assertEquals(CreateTeamResultActivity.class.getName(), next[0].getComponent().getClassName());
        LMTeamBean team = myTeam();
        assertEquals("利之队", team.getTeamName());
        assertEquals("一起卖好货", team.getAnnouncement());
        // The server reports the team's photo as a URL under its media path, which shows the
        // upload reached it.
        assertTrue(team.getImageUrl().startsWith(server.baseUrl() + "media/"));
        assertEquals(team.getId(), ((LMTeamBean) next[0].getSerializableExtra("team")).getId());
    }

    @Test
    public void theCreateFormCountsAndLimitsItsTextsAndSaysWhenTheServerRefuses() {
        logIn(LEADER);
        MyTeamMainActivity screen = start(MyTeamMainActivity.class);
        waitUntil(() -> screen.findViewById(R.id.create_team_name_edit) != null);
        View create = screen.findViewById(R.id.create_team_btn);
        assertFalse(create.isEnabled());
        // Eleven characters are typed and only the first 10 are kept, so the counter reads 10/10.
        type(screen, R.id.create_team_name_edit, "一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", text(screen, R.id.create_team_name_edit));
        assertEquals("10/10", text(screen, R.id.create_team_name_count_txt));
        assertTrue(create.isEnabled());
        // Builds 60 copies of one character; the field keeps 50.
        type(screen, R.id.create_team_desc_edit, new String(new char[60]).replace('\0', '好'));
        assertEquals(50, text(screen, R.id.create_team_desc_edit).length());
        assertEquals("50/50", text(screen, R.id.create_team_desc_count_txt));
        // Clearing the name disables create again, whatever the description holds.
        type(screen, R.id.create_team_name_edit, "");
        assertFalse(create.isEnabled());

        type(screen, R.id.create_team_name_edit, "利之队");
        // The leader already has another team created through the API, so the screen's create is
        // refused with the failure toast and no screen opens.
        createTeam("别的队", "");
        click(screen, R.id.create_team_btn);
        waitUntil(() -> context().getString(R.string.str_create_team_failed).equals(latestToast()));
        assertNull(nextScreen(screen));
    }

    @Test
    public void invitingFromTheNewTeamAndFromMyTeamHandsTheCardToWeChat() {
        logIn(LEADER);
        LMTeamBean team = createTeam("利之队", "一起卖好货");
        CreateTeamResultActivity result = start(CreateTeamResultActivity.class, CreateTeamResultActivity.startAction(context(), team));
        assertEquals("", LMCacheManager.getCache().getUserInfo().getUserId());
        // Inviting first fetches the user id, stores it in the cached user info and then shows the
        // share popup.
        click(result, R.id.team_invite_btn);
        waitUntil(() -> latestPopup() != null && latestPopup().isShowing());
        assertEquals(AppTestBase.<LMContentResponse<String>>fetch(cb -> api().apiGetUserId(cb)).getResultContent(),
                LMCacheManager.getCache().getUserInfo().getUserId());

        latestPopup().getContentView().findViewById(R.id.share_to_wechat_friends_btn).performClick();
        // The WeChat send is refused, because no WeChat app is installed, and logged once; cancel
        // hides the popup.
        assertEquals(1, weChatRefusedSends());
        latestPopup().getContentView().findViewById(R.id.share_cancel_btn).performClick();
        assertFalse(latestPopup().isShowing());

        server.approveTeam(team.getId());
        MyTeamMainActivity mine = openMyTeam();
        click(mine, R.id.team_invite_btn);
        assertTrue(latestPopup().isShowing());
        latestPopup().getContentView().findViewById(R.id.share_to_wechat_moments_btn).performClick();
        // Log entries add up within a test, so the second refused send makes the count 2.
        assertEquals(2, weChatRefusedSends());
        latestPopup().getContentView().findViewById(R.id.share_cancel_btn).performClick();
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void invitingWithoutAUserIdSaysItCannotInviteNow() {
        // No one is logged in and the team is blank, so inviting shows the cannot-invite toast and
        // no popup.
        CreateTeamResultActivity result = start(CreateTeamResultActivity.class, CreateTeamResultActivity.startAction(context(), new LMTeamBean()));
        click(result, R.id.team_invite_btn);
        waitUntil(() -> context().getString(R.string.str_cant_invite_to_team_now).equals(latestToast()));
        assertNull(latestPopup());
    }

    @Test
    public void myTeamShowsItsMembersWithTheirOrders() {
        officialTeam();
        server.markPaid(server.placeOrder(MEMBER, "p1", 1, null));
        MyTeamMainActivity screen = openMyTeam();
        RecyclerView preview = screen.findViewById(R.id.my_team_member_recycler_view);
        // The member preview lists both the leader and the member.
        assertEquals(2, preview.getAdapter().getItemCount());
        click(screen, R.id.my_team_member_layout);

        TeamMemberActivity members = start(TeamMemberActivity.class, nextScreen(screen));
        ListView rows = members.findViewById(R.id.team_member_lv);
        assertEquals(2, rows.getAdapter().getCount());
        // The leader comes first and carries the tag. The member row shows the name, the phone and
        // one order, without the tag.
        View leader = row(rows, 0);
        assertEquals("利之市", text(leader, R.id.item_team_member_name));
        assertEquals(View.VISIBLE, leader.findViewById(R.id.item_team_member_tag).getVisibility());
        View member = row(rows, 1);
        assertEquals("用户0001", text(member, R.id.item_team_member_name));
        assertEquals(MEMBER, text(member, R.id.item_team_member_phone));
        assertEquals("订单数：1", text(member, R.id.item_team_member_order_count));
        assertEquals(View.GONE, member.findViewById(R.id.item_team_member_tag).getVisibility());
    }

    @Test
    public void leaderIncomeShowsItsTotalsAndLoadsMoreDaysOnPullUp() {
        officialTeam();
        // Eleven paid orders are placed, each backdated by 0 to 10 days. The total is 11 × 1.95 =
        // 21.45, none of it settled yet.
        for (int day = 0; day < 11; day++) {
            String order = server.placeOrder(MEMBER, "p2", 1, null);
            server.markPaid(order);
            server.backdate(order, day);
        }
        MyTeamMainActivity screen = openMyTeam();
        click(screen, R.id.my_team_leader_earning_txt);
        TeamLeaderIncomeActivity income = start(TeamLeaderIncomeActivity.class, nextScreen(screen));
        ListView rows = income.findViewById(R.id.team_leader_earning_list);
        // The first page shows 20 rows.
        waitUntil(() -> rows.getAdapter().getCount() == 20);
        waitUntil(() -> "21.45".equals(text(income, R.id.team_leader_earning_summary_total_revenue_txt)));
        assertEquals("0.00", text(income, R.id.team_leader_earning_summary_settled_txt));
        assertEquals("￥1.95", text(row(rows, 1), R.id.item_leader_income_amount_txt));

        // Scrolls to the last loaded row and waits until the list cannot scroll further. The
        // negative pull distance drags up to load more.
        rows.setSelection(19);
        waitUntil(() -> !rows.canScrollVertically(1));
        pull(income.findViewById(R.id.team_leader_earning_smartlayout), -300);
        // The pull-up adds the last 2 rows, and load-more is then switched off.
        waitUntil(() -> rows.getAdapter().getCount() == 22);
        assertFalse(((SmartRefreshLayout) income.findViewById(R.id.team_leader_earning_smartlayout)).isEnableLoadmore());
    }

    @Test
    public void performanceShowsTheMonthItsDaysWithTheirMembersTheRankingAndAnotherMonthPicked() {
        officialTeam();
        // The leader and the member each pay one order this month, two orders worth 98.00
        // together. The member's 59.00 ranks first.
        server.markPaid(server.placeOrder(LEADER, "p2", 1, null));
        server.markPaid(server.placeOrder(MEMBER, "p1", 1, null));
        MyTeamMainActivity screen = openMyTeam();
        click(screen, R.id.my_team_performance_txt);
        TeamPerformanceActivity performance = start(TeamPerformanceActivity.class, nextScreen(screen));
        waitUntil(() -> "月销量 2单  月成交￥98.00".equals(text(performance, R.id.team_performance_desc_tv)));
        // The month defaults to the current one, shown as year and month.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(performance, R.id.team_performance_date_tv));

        ListView ranking = performance.findViewById(R.id.team_ranking_lv);
        waitUntil(() -> ranking.getAdapter().getCount() == 2);
        assertEquals("用户0001", text(row(ranking, 0), R.id.itedi_name));
        assertEquals("￥59.00", text(row(ranking, 0), R.id.itedi_amout));

        ListView days = performance.findViewById(R.id.team_everyday_detail_lv);
        // Both orders fall on today, so the daily list holds one row of 2 orders. Tapping it opens
        // that day's members, titled with the date.
        waitUntil(() -> days.getAdapter().getCount() == 1);
        View today = row(days, 0);
        assertEquals("2单", text(today, R.id.item_team_every_detail_order_count_tv));
        days.performItemClick(today, 0, 0);
        TeamEverydayDetailInfoActivity day = start(TeamEverydayDetailInfoActivity.class, nextScreen(performance));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), title(day));
        ListView dayMembers = day.findViewById(R.id.team_everyday_detail_info_lv);
        waitUntil(() -> dayMembers.getAdapter().getCount() == 2);
        assertEquals("1单", text(row(dayMembers, 0), R.id.itedi_order_count));

        click(performance, R.id.team_performance_iv);
        // The date icon opens the app's own date picker dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof LMDatePickerDialog);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Calendar months are zero-based like the picker's month argument. Adding -1 moves January
        // back to December of the previous year.
        picker.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The month before has no orders: the figures read zero and the daily list shows its empty
        // layout. The ranking still lists both members, each with 0 orders.
        waitUntil(() -> "月销量 0单  月成交￥0.00".equals(text(performance, R.id.team_performance_desc_tv)));
        assertEquals(new SimpleDateFormat("yyyy-MM").format(lastMonth.getTime()), text(performance, R.id.team_performance_date_tv));
        waitUntil(() -> performance.findViewById(R.id.team_everyday_detail_empty_layout).getVisibility() == View.VISIBLE);
        waitUntil(() -> ranking.getAdapter().getCount() == 2 && "0单".equals(text(row(ranking, 0), R.id.itedi_order_count)));
    }

    @Test
    public void pullingDownReloadsTheDailyDetailsTheRankingAndADaysMembersEachTime() {
        String teamId = officialTeam();
        server.markPaid(server.placeOrder(MEMBER, "p1", 1, null));
        // Both screens are started directly with the team id, and the day screen also with today's
        // date in its title format.
        TeamPerformanceActivity performance = start(TeamPerformanceActivity.class, TeamPerformanceActivity.startAction(context(), teamId));
        ListView days = performance.findViewById(R.id.team_everyday_detail_lv);
        ListView ranking = performance.findViewById(R.id.team_ranking_lv);
        waitUntil(() -> days.getAdapter().getCount() == 1 && ranking.getAdapter().getCount() == 2);
        TeamEverydayDetailInfoActivity day = start(TeamEverydayDetailInfoActivity.class,
                TeamEverydayDetailInfoActivity.startAction(context(), teamId, new SimpleDateFormat("yyyy年MM月dd日").format(new Date())));
        ListView dayMembers = day.findViewById(R.id.team_everyday_detail_info_lv);
        waitUntil(() -> dayMembers.getAdapter().getCount() == 2);

        // A second order is paid after the lists have loaded, so it only shows after a reload.
        server.markPaid(server.placeOrder(MEMBER, "p1", 1, null));
        // A positive distance pulls down to refresh. Each wait also needs the list's translation
        // back at 0, so the next pull starts on a settled list.
        pull(performance.findViewById(R.id.team_everyday_detail_srl), 300);
        waitUntil(() -> "2单".equals(text(row(days, 0), R.id.item_team_every_detail_order_count_tv)) && days.getTranslationY() == 0f);
        pull(performance.findViewById(R.id.team_ranking_srl), 300);
        waitUntil(() -> "2单".equals(text(row(ranking, 0), R.id.itedi_order_count)) && ranking.getTranslationY() == 0f);
        pull(day.findViewById(R.id.team_everyday_detail_info_srl), 300);
        waitUntil(() -> "2单".equals(text(row(dayMembers, 1), R.id.itedi_order_count)) && dayMembers.getTranslationY() == 0f);
    }

    @Test
    public void theLeaderDeletesTheTeamAfterConfirming() {
        officialTeam();
        MyTeamMainActivity screen = openMyTeam();
        click(screen, R.id.my_team_delete_and_quit);
        // The confirm dialog must ask the delete question. After confirming, the screen finishes
        // with the success toast and the team is gone.
        confirm(context().getString(R.string.str_is_del_team));
        waitUntil(screen::isFinishing);
        assertEquals(context().getString(R.string.str_team_del_success), latestToast());
        assertNull(myTeam());
    }

    @Test
    public void aMemberQuitsAfterConfirmingAndADeleteTheServerRefusesKeepsTheScreen() {
        String teamId = officialTeam();
        logIn(MEMBER);
        MyTeamMainActivity member = openMyTeam();
        // A member does not see the leader-earnings section, and the same button asks to quit
        // instead of delete.
        assertEquals(View.GONE, member.findViewById(R.id.my_team_leader_earning_layout).getVisibility());
        click(member, R.id.my_team_delete_and_quit);
        confirm(context().getString(R.string.str_is_quit_team));
        waitUntil(member::isFinishing);
        assertEquals(context().getString(R.string.str_team_quit_success), latestToast());
        assertNull(myTeam());

        logIn(LEADER);
        MyTeamMainActivity leader = openMyTeam();
        // The team is deleted through the API first, so the screen's own delete is refused. A
        // failure toast shows and the screen stays open.
        fetch(cb -> api().apiTeamLeaderDelTeam(teamId, cb));
        click(leader, R.id.my_team_delete_and_quit);
        confirm(context().getString(R.string.str_is_del_team));
        waitUntil(() -> context().getString(R.string.str_team_del_failed).equals(latestToast()));
        assertFalse(leader.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The logged-in user's team through the app's own call, or null. */
    private static LMTeamBean myTeam() {
        LMListResponse<LMTeamBean> reply = fetch(cb -> api().apiCheckTeam(cb));
        // An empty list means no team; otherwise the first entry is returned.
        return reply.getResultContent().isEmpty() ? null : reply.getResultContent().get(0);
    }

    private static LMTeamBean createTeam(String name, String description) {
        // The type witness is needed because getResultContent is called straight on fetch's
        // result, which leaves nothing to infer the type from.
        return TeamTest.<LMContentResponse<LMTeamBean>>fetch(cb -> api().apiCreateTeam(name, description, "", cb)).getResultContent();
    }

    /** An approved team of the seed user that the member has joined; the leader stays logged in. Returns its id. */
    private static String officialTeam() {
        // The member logs in first and the leader second, so the leader's session is the current
        // one afterwards.
        logIn(MEMBER);
        logIn(LEADER);
        String id = createTeam("利之队", "一起卖好货").getId();
        server.approveTeam(id);
        server.joinTeam(id, MEMBER);
        return id;
    }

    /** My team's screen, once the team is shown. */
    private static MyTeamMainActivity openMyTeam() {
        MyTeamMainActivity screen = start(MyTeamMainActivity.class);
        // The team name view only exists once the screen has chosen the team layout over the
        // create form.
        waitUntil(() -> screen.findViewById(R.id.my_team_name_txt) != null);
        return screen;
    }

    private static String title(Activity screen) {
        return text(screen, R.id.base_toolbar_title);
    }

    /** Checks the confirm dialog's question and presses its "确定" button. */
    private static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_msg_tv)).getText().toString());
        // Checks both buttons and clicks the one labelled with the confirm text, so the helper
        // does not depend on which side the dialog puts it. It then calls idle() before returning.
        for (int id : new int[]{R.id.dialog_msg_positive_btn, R.id.dialog_msg_negative_btn}) {
            TextView button = dialog.findViewById(id);
            if (context().getString(R.string.str_sure).equals(button.getText().toString())) {
                button.performClick();
            }
        }
        idle();
    }

    /** How often the WeChat SDK logged that it refused to send: it does so while no WeChat app is installed. */
    private static int weChatRefusedSends() {
        int refused = 0;
        // Counts entries from every tag whose message starts with the SDK's failure text, skipping
        // entries with no message. The count adds up within a test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("sendReq failed")) {
                refused++;
            }
        }
        return refused;
    }
}
