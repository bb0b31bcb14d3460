package com.adsdk.core.services.storage;

/**
 * The SDK's storage facility that HttpService keeps; StorageImpl backs it with SQLite.
 */
public interface Storage {
}
