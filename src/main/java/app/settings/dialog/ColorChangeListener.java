/*
 * Previews a color while the picker moves: it updates the custom swatch and its hex label, then
 * selects the swatch. The whole label is upper-cased, and Integer.toHexString drops leading zeros,
 * so 0x0000ff reads "0XFF".
 */
package app.settings.dialog;

import com.flask.colorpicker.OnColorChangedListener;

import luo.speedometergps.fragment.SettingsFragment;

public final class ColorChangeListener implements OnColorChangedListener {
    public final SettingsFragment fragment;

    public ColorChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onColorChanged(int color) {
        fragment.customColorButton.setColor(color);
        fragment.customColorText.setTextColor(color);
        fragment.customColorText.setText(("0x" + Integer.toHexString(color)).toUpperCase());
        fragment.selectColor(fragment.customColorButton);
    }
}
