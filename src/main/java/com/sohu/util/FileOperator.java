package com.sohu.util;

import java.io.File;

/**
 * File helpers.
 */
public final class FileOperator {
    private FileOperator() {
    }

    /**
     * Makes the directory (and its missing parents, if makeParents); if clearFiles, the files
     * already in it are deleted. Returns whether the directory is there.
     */
    public static boolean createDirectory(String path, boolean makeParents, boolean clearFiles) {
        File directory = new File(path);
        if (clearFiles && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                file.delete();
            }
        }
        return directory.isDirectory() || (makeParents ? directory.mkdirs() : directory.mkdir());
    }
}
