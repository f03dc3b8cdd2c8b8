// Stand-in for Google Drive Android API's MetadataBuffer: the result list of a local drive query.
package com.google.android.gms.drive;

import java.util.List;

public class MetadataBuffer {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    /** Frees the results: a released buffer is empty. */
    public void release() {
        items.clear();
    }

    @Override
    public String toString() {
        return "MetadataBuffer[count=" + items.size() + "]";
    }
}
