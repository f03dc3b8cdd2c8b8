// Stand-in for Google Drive Android API's Filter: a condition on the metadata of a local drive entry.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata metadata);
}
