/*
 * Checks how MainActivity picks its tab from a page extra or a route URL, and that only the second
 * back press quits. It also checks that the home tab sends a first-run user to the login screen
 * and loads its goods once that screen returns.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioGroup;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.route.LMRouteManager;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.fragment.DiscoveryFragment;
import cc.mibevan.lizmarket.ui.fragment.PersonalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTabsTest extends AppTestBase {

    @Test
    public void pageExtraOrRouteSelectsATabAndTheSecondBackQuits() {
        // PAGE_PERSONAL selects the me tab and leaves PersonalFragment as the one fragment not
        // hidden.
        MainActivity me = start(MainActivity.class, MainActivity.startAction(RuntimeEnvironment.getApplication(), MainActivity.PAGE_PERSONAL));
        assertEquals(R.id.navigation_tab_me, ((RadioGroup) me.findViewById(R.id.navigation_main)).getCheckedRadioButtonId());
        assertTrue(shownFragment(me) instanceof PersonalFragment);

        // The route URL becomes an intent for MainActivity that selects the discovery tab.
        MainActivity find = start(MainActivity.class, LMRouteManager.parseRouteIntent(me, "mibevan://discovery"));
        assertEquals(R.id.navigation_tab_discovery, ((RadioGroup) find.findViewById(R.id.navigation_main)).getCheckedRadioButtonId());
        assertTrue(shownFragment(find) instanceof DiscoveryFragment);

        // The first press only shows the quit hint and keeps the screen open.
        find.onBackPressed();
        assertEquals("再按一次退出程序", latestToast());
        assertFalse(find.isFinishing());
        // The second press finishes this screen and, as the assert on me shows, the earlier
        // MainActivity too.
        find.onBackPressed();
        assertTrue(find.isFinishing());
        assertTrue(me.isFinishing());
    }

    @Test
    public void homeTabAsksAFirstRunUserToLogInAndLoadsOnceTheLoginScreenReturns() {
        // setup() runs the whole lifecycle, so the first-run check has already started the login
        // screen.
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = host.get();
        Intent login = nextScreen(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        final GridView goods = (GridView) main.findViewById(R.id.home_page_item_everyday_new_gridview);
        // Gives pending loads 600 ms; the grid must still be empty while the login screen is
        // pending.
        settle(600);
        assertEquals(0, goods.getAdapter().getCount());

        // Paused as the login screen would cover it; the grid fills only after the cancelled
        // result arrives and the host resumes.
        host.pause();
        LoginActivity loginScreen = start(LoginActivity.class, login);
        click(loginScreen, R.id.img_login_back);
        assertTrue(loginScreen.isFinishing());
        Shadows.shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        host.resume();
        waitUntil(() -> goods.getAdapter().getCount() > 0);
    }

    private static Object shownFragment(MainActivity activity) {
        // Returns the first fragment that is not hidden, or null when every fragment is hidden.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }
}
