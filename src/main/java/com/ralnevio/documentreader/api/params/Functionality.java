/*
 * Holds the reader's feature flags and service address behind a copy-on-edit editor. edit()
 * snapshots every field into a private temporary, the editor's chained setters change only that
 * temporary, and apply() copies all fields back to the live instance. Until apply() runs, getters
 * on the live instance keep returning the old values.
 */
package com.ralnevio.documentreader.api.params;

/**
 * Functional behaviour settings. Setters are package-private, so outside the package values change
 * only through edit() and FunctionalityEditor.apply().
 */
public class Functionality {
    private boolean mBTDeviceApiPresent;
    private boolean mManualMultipageMode;
    private boolean mStartDocReaderForResult;
    private boolean mOnlineMode;
    /**
     * Null until set through an editor; the boolean flags start false.
     */
    private String mServiceURL;
    private boolean mDatabaseAutoupdate;
    private boolean mDoRecordProcessingVideo;
    private boolean mPictureOnBoundsReady;

    public boolean isBTDeviceApiPresent() {
        return mBTDeviceApiPresent;
    }

    void setBTDeviceApiPresent(boolean btDeviceApiPresent) {
        mBTDeviceApiPresent = btDeviceApiPresent;
    }

    public boolean isManualMultipageMode() {
        return mManualMultipageMode;
    }

    void setManualMultipageMode(boolean manualMultipageMode) {
        mManualMultipageMode = manualMultipageMode;
    }

    public boolean getStartDocReaderForResult() {
        return mStartDocReaderForResult;
    }

    void setStartDocReaderForResult(boolean startDocReaderForResult) {
        mStartDocReaderForResult = startDocReaderForResult;
    }

    public boolean isOnlineMode() {
        return mOnlineMode;
    }

    void setOnlineMode(boolean onlineMode) {
        mOnlineMode = onlineMode;
    }

    public String getServiceURL() {
        return mServiceURL;
    }

    void setServiceURL(String serviceURL) {
        mServiceURL = serviceURL;
    }

    public boolean isDatabaseAutoupdate() {
        return mDatabaseAutoupdate;
    }

    void setDatabaseAutoupdate(boolean databaseAutoupdate) {
        mDatabaseAutoupdate = databaseAutoupdate;
    }

    public boolean isDoRecordProcessingVideo() {
        return mDoRecordProcessingVideo;
    }

    void setDoRecordProcessingVideo(boolean doRecordProcessingVideo) {
        mDoRecordProcessingVideo = doRecordProcessingVideo;
    }

    public boolean isPictureOnBoundsReady() {
        return mPictureOnBoundsReady;
    }

    void setPictureOnBoundsReady(boolean pictureOnBoundsReady) {
        mPictureOnBoundsReady = pictureOnBoundsReady;
    }

    /**
     * Each call returns a new editor holding its own snapshot; apply() copies it back at once.
     */
    public FunctionalityEditor edit() {
        // Editors do not see each other's changes and apply() writes every field, so the last
        // apply wins wholesale. Take A and B while online mode is false:
        // A.setOnlineMode(true).apply() followed by B.setServiceURL(u).apply() leaves online mode
        // false again.
        return new FunctionalityEditor(this);
    }

    /**
     * apply() may be called more than once; each call rewrites the live instance from the same
     * temporary.
     */
    public static class FunctionalityEditor {
        private final Functionality functionalityInstance;
        /**
         * Filled from the live instance in the constructor, so fields the caller never sets are
         * written back unchanged.
         */
        private final Functionality tempFunctionality = new Functionality();

        FunctionalityEditor(Functionality functionalityInstance) {
            this.functionalityInstance = functionalityInstance;
            // copy takes the target first, so here the temporary receives the live values.
            copy(tempFunctionality, functionalityInstance);
        }

        /**
         * Each setter returns this so calls can be chained before apply().
         */
        public FunctionalityEditor setBTDeviceApiPresent(boolean btDeviceApiPresent) {
            tempFunctionality.setBTDeviceApiPresent(btDeviceApiPresent);
            return this;
        }

        public FunctionalityEditor setManualMultipageMode(boolean manualMultipageMode) {
            tempFunctionality.setManualMultipageMode(manualMultipageMode);
            return this;
        }

        public FunctionalityEditor setStartDocReaderForResult(boolean startDocReaderForResult) {
            tempFunctionality.setStartDocReaderForResult(startDocReaderForResult);
            return this;
        }

        public FunctionalityEditor setOnlineMode(boolean onlineMode) {
            tempFunctionality.setOnlineMode(onlineMode);
            return this;
        }

        public FunctionalityEditor setServiceURL(String serviceURL) {
            tempFunctionality.setServiceURL(serviceURL);
            return this;
        }

        public FunctionalityEditor setDatabaseAutoupdate(boolean databaseAutoupdate) {
            tempFunctionality.setDatabaseAutoupdate(databaseAutoupdate);
            return this;
        }

        public FunctionalityEditor setDoRecordProcessingVideo(boolean doRecordProcessingVideo) {
            tempFunctionality.setDoRecordProcessingVideo(doRecordProcessingVideo);
            return this;
        }

        public FunctionalityEditor setPictureOnBoundsReady(boolean pictureOnBoundsReady) {
            tempFunctionality.setPictureOnBoundsReady(pictureOnBoundsReady);
            return this;
        }

        public void apply() {
            // Arguments are reversed from the constructor: the temporary is the source and the
            // live instance the target.
            copy(functionalityInstance, tempFunctionality);
        }

        /**
         * Copies each of the eight fields; a field left out here would be neither snapshotted by
         * edit() nor written back by apply().
         */
        private static void copy(Functionality target, Functionality source) {
            target.setBTDeviceApiPresent(source.isBTDeviceApiPresent());
            target.setManualMultipageMode(source.isManualMultipageMode());
            target.setStartDocReaderForResult(source.getStartDocReaderForResult());
            target.setOnlineMode(source.isOnlineMode());
            // Shares the String reference; Strings are immutable, so a later change to one
            // instance cannot alter the other.
            target.setServiceURL(source.getServiceURL());
            target.setDatabaseAutoupdate(source.isDatabaseAutoupdate());
            target.setDoRecordProcessingVideo(source.isDoRecordProcessingVideo());
            target.setPictureOnBoundsReady(source.isPictureOnBoundsReady());
        }
    }
}
