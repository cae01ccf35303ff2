/* Stand-in for xUtils (com.lidroid.xutils): where a displayed bitmap came from. */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    /**
     * Unlike xUtils, there is no MEMORY_CACHE value.
     */
    DISK_CACHE, URI
}
