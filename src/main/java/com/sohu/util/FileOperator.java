package com.sohu.util;

import java.io.File;
import java.io.FileFilter;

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

    /** Deletes the files in the directory that the filter takes (all, without one). */
    public static boolean deleteFiles(File directory, FileFilter filter) {
        File[] files = directory.listFiles(filter);
        if (files == null) {
            return false;
        }
        boolean deleted = true;
        for (File file : files) {
            deleted &= file.delete();
        }
        return deleted;
    }
}
