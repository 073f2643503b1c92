package org.acra;

import f.a.l.b_2;

/**
 * Stand-in for the crash-report library's entry point: only its log and tag.
 */
public final class ACRA {
    public static final String LOG_TAG = "ACRA";
    public static b_2 log = new b_2();
}
