/*
 * A callback with one no-argument method, called when the user interacts.
 */
package viewsupport;

public interface OnUserInteractionListener {
    void onUserInteraction();
}
