/*
 * A plain snapshot of the session totals, which SaveListener writes into the track table.
 */
package a2;

/** A summary of the track session, copied when the save dialog opens. Times in ms, distance in m, speeds in km/h. */
public class TrackStats {
    public long startTime, stopTime, duration;
    public float distance, maxSpeed, averageSpeed, maxAltitude;
    public int pointCount;
}
