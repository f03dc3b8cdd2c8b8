/*
 * The base of the intro pages. Each subclass passes three resource ids to the constructor, and
 * onCreateView inflates the shared slide layout and fills in the title, text and image. Subclasses
 * can call super and then change the views, as LocationSlide does with its button.
 */
package slide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import luo.speedometergps.R;

/** One intro page: a title, a picture and a text. */
public abstract class IntroSlide extends Fragment {
    /**
     * These are string and drawable resource ids, used as given when the view is created.
     */
    private final int title, text, image;

    /**
     * Package-private, so only slides in this package can extend it.
     */
    IntroSlide(int title, int text, int image) {
        this.title = title;
        this.text = text;
        this.image = image;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        ((TextView) view.findViewById(R.id.slide_title)).setText(title);
        ((TextView) view.findViewById(R.id.slide_text)).setText(text);
        ((ImageView) view.findViewById(R.id.slide_image)).setImageResource(image);
        return view;
    }
}
