/*
 * An intro slide with the speed title, text and picture.
 */
package slide;

import luo.speedometergps.R;

public class SpeedSlide extends IntroSlide {
    public SpeedSlide() {
        super(R.string.intro_speed_title, R.string.intro_speed_text, R.drawable.intro_speed);
    }
}
