/*
 * Fluent wrapper that fills a map through chained put and remove calls and returns it from getMap.
 * By default it starts with an Android ArrayMap.
 */
package cc.mibevan.lizmarket.model;

import android.util.ArrayMap;

import java.util.Map;

public class MapBuilder<K, V> {

    private Map<K, V> map;

    public MapBuilder(Map<K, V> map) {
        this.map = map;
    }

    public MapBuilder() {
        this.map = new ArrayMap<>();
    }

    public MapBuilder setMap(Map<K, V> map) {
        this.map = map;
        return this;
    }

    public MapBuilder put(K key, V val) {
        // A null map, from setMap or the first constructor, is replaced here on first use, so put
        // never writes into null.
        if (map == null) {
            map = new ArrayMap<K, V>();
        }
        map.put(key, val);
        return this;
    }

    /**
     * Removes by key only and ignores val; a null map is replaced by an empty one and nothing is
     * removed.
     */
    public MapBuilder remove(K key, V val) {
        if (map == null) {
            map = new ArrayMap<K, V>();
        } else {
            map.remove(key);
        }
        return this;
    }

    public Map<K, V> getMap() {
        return map;
    }
}
