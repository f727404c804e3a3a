/*
 * In-memory key-value store modelled on sessionStorage. It is a LinkedHashMap guarded by this
 * object's monitor, so every method is synchronized and keys keep their insertion order. Nothing
 * is persisted: values last only as long as this object.
 */
package com.valsafen.android.core.player.env;

import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Web Storage style sessionStorage for the JavaScript side: string keys and values that last as long
 * as this process, in insertion order.
 */
public class SessionStorage {
    private final Map<String, String> items = new LinkedHashMap<>();

    /**
     * The application is not used; every store starts empty.
     */
    public SessionStorage(Application application) {
    }

    public synchronized String getItem(String key) {
        return items.get(key);
    }

    public synchronized void setItem(String key, String value) {
        // Putting an existing key replaces its value but keeps the key's position.
        items.put(key, value);
    }

    public synchronized void removeItem(String key) {
        items.remove(key);
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized int length() {
        return items.size();
    }

    /**
     * The key at the given index, or null when the index is out of range.
     */
    public synchronized String key(int index) {
        // Copies the keys into a list on each call. For example, after setItem for a, then b, then
        // a again, key(0) is still a and key(2) is null.
        return index >= 0 && index < items.size() ? new ArrayList<>(items.keySet()).get(index) : null;
    }
}
