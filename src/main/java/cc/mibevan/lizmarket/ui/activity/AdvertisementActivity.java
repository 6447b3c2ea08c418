/*
 * Shows a full-screen advertisement image from a local file path, counts down from
 * LMConstants.AD_SKIP_TIME_S, and then opens MainActivity. A background thread lowers the count
 * once per second and posts each new value to the view through mHandler. When the count reaches
 * zero, the thread posts a simulated press of the skip area, so the timeout and a manual skip
 * share one path in onClick. Tapping the image opens linkUrl for a result, and onActivityResult
 * then opens MainActivity. The skipped flag, read and written under lock by both threads, keeps
 * the countdown from navigating once another path has left the page.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.route.LMRouteManager;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 含倒计时的广告页
 */

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Seconds left. initView sets the start value, and after that only the timer thread changes
     * it.
     */
    private int countdown;
    private ImageView adImage;
    private ViewGroup skipLayout;
    private TextView skipTimeText;
    private LMCacheManager cacheManager;
    private Thread timerThread;

    private ReentrantLock lock = new ReentrantLock();
    /**
     * Becomes true once any route leaves the page. It is changed only through updateSkipState, so
     * both threads see one value.
     */
    private boolean skipped = false;

    private String adPicLocalUrl;
    private String linkUrl;

    //跳转广告H5的请求码
    public static final int REQUEST_ADVERTISEMENT_H5 = 1000;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_advertisement;
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.translucentStatusBar(this, true);
    }

    @Override
    protected void initData() {
        if (null != mIntent) {
            adPicLocalUrl = mIntent.getStringExtra("adPicLocalUrl");
            linkUrl = mIntent.getStringExtra("linkUrl");
        }

        cacheManager = LMCacheManager.getCache();

        // Needs initView to have run first, since adImage is assigned there.
        // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
        // image view empty.
        adImage.setImageBitmap(BitmapFactory.decodeFile(adPicLocalUrl));
    }

    @Override
    protected void initView() {
        adImage = (ImageView) findViewById(R.id.advertisement_pic_img);
        skipTimeText = (TextView) findViewById(R.id.advertisement_skip_time_txt);
        skipLayout = (ViewGroup) findViewById(R.id.advertisement_skip_layout);

        adImage.setOnClickListener(this);
        skipLayout.setOnClickListener(this);

        //倒计时
        countdown = LMConstants.AD_SKIP_TIME_S;
        skipTimeText.setText(String.valueOf(countdown));
    }

    @Override
    protected void doAfterInit() {
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends when the count reaches zero or when another path has set skipped.
                // SystemClock.sleep defers interrupts instead of waking, so a skip is only noticed
                // after the current one-second wait ends.
                while (countdown > 0 && !updateSkipState(0)) {
                    //倒计时
                    SystemClock.sleep(1000);
                    // The value is copied into a final local so that the posted Runnable shows
                    // this tick's number. For example, a start of 3 shows 2, 1 and 0 one second
                    // apart.
                    final String tmp = String.valueOf(--countdown);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            skipTimeText.setText(tmp);
                        }
                    });
                }

                //等待时间结束，执行跳转
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //跳过标识（skipped）未改变的状态下，模拟按下跳过键以跳转到主界面
                        if (!updateSkipState(0)) {
                            // Goes through onClick's skip case, which sets skipped, opens
                            // MainActivity and finishes. The skip area then stops taking taps.
                            skipLayout.performClick();
                            skipLayout.setClickable(false);
                        }
                    }
                });
            }
        });

        timerThread.start();
    }

    /**
     * 启动广告页面（含倒计时）
     *
     * @param context
     * @param adPicLocalUrl
     * @param linkUrl       Mix 路由协议和自定义路由协议
     * @return Intent
     */
    public static Intent startAction(Context context, String adPicLocalUrl, String linkUrl) {
        Intent intent = new Intent(context, AdvertisementActivity.class);
        intent.putExtra("adPicLocalUrl", adPicLocalUrl);
        intent.putExtra("linkUrl", linkUrl);

        return intent;
    }

    /**
     * 更新广告页的跳过状态（线程安全）
     *
     * @param flag :[<0]标记为未跳过;[>0]标记为已跳过;
     * @return 当前标记的状态（true 已跳过； false 未跳过）
     */
    private boolean updateSkipState(int flag) {
        // A flag of 0 only reads the state. For example, after updateSkipState(1), calls to
        // updateSkipState(0) return true until updateSkipState(-1) is made.
        lock.lock();

        if (flag > 0) {
            skipped = true;
        } else if (flag < 0) {
            skipped = false;
        }

        boolean res = skipped;
        lock.unlock();

        return res;
    }

    /**
     * 重载点击事件处理函数
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advertisement_pic_img:
                // An empty link, or one with no screen behind it, gives no Intent: the tap is
                // ignored and the countdown goes on to the main screen.
                Intent adIntent = LMRouteManager.parseRouteIntent(mContext, linkUrl);
                if (null == adIntent) {
                    break;
                }
                // Marking skipped first keeps the countdown's final post from also opening
                // MainActivity while the linked screen is open.
                updateSkipState(1);

                //停止正在运行的计时线程
                if (null != timerThread && timerThread.isAlive()) {
                    timerThread.interrupt();
                }

                //按linkUrl进行跳转
                startActivityForResult(adIntent, REQUEST_ADVERTISEMENT_H5);
                break;
            case R.id.advertisement_skip_layout:
                //停止正在运行的计时线程
                if (null != timerThread && timerThread.isAlive()) {
                    timerThread.interrupt();
                }

                //跳转到主界面
                if (!updateSkipState(0)) {
                    // A repeated press, or the timer's simulated press, then finds skipped already
                    // true and does nothing.
                    updateSkipState(1);
                    startActivity(new Intent(AdvertisementActivity.this, MainActivity.class));
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Setting skipped before interrupting means neither a tick still sleeping nor a final post
        // already queued will navigate after destruction.
        updateSkipState(1);
        if (null != timerThread && timerThread.isAlive()) {
            timerThread.interrupt();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADVERTISEMENT_H5:
                //启动主界面
                startActivity(new Intent(AdvertisementActivity.this, MainActivity.class));
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
