/*
 * Declares an empty public class with no fields or methods.
 */
package com.allaren.wheelview;

public class easeUiUtils {
}
