// Stand-in for Google Drive Android API's CustomPropertyKey: a custom property name with its visibility.
package com.google.android.gms.drive.metadata;

public class CustomPropertyKey {
    public static final int PRIVATE = 1;

    private final String key;
    private final int visibility;

    /**
     * Accepts any key, unlike Drive, which rejects invalid ones.
     */
    public CustomPropertyKey(String key, int visibility) {
        this.key = key;
        this.visibility = visibility;
    }

    @Override
    public String toString() {
        return "custom." + visibility + "." + key;
    }
}
