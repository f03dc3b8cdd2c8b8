/*
 * A single mutable holder that App.get overwrites and returns each time.
 */
package luo.app;

/** Values the screens share through App.get(): the three dial range steps (km/h, mph, knot). */
public class AppData {
    public int kmhStepRange, mphStepRange, knotStepRange;
}
