/*
 * An ArcProgressStackView model with an empty title, progress 0 and a two-colour gradient.
 */
package arc;

import devlight.io.library.ArcProgressStackView;

/** The floating gauge's single arc: no title, starting at 0, coloured from startColor to endColor. */
public class ArcColorModel extends ArcProgressStackView.Model {
    public ArcColorModel(int startColor, int endColor) {
        super("", 0f, new int[]{startColor, endColor});
    }
}
