// Stand-in for the Baidu location SDK (not served): one fix, speed in km/h as Baidu reports it.
package com.baidu.location;

public class BDLocation {
    private final android.location.Location location;

    BDLocation(android.location.Location location) {
        this.location = location;
    }

    public boolean hasSpeed() {
        return location.hasSpeed();
    }

    public float getSpeed() {
        return location.getSpeed() * 3.6f;
    }
}
