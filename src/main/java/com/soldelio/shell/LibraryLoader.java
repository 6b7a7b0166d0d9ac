/*
 * Chooses how to load the native Shell library, deciding once at class initialization whether it
 * runs on Android. It treats any environment variable whose name starts with ANDROID_ as a sign of
 * Android. On Android a nested class loads the library in its static initializer. Elsewhere,
 * LibraryHolder is defined by a fresh CustomClassLoader, so the library is bound to that loader
 * and the JVM can unload it only after the loader is collected. The public methods just dispatch
 * to one of the two strategies.
 */
package com.soldelio.shell;

import java.util.Map;

public final class LibraryLoader {
    private static boolean sIsAndroidPlatform = false;


    static {
        Map<String, String> environment = System.getenv();
        for (Map.Entry<String, String> env: environment.entrySet()) {
            if (env.getKey().startsWith("ANDROID_")) {
                sIsAndroidPlatform = true;
                break;
            }
        }
    }


    static class CoreLoader_Android {
        static {
            System.loadLibrary("Shell");
        }

        private CoreLoader_Android() {}

        /**
         * Does nothing itself; calling it triggers this class's initialization, which loads the
         * library once.
         */
        static void load() {
            return;
        }

        /**
         * Always true, because reaching this method has already run the static initializer.
         */
        static boolean isLoaded() {
            return true;
        }

        static void unload() {
            return;
        }
    }


    static class CoreLoader_Jdk {
        private static CustomClassLoader sCustomClassLoader = null;
        private static Class sCoreHolderClass = null;
        private static Object sCoreHolderInstance = null;

        private CoreLoader_Jdk() {}

        /**
         * Returns true on the first successful load and false if a loader is already held. On
         * failure, release clears partial state so a later call can retry, then the cause is
         * rethrown wrapped.
         */
        static boolean load() throws Exception {
            if (null == sCustomClassLoader) {
                try {
                    sCustomClassLoader = new CustomClassLoader();
                    sCoreHolderClass = sCustomClassLoader.findClass("com.soldelio.shell.LibraryHolder");
                    // Creating an instance initializes LibraryHolder, which runs its loadLibrary
                    // call inside the custom loader.
                    sCoreHolderInstance = sCoreHolderClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    release();
                    throw new Exception(e);
                }

                return true;
            } else {
                // already loaded
                return false;
            }
        }

        static boolean isLoaded() {
            return null != sCustomClassLoader;
        }

        static void unload() {
            // Only drops the references; the loaded class is left to the class loader.
            release();
        }

        /**
         * System.gc only requests a collection; the library stays loaded until the loader is
         * actually collected.
         */
        private static void release() {
            sCustomClassLoader = null;
            sCoreHolderClass = null;
            sCoreHolderInstance = null;
            System.gc();
        }
    }


    private LibraryLoader() {
        //not create;
    }


    @SuppressWarnings("unused")
    public static void load() throws Exception {
        if (sIsAndroidPlatform) {
            CoreLoader_Android.load();
        } else {
            CoreLoader_Jdk.load();
        }
    }


    @SuppressWarnings("unused")
    public static boolean isLoaded() {
        if (sIsAndroidPlatform) {
            return CoreLoader_Android.isLoaded();
        } else {
            return CoreLoader_Jdk.isLoaded();
        }
    }


    @SuppressWarnings("unused")
    public static void unload() {
        if (sIsAndroidPlatform) {
            CoreLoader_Android.unload();
        } else {
            CoreLoader_Jdk.unload();
        }
    }
}
