/*
 * Compound view of three text views for a label, a value and a unit, inflated from a layout
 * resource into this LinearLayout. Its setters pass text, size, colour and typeface on to those
 * children.
 */
package luo.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import luo.speedviewgpspro.R;

public class TrackInfoModuleView extends LinearLayout {
    public TextView labelView;
    public TextView unitView;
    public TextView valueView;

    public TrackInfoModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this view, so findViewById on
        // the result finds the children.
        View v = inflater.inflate(R.layout.view_trackinfo_module, this);

        labelView = v.findViewById(R.id.label);
        unitView = v.findViewById(R.id.unit);
        valueView = v.findViewById(R.id.value);
    }

    public void setTextValue(String speed) {
        valueView.setText(speed);
    }

    public void setTextLabel(String label) {
        labelView.setText(label);
    }

    public void setTextUnit(String unit) {
        unitView.setText(unit);
    }

    public void setTextSize(float size) {
        // Sizes are in pixels, and the label gets 90% of the given size; for example, 40 px gives
        // a 36 px label.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.9f * size);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setUnitColor(int color) {
        unitView.setTextColor(color);
    }

    public void setTypeFace(Typeface typeFace) {
        // The label gets the typeface only when the locale's language code ends in "en"; the unit
        // and value always get it.
        if (getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
            labelView.setTypeface(typeFace);
        }
        unitView.setTypeface(typeFace);
        valueView.setTypeface(typeFace);
    }
}
