/*
 * Application entry point that sets up process-wide services once per process start. A static
 * block registers default pull-to-refresh header and footer factories, and the constructor
 * publishes the instance for getApp. onCreate runs initModules, which loads a custom font into the
 * serif slot and then starts crash handling, analytics, WeChat, preferences, cache, maps, the
 * environment controller and the network manager. quitApp closes tracked activities and can end
 * the process.
 */
package cc.mibevan.lizmarket;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import cc.mibevan.lizmarket.module.ActivityCollector;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMSharedPreferenceHolder;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.utils.CrashHandler;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.UMengEventUtil;

import com.baidu.mapapi.SDKInitializer;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Field;

public class LizMarketApplication extends Application{
    private String logTag = getClass().getSimpleName();
    /**
     * Font loaded from assets and also written into Typeface.SERIF by loadCustomFont.
     */
    private static Typeface fontTypeface;

    /**
     * Set in the constructor, so getApp returns null only before the framework has built the
     * application.
     */
    private static LizMarketApplication instance = null;

    public LizMarketApplication(){
        instance = this;
    }

    static {
        //设置全局默认配置（优先级最低，会被其他设置覆盖）
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Runs when a refresh layout builds its header, after the constructor has set
                // instance, so getApp is non-null here; the colour comes from the app resources.
                return new MaterialHeader(context).setColorSchemeColors(getApp().getResources()
                        .getColor(R.color.colorPrimary));
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initModules();
    }

    /**
     * spHolder must exist before the cache manager and the environment controller, which take it
     * or its preferences.
     */
    private void initModules() {
        //set custom font as serif
        loadCustomFont();
        //init crash handler
        CrashHandler.getInstance().init(this);
        //init umeng sdk
        UMConfigure.init(this, BuildConfig.UMENG_KEY, "Mibevan_Android",
                UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //init wechat module
        WeChatManager.createManager(this);

        LMSharedPreferenceHolder spHolder = LMSharedPreferenceHolder.createHolder(this);
        LMCacheManager cacheManager = LMCacheManager.createCache(this, spHolder);

        //初始化地图
        SDKInitializer.initialize(this);

        // The install event fires only while the stored flag is true; the flag is cleared right
        // after, so later launches that read it skip the event.
        if (cacheManager.getProfileCache().isFirstStart()) {
            UMengEventUtil.toInstallClick(this);
            cacheManager.getProfileCache().setFirstStart(false);
        }

        AppEnvironmentControler.createControler(spHolder.getMainSharedPreferences());
        LMNetApiManager.createManager(this);
    }

    private void loadCustomFont() {
        //load font from assets file
        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/PingFangSC_Regular.ttf");
        //set custom font as app serif font
        Field defaultSerif = null;
        try {
            // Reflection swaps the framework's static SERIF field. If the field is missing or
            // inaccessible, the exception is only printed and the default serif stays.
            defaultSerif = Typeface.class.getDeclaredField("SERIF");
            defaultSerif.setAccessible(true);
            // A null target is used because SERIF is static.
            defaultSerif.set(null, fontTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * get application instance.
     *
     * @return LizMarketApplication instance.
     */
    public static LizMarketApplication getApp() {
        return instance;
    }

    public void quitApp(boolean isKill) {
        ActivityCollector.finishAllActivities();
        JLog.saveLog(logTag, "quitApp--->[isKill]: " + isKill);
        // Passing true calls System.exit(0) after the log, ending the whole process; false only
        // finishes the activities.
        if (isKill) {
            System.exit(0);
        }
    }
}
