/*
 * Thin subclass of BaseActivity that forwards either constructor unchanged, so activities can
 * extend it with or without a content layout id.
 */
package Y1;

import activities.BaseActivity;

/** The base activity, taking the content layout id as AppCompatActivity does (0 = none). */
public class ThemedActivity extends BaseActivity {

    public ThemedActivity() {
        super();
    }

    public ThemedActivity(int contentLayoutId) {
        super(contentLayoutId);
    }
}
