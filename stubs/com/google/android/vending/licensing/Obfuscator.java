// Stand-in for Google Play Licensing (LVL) Obfuscator: the type the policy takes.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
