package com.renvevel.aiproforremote.util.thumbnail;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first by File.lastModified(), so the first entry after sorting is the latest
 * file of a folder.
 */
public class CompratorByLastModified implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {
        return Long.compare(f2.lastModified(), f1.lastModified());
    }
}
