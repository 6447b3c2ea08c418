package cc.mibevan.lizmarket;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.mibevan.lizijishi.wxapi.WXEntryActivity;
import cc.mibevan.lizmarket.module.ActivityCollector;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMSharedPreferenceHolder;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.base.OkHttpClientHolder;
import cc.mibevan.lizmarket.module.network.base.OkHttpClientManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import okhttp3.Dispatcher;
import okhttp3.Request;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the app under Robolectric against the stand-in server. The app keeps its modules in
 * process-wide singletons; they are dropped after each test so the next test's application
 * builds them afresh. Also the helpers the tests share: the app's own api calls, screens, views,
 * lists, popups, dialogs, gestures, the gallery and WeChat. Logging in is {@link Login}'s.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    /** The seed user's phone ({@link Login#SEED_PHONE}). */
    protected static final String PHONE = Login.SEED_PHONE;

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
        finishRequests();
        clearStatic(AppEnvironmentControler.class, "instance");
        clearStatic(WeChatManager.class, "instance");
        clearStatic(LMNetApiManager.class, "instance");
        clearStatic(LMCacheManager.class, "sInstance");
        clearStatic(LMSharedPreferenceHolder.class, "instance");
        ((Map<?, ?>) field(LMSharedPreferenceHolder.class, "sharedPreferencesByName").get(null)).clear();
        ((List<?>) field(ActivityCollector.class, "activities").get(null)).clear();
    }

    /**
     * Lets the requests still under way get their replies while the modules are there, so that
     * no late reply reaches the next test's looper.
     */
    private static void finishRequests() throws Exception {
        LMNetApiManager manager = LMNetApiManager.getManager();
        if (manager == null) {
            return;
        }
        List<?> pending = (List<?>) field(LMNetApiManager.class, "pendingRequesters").get(manager);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field(LMNetApiManager.class, "executorService").get(manager);
        Dispatcher calls = ((OkHttpClientHolder) field(OkHttpClientManager.class, "mOkHttpClientHolder").get(manager))
                .getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end
                && (!pending.isEmpty() || pool.getActiveCount() > 0 || calls.runningCallsCount() > 0)) {
            settle(50);
        }
        idle();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        field(type, name).set(null, null);
    }

    /**
     * Runs the main looper until the condition holds: replies arrive from the app's worker
     * threads, and a view the condition reads may not be there yet. Fails after 20 s, with the
     * condition's last exception as the cause.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            Exception notYet = null;
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                notYet = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s", notYet);
            }
            settle(50);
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
        idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ the app's own api calls

    protected static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static LMNetApiManager api() {
        return LMNetApiManager.getManager();
    }

    /** A raw callback, so the reply is parsed into the type of the api it is handed to. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static <T> CommonHttpCallback callback(Consumer<T> onReply) {
        return new CommonHttpCallback() {
            @Override
            public void onResponse(Object response) {
                onReply.accept((T) response);
            }

            @Override
            public void onError(Request request, ApiError error, Object errorResponse) {
                throw new AssertionError("request failed: " + error);
            }
        };
    }

    /** The reply of one of the app's own api calls. */
    @SuppressWarnings("unchecked")
    protected static <T> T fetch(Consumer<CommonHttpCallback> call) {
        Object[] reply = {null};
        call.accept(callback(r -> reply[0] = r));
        waitUntil(() -> reply[0] != null);
        return (T) reply[0];
    }

    // ------------------------------------------------------------------ screens and views

    /** The next screen the given one starts, once the app has started it. */
    protected static Intent waitForNextScreen(Activity activity) {
        Intent[] next = {null};
        waitUntil(() -> (next[0] = nextScreen(activity)) != null);
        return next[0];
    }

    protected static String nextClass(Activity activity) {
        Intent next = nextScreen(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view with this id under the given one, or null when there is none. */
    protected static String text(View view, int id) {
        TextView text = view.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    protected static String textOf(Activity activity, int id) {
        return text(activity, id);
    }

    /** The first shown view under root with exactly this text, or null. */
    protected static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    // ------------------------------------------------------------------ lists

    /** A row of a list as its adapter binds it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** The row at this position as the list shows it, once the list has laid it out. */
    protected static View shownRow(AbsListView list, int position) {
        waitUntil(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The text in the row at this position as the list shows it, or null while it is not laid out. */
    protected static String shownRowText(AbsListView list, int position, int id) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row == null ? null : text(row, id);
    }

    /** Taps the first item of the list or grid that shows this text. */
    protected static void clickItem(View adapterView, String text) {
        Shadows.shadowOf((AdapterView<?>) adapterView).clickFirstItemContainingText(text);
    }

    // ------------------------------------------------------------------ popups and dialogs

    protected static PopupWindow latestPopup() {
        return Shadows.shadowOf(context()).getLatestPopupWindow();
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        PopupWindow pop = latestPopup();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    protected static void clickInPopup(int id) {
        latestPopup().getContentView().findViewById(id).performClick();
        idle();
    }

    /** Presses the positive button of the confirm dialog on screen. */
    protected static void confirmDialog() {
        click(ShadowDialog.getLatestDialog(), R.id.dialog_msg_positive_btn);
    }

    /** No call failed: the app shows every transport or token failure in an alert dialog. */
    protected static void assertNoErrorDialog() {
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("error dialog: " + (dialog == null ? "" : Shadows.shadowOf(dialog).getTitle()), dialog == null || !dialog.isShowing());
    }

    // ------------------------------------------------------------------ gestures

    /** A finger drag over the view: down, then up by dy (negative pulls up). */
    protected static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * A finger drag on a pull-to-refresh layout once its content is scrolled to the edge: down
     * (positive dy) refreshes, up (negative) loads more.
     */
    protected static void scrollToEdgeAndPull(View refreshLayout, int dy) {
        scrollToEdge(refreshLayout, dy < 0);
        long t = SystemClock.uptimeMillis();
        refreshLayout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refreshLayout.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy / 2, 0));
        refreshLayout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        refreshLayout.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** Scrolls every list or scroll view inside to its top or end, as a user does before pulling. */
    protected static void scrollToEdge(View view, boolean end) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (view instanceof ScrollView) {
            view.scrollTo(0, end ? ((ViewGroup) view).getChildAt(0).getHeight() : 0);
        } else if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            AbsListView list = (AbsListView) view;
            list.setSelection(end ? list.getAdapter().getCount() - 1 : 0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollToEdge(((ViewGroup) view).getChildAt(i), end);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // ------------------------------------------------------------------ the gallery

    /** A small PNG file standing for a picture in the gallery. */
    protected static File picture() throws Exception {
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        return file;
    }

    /** Taps the add tile, and picks the file in the gallery the app opens. */
    protected static void pick(Activity screen, View addTile, File file) {
        pick(screen, file, addTile::performClick);
    }

    /** Taps the button, picks the file in the gallery the app opens, and waits for its upload. */
    protected static void pick(Activity screen, int button, File file) {
        pick(screen, file, () -> click(screen, button));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    private static void pick(Activity screen, File file, Runnable tap) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(file.getAbsolutePath()));
        tap.run();
        Intent request = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        Shadows.shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    /** The media store the picker asks: it answers with the one picture put in it. */
    private static final class Gallery extends ContentProvider {
        private final String picked;

        Gallery(String picked) {
            this.picked = picked;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ WeChat

    /** The WeChat SDK logs this when asked to send while no WeChat app is installed. */
    protected static boolean weChatRefusedASend() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("sendReq failed")) {
                return true;
            }
        }
        return false;
    }

    /** WeChat's answer to a share request, delivered to WXEntryActivity. */
    protected static WXEntryActivity weChatAnswersShare(int errCode) {
        WXEntryActivity entry = start(WXEntryActivity.class);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        entry.onResp(resp);
        return entry;
    }
}
