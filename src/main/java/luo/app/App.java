package luo.app;

import android.app.Application;

/** The application: holds the app-wide objects the screens and services share. */
public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
