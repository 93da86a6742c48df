/*
 * Plain holder of a double star's name and two catalog numbers.
 */
package com.norvelin.skysafari;

public class DoubleStar {
    String name;
    int catnum1;
    int catnum2;
}
