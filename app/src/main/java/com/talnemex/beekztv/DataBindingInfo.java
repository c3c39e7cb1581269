/*
 * Declares an empty public class with no fields or methods.
 */
package com.talnemex.beekztv;

public class DataBindingInfo {
}
