/*
 * Passes every location the Baidu client delivers straight to the service's Baidu speed update,
 * with no filtering; the service is the only state kept.
 */
package floatspeed;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import luo.floatingwindow.FloatWindowService;

/** Hands the Baidu client's fixes to the floating gauge. */
public class BaiduLocationListener extends BDAbstractLocationListener {
    private final FloatWindowService service;

    public BaiduLocationListener(FloatWindowService service, int which) {
        this.service = service;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        service.updateBaiduSpeed(location);
    }
}
