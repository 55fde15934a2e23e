package com.lidroid.xutils.bitmap.callback;

/**
 * Stand-in for xUtils 2 (not served): where a bitmap came from.
 */
public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
