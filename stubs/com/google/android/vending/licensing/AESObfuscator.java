// Stand-in for Google Play Licensing (LVL) AESObfuscator: keeps the salt, package and device id it is built from.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public final byte[] salt;
    public final String applicationId;
    public final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
