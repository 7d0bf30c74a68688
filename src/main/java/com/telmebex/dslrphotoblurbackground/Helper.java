/*
 * Holds one static int that all screens share; it starts at 0.
 */
package com.telmebex.dslrphotoblurbackground;

/**
 * Remembers which screen the user came back from.
 */
public class Helper {
    public static int isFromScreen;
}
