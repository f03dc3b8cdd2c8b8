// Stand-in for Google Play Licensing (LVL) AESObfuscator: the policy never caches a grant, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
