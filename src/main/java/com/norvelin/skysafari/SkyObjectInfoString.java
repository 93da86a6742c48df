/*
 * Plain holder grouping a label string, a value string and a jd number.
 */
package com.norvelin.skysafari;

public class SkyObjectInfoString {
    String label;
    String value;
    double jd;
}
