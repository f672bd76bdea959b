/*
 * Describes one download: a source URI, a target folder, an MD5 string, a title, a description and
 * a scannable flag. Requests are built only through the nested Builder, because both constructors
 * are private. Each Builder setter returns the builder, so calls can be chained. The request has
 * getters only, so its values can't change after it is built. No value is validated, and a field
 * left unset stays null, or false for the flag.
 */
package com.zenlerel.core.download;

import java.io.File;

/**
 * 下载请求
 *
 */
public class DownloadRequest {

    private String mUri;
    private File mFolder;
    private String mMd5;
    private CharSequence mTitle;
    private CharSequence mDescription;
    private boolean mScannable;

    private DownloadRequest() {}

    /**
     * The parameter order (uri, md5, folder, ...) differs from the field order, so build must pass
     * its values in this order.
     */
    private DownloadRequest(String uri, String md5, File folder, CharSequence title, CharSequence description, boolean scannable) {
        mUri = uri;
        mFolder = folder;
        mMd5 = md5;
        mTitle = title;
        mDescription = description;
        mScannable = scannable;
    }

    public String getUri() {
        return mUri;
    }

    public File getFolder() {
        return mFolder;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getDescription() {
        return mDescription;
    }

    public boolean isScannable() {
        return mScannable;
    }

    public String getMd5(){
        return mMd5;
    }

    public static class Builder {

        private String mUri;
        private File mFolder;
        private String mMd5;
        private CharSequence mTitle;
        private CharSequence mDescription;
        private boolean mScannable;

        public Builder(){}

        public Builder setUri(String uri) {
            mUri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            mFolder = folder;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            mDescription = description;
            return this;
        }

        public Builder setScannable(boolean scannable) {
            mScannable = scannable;
            return this;
        }

        public Builder setMd5(String md5) {
            mMd5 = md5;
            return this;
        }

        /**
         * Copies the builder's current values, so one builder can make several requests, and
         * changing the builder later leaves earlier requests as they were.
         */
        public DownloadRequest build(){
            return new DownloadRequest(mUri, mMd5, mFolder, mTitle, mDescription, mScannable);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For uri "a", folder "/d", md5 "m", title "t" and description "x" this gives
        // "uri=a_/d_mMd5=m_mTitle=t_mDescription=x"; the folder has no label and the scannable
        // flag is not shown.
        sb.append("uri=").append(mUri).append("_").append(mFolder.getAbsolutePath()).
                append("_mMd5=").append(mMd5).
                append("_mTitle=").append(mTitle).append("_mDescription=").append(mDescription);
        return sb.toString();
    }
}
