package com.telmebex.dslrphotoblurbackground;

/**
 * Drawing view that the edit screen only declares.
 */
public class MyDrawView {
}
