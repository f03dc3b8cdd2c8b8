/*
 * Applies a confirmed color when a dialog button is clicked. It updates the custom swatch and its
 * hex label, stores the color in the settings, then selects the button it was built with, which
 * need not be the custom swatch.
 */
package app.settings.dialog;

import android.content.DialogInterface;

import luo.customview.ColorSelectButton;
import luo.speedometergps.fragment.SettingsFragment;

public final class ColorConfirmListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final int color;
    public final ColorSelectButton colorButton;

    public ColorConfirmListener(SettingsFragment fragment, int color, ColorSelectButton colorButton) {
        this.fragment = fragment;
        this.color = color;
        this.colorButton = colorButton;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.customColorButton.setColor(color);
        fragment.customColorText.setTextColor(color);
        fragment.customColorText.setText(("0x" + Integer.toHexString(color)).toUpperCase());
        // Of the three color listeners, only this one writes the color into settings; the change
        // listener only previews it.
        fragment.settings.modeCustomColor = color;
        fragment.selectColor(colorButton);
    }
}
