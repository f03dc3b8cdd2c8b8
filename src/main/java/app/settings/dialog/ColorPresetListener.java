/*
 * Handles a click on the color picker's button. It logs the selected button, the custom button and
 * both colors in hex, then moves the selection to the custom swatch only under one condition:
 * another button is currently selected and the picked color equals the preset color given at
 * construction.
 */
package app.settings.dialog;

import android.content.DialogInterface;

import com.flask.colorpicker.builder.ColorPickerClickListener;

import luo.customview.ColorSelectButton;
import luo.speedometergps.fragment.SettingsFragment;

public final class ColorPresetListener implements ColorPickerClickListener {
    public final SettingsFragment fragment;
    public final int presetColor;

    public ColorPresetListener(SettingsFragment fragment, int presetColor) {
        this.fragment = fragment;
        this.presetColor = presetColor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        System.out.println("currentButtonColor=" + fragment.selectedButton.toString());
        System.out.println("buttonColorCustom=" + fragment.customColorButton.toString());
        System.out.println("preColorCustom=0x" + Integer.toHexString(presetColor).toUpperCase());
        System.out.println("selectedColor=0x" + Integer.toHexString(selectedColor).toUpperCase());
        ColorSelectButton currentButton = fragment.selectedButton;
        ColorSelectButton customButton = fragment.customColorButton;
        // If the picked color differs from the preset, or the custom swatch is already selected,
        // the selection stays as it is.
        if (currentButton != customButton && presetColor == selectedColor) {
            fragment.selectColor(customButton);
        }

    }
}
