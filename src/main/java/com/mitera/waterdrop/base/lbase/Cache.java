/*
 * String-keyed in-memory map with no size limit or expiry; entries stay until they are removed or
 * cleared.
 */
package com.mitera.waterdrop.base.lbase;

import java.util.HashMap;
import java.util.Map;

public class Cache<V> {

    private Map<String, V> map = new HashMap<String, V>();

    /**
     * Checks for the key rather than the value, so a key stored with a null value counts as cached
     * while get returns null.
     */
    public boolean isHaveCache(String key) {
        return map.containsKey(key);
    }

    public void put(String key, V value) {
        map.put(key, value);
    }

    public V get(String key) {
        return map.get(key);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public void clearAll() {
        map.clear();
    }
}
