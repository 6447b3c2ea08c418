package cc.mibevan.lizmarket;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import cc.mibevan.lizmarket.ui.activity.AdvertisementActivity;
import cc.mibevan.lizmarket.ui.activity.GuideActivity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertTrue;

/**
 * Starts the program: {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 *
 * <p>The stand-in server is started from stubs/ (AppTestBase), then Robolectric, the host, builds
 * the app as its manifest declares it: LizMarketApplication, then the launcher activity (native
 * graphics, set in the pom). The launch is followed as a user goes through it: the storage
 * permission is granted, the guide of a first launch is passed with its button (or the splash ad
 * counts down), and the home tab's first-run login prompt is closed with its back arrow, after
 * which the home page loads. Each screen passed is saved as target/screens/NN-Name.png.
 *
 * <p>The name does not end in "Test", so a plain {@code mvn test} leaves it out.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
    private static final File SCREENS = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LizMarketApplication);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        Intent next = waitForNextScreen(screen);

        if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            screen = open(next);
            click(screen, R.id.guide_enter_txt);
            next = waitForNextScreen(screen);
        } else if (AdvertisementActivity.class.getName().equals(next.getComponent().getClassName())) {
            screen = open(next);
            next = waitForNextScreen(screen);
        }

        ActivityController<? extends Activity> mainHost = build(next);
        MainActivity main = (MainActivity) mainHost.get();
        settle(1000);
        save(main);

        Intent login = nextScreen(main);
        if (login != null && LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            mainHost.pause();
            Activity loginScreen = open(login);
            click(loginScreen, R.id.img_login_back);
            Shadows.shadowOf(main).receiveResult(login, Shadows.shadowOf(loginScreen).getResultCode(), null);
            mainHost.resume();
            GridView goods = (GridView) main.findViewById(R.id.home_page_item_everyday_new_gridview);
            waitUntil(() -> goods.getAdapter().getCount() > 0);
            settle(1500);
            save(main);
        }
    }

    private Activity open(Intent intent) throws Exception {
        Activity activity = build(intent).get();
        settle(800);
        save(activity);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Draws the screen's window into a bitmap and writes it as a PNG. */
    private void save(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
