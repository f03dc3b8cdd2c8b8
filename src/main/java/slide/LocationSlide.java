/*
 * The intro page that asks for location access. It shows the layout's slide button and asks for
 * fine and coarse location when the button is tapped. When the result comes back granted and GPS
 * has not been switched off in the app's components, it starts LocalService in the foreground with
 * turn_on_gps set. That way tracking can begin without restarting the app.
 */
package slide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import luo.app.App;
import luo.service.LocalService;
import luo.speedometergps.R;

/** The intro page that asks for location access. */
public class LocationSlide extends IntroSlide {
    /**
     * Both permissions are asked for at once, and Android shows them in a single dialog.
     */
    static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    public LocationSlide() {
        super(R.string.intro_location_title, R.string.intro_location_text, R.drawable.intro_location);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Button button = view.findViewById(R.id.slide_button);
        // The button is labelled and made visible here. Other slides leave it as the layout has
        // it.
        button.setText(R.string.intro_location_button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's own requestPermissions is used, so the answer comes back to this
                // fragment's onRequestPermissionsResult.
                requestPermissions(LOCATION, 2);
            }
        });
        return view;
    }

    /** Once location is allowed, the GPS service is told again to listen (it could not when the app started). */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry, fine location, is checked. An empty array, as on a cancelled
        // dialog, counts as not granted. A true gpsOff means GPS was turned off, so the service is
        // left alone.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !App.instance.getComponents().gpsOff) {
            // startForegroundService is needed from Android O for starting a service from here,
            // and LocalService must then call startForeground.
            ContextCompat.startForegroundService(requireContext(),
                    new Intent(requireContext(), LocalService.class).putExtra("turn_on_gps", true));
        }
    }
}
