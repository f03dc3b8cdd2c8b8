// Stand-in for Google Drive Android API's SearchableField: the fields the app's queries compare.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class SearchableField {
    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<>("title");
    public static final SearchableMetadataField<Boolean> TRASHED = new SearchableMetadataField<>("trashed");
    public static final SearchableMetadataField<String> MIME_TYPE = new SearchableMetadataField<>("mimeType");
}
