/*
 * A click listener whose onClick does nothing at all.
 */
package setup;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
