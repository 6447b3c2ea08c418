/*
 * Drives the app's start-up screens under Robolectric against the test server. With no guide
 * version cached, the launcher goes to the guide; once one is cached, it goes to the splash ad.
 * The ad follows its link on a tap only when the router maps that link, and otherwise moves on to
 * the main screen by skip or countdown. The version check raises an update prompt that is optional
 * or mandatory by the minimum version, and its download ends in a failure dialog. Helpers poll
 * ShadowDialog's latest dialog and delete files under LMConstants paths to force a path.
 */
package cc.mibevan.lizmarket.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.ui.activity.AdvertisementActivity;
import cc.mibevan.lizmarket.ui.activity.GuideActivity;
import cc.mibevan.lizmarket.ui.activity.LauncherActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.ProductDetailActivity;
import cc.mibevan.lizmarket.ui.dialog.LMAppUpdateDialog;
import cc.mibevan.lizmarket.ui.dialog.LMUpdateAppDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheGuideWhichIsThenSkipped() {
        final LauncherActivity launcher = launch();
        // A one-element array lets the lambda hand back the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        // The launcher moves on after asynchronous work, so the test polls until a start intent
        // appears instead of reading it once.
        waitUntil(() -> (next[0] = nextScreen(launcher)) != null);
        assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());

        GuideActivity guide = start(GuideActivity.class, next[0]);
        click(guide, R.id.guide_enter_txt);
        assertEquals(MainActivity.class.getName(), nextScreen(guide).getComponent().getClassName());
        // Skipping the guide stores the version it was shown for, the same 1.1.5 that PersonalTest
        // reads on the settings screen; the next test seeds this value to skip the guide.
        assertEquals("1.1.5", LMCacheManager.getCache().getProfileCache().getLastShowGuidePageVersion());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchShowsTheSplashAdWhoseTapOpensItsLink() {
        // Seeding the cache with the current version makes the launcher skip the guide and go to
        // the ad.
        LMCacheManager.getCache().getProfileCache().setLastShowGuidePageVersion("1.1.5");
        Intent adIntent = waitForNextScreen(launch());
        assertEquals(AdvertisementActivity.class.getName(), adIntent.getComponent().getClassName());

        // Built only up to resume, so the countdown's queued steps have not run when the picture
        // and the tap are checked.
        AdvertisementActivity ad = shownBeforeCountdown(adIntent);
        assertNotNull(((ImageView) ad.findViewById(R.id.advertisement_pic_img)).getDrawable());
        click(ad, R.id.advertisement_pic_img);
        Intent product = nextScreen(ad);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The ad's link routes to the product detail screen and carries the product id as the id
        // extra.
        assertEquals("p1", product.getStringExtra("id"));

        // Returning from the product screen with RESULT_OK makes the ad screen go on to the main
        // screen.
        Shadows.shadowOf(ad).receiveResult(product, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextScreen(ad).getComponent().getClassName());
    }

    @Test
    public void adWithoutAScreenBehindItsLinkIgnoresTheTapWhileSkipAndTheCountdownGoOn() {
        // With an empty link the tap must start nothing, and only the countdown moves on.
        AdvertisementActivity emptyLink = shownBeforeCountdown(
                AdvertisementActivity.startAction(RuntimeEnvironment.getApplication(), null, ""));
        emptyLink.findViewById(R.id.advertisement_pic_img).performClick();
        assertNull(nextScreen(emptyLink));
        // Polls the skip label until it reads 0; by then the ad has opened the main screen by
        // itself.
        waitUntil(() -> "0".equals(((TextView) emptyLink.findViewById(R.id.advertisement_skip_time_txt)).getText().toString()));
        assertEquals(MainActivity.class.getName(), nextScreen(emptyLink).getComponent().getClassName());

        // A link in the app's route scheme that the router maps to no screen is ignored just like
        // the empty one.
        AdvertisementActivity unrouted = shownBeforeCountdown(
                AdvertisementActivity.startAction(RuntimeEnvironment.getApplication(), null, "mibevan://find_details"));
        unrouted.findViewById(R.id.advertisement_pic_img).performClick();
        assertNull(nextScreen(unrouted));
        // Skip opens the main screen at once and finishes the ad without waiting for the
        // countdown.
        unrouted.findViewById(R.id.advertisement_skip_layout).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(unrouted).getComponent().getClassName());
        assertTrue(unrouted.isFinishing());
    }

    @Test
    public void newerVersionAsksToUpdateOptionallyOrMandatorilyByTheMinimumVersion() {
        // Newest version 49 with minimum 40: the prompt lets the user put the update off.
        server.setAppVersion(49, 40);
        LauncherActivity launcher = launchWithoutCachedAd();
        Dialog prompt = updatePrompt();
        assertEquals("下次再说", textOf(prompt, R.id.dialog_update_app_negative_btn));
        prompt.findViewById(R.id.dialog_update_app_negative_btn).performClick();
        // Putting it off continues the launch, and with no guide version cached it lands on the
        // guide.
        assertEquals(GuideActivity.class.getName(), waitForNextScreen(launcher).getComponent().getClassName());

        // Raising the minimum to the newest version makes the update mandatory, so the negative
        // button becomes an exit.
        server.setAppVersion(49, 49);
        launchWithoutCachedAd();
        assertEquals("退出", textOf(updatePrompt(), R.id.dialog_update_app_negative_btn));
    }

    @Test
    public void updateNowDownloadsTheApkWhichTheSignatureCheckRefusesAndRetryDownloadsAgain() {
        server.setAppVersion(49, 40);
        File apk = new File(LMConstants.PATH_INTERNAL_DOWNLOADS, "lizmarket.apk");
        // Removes any earlier package so the length check below measures this download only.
        apk.delete();
        LauncherActivity launcher = launchWithoutCachedAd();
        updatePrompt().findViewById(R.id.dialog_update_app_positive_btn).performClick();

        Dialog failed = downloadFailedDialog();
        // All 64 * 1024 = 65536 bytes arrive, yet the dialog reports failure because the signature
        // check refuses the file.
        assertEquals(64 * 1024, apk.length());
        assertEquals("下载失败，请检查网络状态后重试", textOf(failed, R.id.tv_update_message));

        // Deleted again so the second length check proves that the retry downloaded afresh.
        apk.delete();
        failed.findViewById(R.id.tv_right).performClick();
        Dialog retried = downloadFailedDialog();
        // Retry shows a new dialog instance and closes the failed one.
        assertNotSame(failed, retried);
        assertFalse(failed.isShowing());
        assertEquals(64 * 1024, apk.length());

        // Declining the optional update goes on; the refused package never reaches the installer.
        retried.findViewById(R.id.tv_left).performClick();
        assertEquals(GuideActivity.class.getName(), waitForNextScreen(launcher).getComponent().getClassName());
        // Drains every started intent until getNextStartedActivity returns null, checking each
        // one.
        for (Intent i; (i = Shadows.shadowOf(launcher).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
        }
    }

    /**
     * A launch that has to fetch the splash picture first, so that the version check, sent first,
     * answers before the splash path moves on: the launch does not wait for the version check,
     * and a splash path that gets there first navigates behind the update dialog.
     */
    private static LauncherActivity launchWithoutCachedAd() {
        new File(LMConstants.PATH_AD_PICTURE, "ff7043.png").delete();
        return launch();
    }

    private static LauncherActivity launch() {
        // Granted before start so the launcher's storage permission check passes.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(LauncherActivity.class);
    }

    /**
     * The ad screen before its countdown has run: under Robolectric SystemClock.sleep only moves
     * the clock, so the timer thread has posted all its steps at once and they run at the first
     * idle of the main looper, which the full setup does.
     */
    private static AdvertisementActivity shownBeforeCountdown(Intent intent) {
        return Robolectric.buildActivity(AdvertisementActivity.class, intent).create().start().resume().get();
    }

    private static Dialog updatePrompt() {
        // Checks both the type and isShowing, because the latest dialog can be an earlier one or
        // one already dismissed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LMUpdateAppDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The download dialog once it shows the failure with its retry button. */
    private static Dialog downloadFailedDialog() {
        // The download dialog already shows while downloading, so this waits until the right
        // button carries the retry label.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LMAppUpdateDialog && ShadowDialog.getLatestDialog().isShowing()
                && "重试".equals(textOf(ShadowDialog.getLatestDialog(), R.id.tv_right)));
        return ShadowDialog.getLatestDialog();
    }

    private static String textOf(Dialog dialog, int id) {
        // Throws if the id is not in the dialog or is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
