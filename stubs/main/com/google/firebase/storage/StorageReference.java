package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Stand-in for Firebase Storage's reference: a file under the "stubs.storage" folder. */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Opens the file; the task fails when it cannot be read. */
    public StreamDownloadTask getStream() {
        try {
            String folder = System.getProperty("stubs.storage");
            if (folder == null) {
                throw new IOException("No storage folder set (-Dstubs.storage)");
            }
            // Opens the file at once on the calling thread; Firebase Storage downloads in the
            // background.
            return new StreamDownloadTask(new StreamDownloadTask.TaskSnapshot(new FileInputStream(new File(folder, path))), null);
        } catch (IOException e) {
            return new StreamDownloadTask(null, e);
        }
    }
}
