// Stand-in for Google Drive Android API's Filters: equality and "and" conditions for local drive queries.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class Filters {
    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        return equal(field.getName(), value);
    }

    public static Filter eq(CustomPropertyKey key, String value) {
        return equal(key.toString(), value);
    }

    public static Filter and(final Filter first, final Filter... others) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                for (Filter filter : others)
                    if (!filter.matches(metadata))
                        return false;
                return first.matches(metadata);
            }
        };
    }

    private static Filter equal(final String field, final Object value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                // Compares with equals against the entry's local metadata here, whereas the Drive
                // API sends the filter to the Drive service, which runs the query.
                return value.equals(metadata.getValue(field));
            }
        };
    }
}
