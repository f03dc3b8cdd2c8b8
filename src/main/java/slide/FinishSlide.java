/*
 * An intro slide with the finish title, text and picture.
 */
package slide;

import luo.speedometergps.R;

public class FinishSlide extends IntroSlide {
    public FinishSlide() {
        super(R.string.intro_finish_title, R.string.intro_finish_text, R.drawable.intro_finish);
    }
}
