// Stand-in for the MV client library's constants, written for the MV database stand-in.
package com.bramemex.mvapi;

/** The MV delimiter marks. SB marks "no cell" and is compared by reference, so it is a single constant. */
public class MVConstants {
    public static final String AM = "\u00fe";
    public static final String VM = "\u00fd";
    public static final String SVM = "\u00fc";
    public static final String SB = "\u00fb";
}
