// Stand-in for the colour picker library com.flask.colorpicker (not served): a working picker, called members only.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
