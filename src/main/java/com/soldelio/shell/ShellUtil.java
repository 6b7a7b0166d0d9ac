/*
 * Exposes a native entry point and ensures, in its static initializer, that the shared native
 * library is loaded through LibraryLoader first.
 */
package com.soldelio.shell;

import com.soldelio.shell.annotations.JNINamespace;

@JNINamespace("soldelio::jni")
public class ShellUtil
{
    static {
        if (false == LibraryLoader.isLoaded()) {
            try {
                LibraryLoader.load();
            } catch (Exception e) {
                e.printStackTrace();
                throw new UnsatisfiedLinkError("Load native library failed!");
            }
        }
    }

    /**
     * Forwards directly to the native method with no checks.
     */
    public static void makeOnceNativeCrash() {
        nativeMakeOnceNativeCrash();
    }

    private static native void nativeMakeOnceNativeCrash();
}
