// Stand-in for Google Drive Android API's MetadataChangeSet: the properties a new local drive entry gets.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Properties;

public class MetadataChangeSet {
    final String title;
    final Properties properties;

    MetadataChangeSet(String title, Properties properties) {
        this.title = title;
        this.properties = properties;
    }

    public static class Builder {
        private String title;
        private final Properties properties = new Properties();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            properties.setProperty("mimeType", mimeType);
            return this;
        }

        public Builder setStarred(boolean starred) {
            properties.setProperty("starred", String.valueOf(starred));
            return this;
        }

        public Builder setDescription(String description) {
            properties.setProperty("description", description);
            return this;
        }

        /**
         * Has no size check on key or value; the Drive API's builder rejects oversized custom
         * properties.
         */
        public Builder setCustomProperty(CustomPropertyKey key, String value) {
            properties.setProperty(key.toString(), value);
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, properties);
        }
    }
}
