// Stand-in for the Facebook sign-in and upload library: a video file to publish, with its name
// and description.
package com.sromku.simple.fb.entities;

import java.io.File;

public class Video {

    private final File mFile;
    /**
     * These are kept only: publish here never sends the name or description, which the library
     * uploads with the video.
     */
    private final String mName;
    private final String mDescription;

    private Video(Builder builder) {
        mFile = builder.mFile;
        mName = builder.mName;
        mDescription = builder.mDescription;
    }

    public File getFile() {
        return mFile;
    }

    public static class Builder {
        private File mFile;
        private String mName;
        private String mDescription;

        public Builder setVideo(File file) {
            mFile = file;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Video build() {
            return new Video(this);
        }
    }
}
