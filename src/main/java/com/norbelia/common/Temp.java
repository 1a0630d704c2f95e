/*
 * Declares an empty public class with no fields or methods.
 */
package com.norbelia.common;

public class Temp {
}
