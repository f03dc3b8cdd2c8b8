/*
 * An intro slide with the welcome title, text and picture.
 */
package slide;

import luo.speedometergps.R;

public class WelcomeSlide extends IntroSlide {
    public WelcomeSlide() {
        super(R.string.intro_welcome_title, R.string.intro_welcome_text, R.drawable.intro_welcome);
    }
}
