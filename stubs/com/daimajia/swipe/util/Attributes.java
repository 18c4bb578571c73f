// Stand-in for AndroidSwipeLayout (com.daimajia.swipe:library, not served by Maven Central): the swipe modes.
package com.daimajia.swipe.util;

public class Attributes {
    /** Single: opening one row closes the others; Multiple: rows open independently. */
    public enum Mode {
        Single, Multiple
    }
}
