package com.velteren.callerscreen.lrccache;

/**
 * Define the interface to be implemented by caches.
 */
public interface Cache <K, V> {
    /**
     * Implementations choose eviction and capacity; this interface fixes neither.
     */
    void put(K key, V value);
    void remove(K key);
    V get(K key);
}
