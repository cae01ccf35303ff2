/* Stand-in for Baidu location (com.baidu.location): receives the located position. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
