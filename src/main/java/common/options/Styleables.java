package common.options;

import luo.speedviewgpspro.R;

public class Styleables {
    public static final int[] colorSelectButton = R.styleable.ColorSelectButton;
}
