package cc.mibevan.lizmarket.ui;

import android.Manifest;
import android.content.Intent;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.ui.activity.GuideActivity;
import cc.mibevan.lizmarket.ui.activity.LauncherActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheGuideWhichIsThenSkipped() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final LauncherActivity launcher = start(LauncherActivity.class);
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextScreen(launcher)) != null);
        assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());

        GuideActivity guide = start(GuideActivity.class, next[0]);
        click(guide, R.id.guide_enter_txt);
        assertEquals(MainActivity.class.getName(), nextScreen(guide).getComponent().getClassName());
        assertEquals("1.1.5", LMCacheManager.getCache().getProfileCache().getLastShowGuidePageVersion());
        assertTrue(guide.isFinishing());
    }
}
