/*
 * Keeps the speed panel hidden whenever any part of the navigation drawer is open. Any positive
 * slide offset, or a full opening, hides the panel, and only a full close shows it again.
 */
package T1;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import luo.speedometergps.MainActivity;

/** Hides the dial, a surface drawn on top, while the drawer shows. */
public class DrawerListener implements DrawerLayout.DrawerListener {
    private final MainActivity activity;

    public DrawerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // An offset of 0 means fully closed; while the drawer slides shut the panel stays hidden
        // until onDrawerClosed.
        if (slideOffset > 0) {
            activity.speedPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.speedPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        activity.speedPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
