/*
 * Stand-in for the afinal array helper (net.tsz.afinal.core.Arrays): the text form of an array,
 * "[a, b, c]", or "null".
 */
package net.tsz.afinal.core;

public class Arrays {

    public static String toString(Object[] array) {
        return java.util.Arrays.toString(array);
    }
}
