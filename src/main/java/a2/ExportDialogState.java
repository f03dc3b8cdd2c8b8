/*
 * A mutable holder shared by the save dialog's listeners. SaveListener reads the session, stats
 * and text fields from it, and uses saving to ignore repeated taps.
 */
package a2;

import android.widget.SimpleAdapter;

import gps.GpsTracker;
import luo.speedometergps.MainActivity;

/** What the save-track dialog works on: the session, its summary and the chosen vehicle. */
public class ExportDialogState {
    public boolean dialogShown, saving;
    public MainActivity activity;
    public SensorData track;
    public GpsTracker gpsTracker;
    public TrackStats stats;
    public String vehicle, startTime, stopTime, duration;
    public SimpleAdapter adapter;
}
