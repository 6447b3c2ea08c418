/*
 * Keeps one holder for the whole process, which hands out wrappers around SharedPreferences files
 * and caches one wrapper per file name. getHolder returns null until createHolder has run with a
 * Context; later createHolder calls return the existing holder and ignore their argument. Each
 * requested name is prefixed with the package name and an underscore. The wrapper opens that file
 * in private mode and passes reads through to it, and writes go through the Editor it returns.
 */
package cc.mibevan.lizmarket.module.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import java.util.Set;

public class LMSharedPreferenceHolder {
    private static volatile LMSharedPreferenceHolder instance = null;
    /**
     * This static cache is keyed by the prefixed name, so repeated requests for one name return
     * the same wrapper.
     */
    private static ArrayMap<String, LMSharedPreferences> sharedPreferencesByName = new ArrayMap<>();
    /**
     * The Context given to the first createHolder call is used for every file this holder opens.
     */
    private Context context;

    private LMSharedPreferenceHolder(Context context) {
        this.context = context;
    }

    public static LMSharedPreferenceHolder createHolder(@NonNull Context context) {
        // Locking on the class keeps two first calls from both building an instance, and the
        // volatile field lets getHolder see the stored instance.
        synchronized (LMSharedPreferenceHolder.class) {
            if (LMSharedPreferenceHolder.instance == null) {
                LMSharedPreferenceHolder.instance = new LMSharedPreferenceHolder(context);
            }
        }

        return instance;
    }

    public static synchronized LMSharedPreferenceHolder getHolder() {
        return instance;
    }

    public LMSharedPreferences getMainSharedPreferences() {
        return getSharedPreferences("main");
    }

    public LMSharedPreferences getSharedPreferences(String name) {
        // For example, if getPackageName() returns cc.mibevan.lizmarket, then "main" opens the
        // file cc.mibevan.lizmarket_main.
        name = context.getPackageName() + "_" + name;
        LMSharedPreferences ret;
        if (sharedPreferencesByName.containsKey(name)) {
            ret = sharedPreferencesByName.get(name);
        } else {
            ret = new LMSharedPreferences(context, name);
            sharedPreferencesByName.put(name, ret);
        }

        return ret;
    }

    public static class LMSharedPreferences {
        private SharedPreferences sharedPreferences;

        private LMSharedPreferences(@NonNull Context context, @NonNull String name) {
            // MODE_PRIVATE keeps the file readable only by this app.
            this.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        /**
         * Changes made through the editor take effect only after commit or apply is called on it.
         */
        public SharedPreferences.Editor edit() {
            return sharedPreferences.edit();
        }

        public int getInt(@NonNull String key, int defValue) {
            return sharedPreferences.getInt(key, defValue);
        }

        public float getFloat(@NonNull String key, float defValue) {
            return sharedPreferences.getFloat(key, defValue);
        }

        public long getLong(@NonNull String key, long defValue) {
            return sharedPreferences.getLong(key, defValue);
        }

        public boolean getBoolean(@NonNull String key, boolean defValue) {
            return sharedPreferences.getBoolean(key, defValue);
        }

        public String getString(@NonNull String key, String defValue) {
            return sharedPreferences.getString(key, defValue);
        }

        public Set<String> getStringSet(@NonNull String key, Set<String> defValues) {
            return sharedPreferences.getStringSet(key, defValues);
        }
    }
}
