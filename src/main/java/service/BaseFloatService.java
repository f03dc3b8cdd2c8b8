package service;

import android.app.Service;

/** Base of the app's foreground services. */
public abstract class BaseFloatService extends Service {
}
