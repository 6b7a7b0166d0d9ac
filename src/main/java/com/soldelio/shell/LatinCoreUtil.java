/*
 * Reads a dictionary's version through native code, after its static initializer makes sure the
 * shared native library is loaded via LibraryLoader.
 */
package com.soldelio.shell;

import com.soldelio.shell.annotations.JNINamespace;

@JNINamespace("soldelio::jni")
public class LatinCoreUtil
{
    static {
        if (false == LibraryLoader.isLoaded()) {
            try {
                LibraryLoader.load();
            } catch (Exception e) {
                e.printStackTrace();
                // A load failure becomes an Error, so it propagates out of class initialization
                // and the class cannot be used.
                throw new UnsatisfiedLinkError("Load native library failed!");
            }
        }
    }

    public static int getDictionaryVersion(String dictionaryPath) {
        return nativeGetDictionaryVersion(dictionaryPath);
    }

    private static native int nativeGetDictionaryVersion(String dictPath);
}
