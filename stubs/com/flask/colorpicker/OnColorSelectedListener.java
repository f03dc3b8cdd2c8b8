// Stand-in for the colour picker library com.flask.colorpicker (not served): a working picker, called members only.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
