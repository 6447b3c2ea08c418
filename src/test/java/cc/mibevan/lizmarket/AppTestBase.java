package cc.mibevan.lizmarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cc.mibevan.lizmarket.module.ActivityCollector;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMSharedPreferenceHolder;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;

/**
 * Runs the app under Robolectric against the stand-in server. The app keeps its modules in
 * process-wide singletons; they are dropped after each test so the next test's application
 * builds them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    @After
    public void dropSingletons() throws Exception {
        clearStatic(AppEnvironmentControler.class, "instance");
        clearStatic(WeChatManager.class, "instance");
        clearStatic(LMNetApiManager.class, "instance");
        clearStatic(LMCacheManager.class, "sInstance");
        clearStatic(LMSharedPreferenceHolder.class, "instance");
        ((Map<?, ?>) staticField(LMSharedPreferenceHolder.class, "sharedPreferencesByName").get(null)).clear();
        ((java.util.List<?>) staticField(ActivityCollector.class, "activities").get(null)).clear();
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        staticField(type, name).set(null, null);
    }

    /**
     * Runs the main looper until the condition holds: replies arrive from the app's worker
     * threads. Fails after 10 s.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in 10 s");
                }
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets posted work and the app's replies settle for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    /** The next screen of the app that the given one started, or null; system screens such as the permission dialog are passed over. */
    protected static Intent nextScreen(Activity activity) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
