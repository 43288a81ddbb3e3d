package com.talroria.appbaselib.iml;

/**
 * A persistent key/value store. queryCache returns defaultValue for a key that was never added.
 */
public interface ICache<K, V> {

    V queryCache(K key, V defaultValue);

    void addCache(K key, V value);
}
