package com.sogou.pay.sdk;

/**
 * Stand-in for the pay SDK's settings (billing is not rebuilt; see PayManager).
 */
public final class Constants {
    /** Whether the SDK works against its production environment; the stand-in has none. */
    public static boolean IS_ONLINE;

    private Constants() {
    }
}
