// Stand-in for firebase-appindexing's Indexable (firebase-appindexing is not served here): a page of the app for the on-device index.
package com.google.firebase.appindexing;

public interface Indexable {
    class Builder {
        private String name;
        private String description;
        private String image;
        private String url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            // Unset fields just print as null, where real App Indexing requires a name and a URL
            // before building.
            String text = "Indexable { name = " + name + ", description = " + description
                    + ", image = " + image + ", url = " + url + " }";
            return new Indexable() {
                @Override
                public String toString() {
                    return text;
                }
            };
        }
    }
}
