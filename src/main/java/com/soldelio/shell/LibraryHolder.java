/*
 * Loads the native Shell library once per class loader that defines it.
 */
package com.soldelio.shell;

@SuppressWarnings("ALL")
public class LibraryHolder {
    static {
        System.loadLibrary("Shell");
    }

    @Override
    public void finalize() {
        System.out.println("LibraryHolder garbage collected");
    }
}
