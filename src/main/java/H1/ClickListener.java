/*
 * Click listener for the vehicle button in the save dialog. It opens a list built on the state's
 * adapter. Picking row which sets state.vehicle to AppLog.VEHICLES[which], swaps the button's icon
 * to match and writes the name under last_save_vehicle in the default preferences. kind is not
 * kept.
 */
package H1;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import a.AppLog;
import a2.ExportDialogState;

/** The save dialog's vehicle button: picks the vehicle from the list, shows its icon and remembers it. */
public class ClickListener implements View.OnClickListener {
    private final ExportDialogState state;
    private final ImageView vehicleButton;

    public ClickListener(int kind, ExportDialogState state, ImageView vehicleButton) {
        this.state = state;
        this.vehicleButton = vehicleButton;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(state.activity).setAdapter(state.adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter's rows must line up with the VEHICLES order, because the row index
                // is used directly; for example, row 1 gives bike.
                state.vehicle = AppLog.VEHICLES[which];
                vehicleButton.setImageResource(AppLog.getVehicleIcon(state.vehicle));
                // apply writes in the background, so the choice is kept without blocking the UI
                // thread.
                PreferenceManager.getDefaultSharedPreferences(state.activity).edit()
                        .putString("last_save_vehicle", state.vehicle).apply();
            }
        }).show();
    }
}
