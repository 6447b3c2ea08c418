/*
 * Holds the selected server environment as a process-wide singleton and stores the choice as the
 * enum ordinal under KEY_ENVIRONMENT_ID in the given preferences. createControler must run before
 * getControler, which otherwise returns null. Later createControler calls ignore their argument
 * and return the first instance. The URL getters read the current environment unless a system
 * property overrides them.
 */
package cc.mibevan.lizmarket.module;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.module.data.LMSharedPreferenceHolder;

/**
 * Describe : app environment controler
 */
public class AppEnvironmentControler {

    private static volatile AppEnvironmentControler instance = null;

    private LMSharedPreferenceHolder.LMSharedPreferences sharedPreferences;

    private AppEnvironment environment;

    public static AppEnvironmentControler createControler(LMSharedPreferenceHolder.LMSharedPreferences sharedPreferences) {
        synchronized (AppEnvironmentControler.class) {
            // Checked under the class lock so that only one instance is built, even with
            // concurrent callers.
            if (instance == null) {
                instance = new AppEnvironmentControler(sharedPreferences);
            }
        }
        return instance;
    }

    public static AppEnvironmentControler getControler() {
        return instance;
    }

    private AppEnvironmentControler(LMSharedPreferenceHolder.LMSharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        // With nothing stored, the default is ENV_PRODUCT's ordinal, 3. A stored ordinal maps back
        // only while the constant order stays the same: for example, a stored 1 yields ENV_TEST.
        // Reordering or removing constants changes or breaks that mapping.
        environment = AppEnvironment.values()[this.sharedPreferences.getInt("KEY_ENVIRONMENT_ID", AppEnvironment.ENV_PRODUCT.ordinal())];
    }

    /**
     * The system properties lizmarket.baseUrl and lizmarket.webBaseUrl, when set, win over the
     * environment (e.g. a local stand-in server).
     */
    public String getBaseUrl() {
        return System.getProperty("lizmarket.baseUrl", environment.getBaseUrl());
    }

    public String getBaseWebViewUrl() {
        return System.getProperty("lizmarket.webBaseUrl", environment.getBaseWebViewUrl());
    }

    public void changeEnvironment(AppEnvironment environment) {
        // The field is updated first, so the getters return the new URLs at once, while apply
        // persists the ordinal in the background.
        this.environment = environment;
        sharedPreferences.edit().putInt("KEY_ENVIRONMENT_ID", this.environment.ordinal()).apply();
    }

    public AppEnvironment getEnvironment() {
        return environment;
    }

    public enum AppEnvironment {

        ENV_DEVELOP(BuildConfig.BASE_URL_DEV, BuildConfig.BASE_WEBVIEW_URL_DEV),
        ENV_TEST(BuildConfig.BASE_URL_TEST, BuildConfig.BASE_WEBVIEW_URL_TEST),
        ENV_BETA(BuildConfig.BASE_URL_BETA, BuildConfig.BASE_WEBVIEW_URL_TEST),
        ENV_PRODUCT(BuildConfig.BASE_URL_PRODUCT, BuildConfig.BASE_WEBVIEW_URL_PRODUCT);

        private String baseUrl;
        private String baseWebViewUrl;

        /**
         * Each constant takes its API and web view base URLs from BuildConfig build fields.
         */
        AppEnvironment(String baseUrl, String baseWebViewUrl) {
            this.baseUrl = baseUrl;
            this.baseWebViewUrl = baseWebViewUrl;
        }

        private String getBaseUrl() {
            return baseUrl;
        }

        private String getBaseWebViewUrl() {
            return baseWebViewUrl;
        }
    }
}
