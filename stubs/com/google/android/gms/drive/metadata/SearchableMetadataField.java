// Stand-in for Google Drive Android API's SearchableMetadataField: a metadata field a query can compare.
package com.google.android.gms.drive.metadata;

public class SearchableMetadataField<T> {
    private final String name;

    public SearchableMetadataField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
