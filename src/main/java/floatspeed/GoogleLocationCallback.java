/*
 * Passes the newest location of each fused-provider batch to the service's Google speed update;
 * earlier locations in the same batch are not passed on.
 */
package floatspeed;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import luo.floatingwindow.FloatWindowService;

/** Hands the fused client's fixes to the floating gauge. */
public class GoogleLocationCallback extends LocationCallback {
    private final FloatWindowService service;

    public GoogleLocationCallback(FloatWindowService service, int which) {
        this.service = service;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        service.updateGoogleSpeed(result.getLastLocation());
    }
}
