// Stand-in for the string-protection SDK (com.xtn.seapsdk), which no registry serves.
// It decodes nothing: every hidden string stays exactly as the caller wrote it.
package com.xtn.seapsdk;

public final class DSADF {
    private DSADF() {}

    public static String dsadg(String a, String b) {
        return a;
    }
}
