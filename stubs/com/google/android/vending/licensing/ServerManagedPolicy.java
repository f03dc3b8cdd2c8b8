// Stand-in for Google Play Licensing (LVL) ServerManagedPolicy: no licence server here, so no cached grant ever exists.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
