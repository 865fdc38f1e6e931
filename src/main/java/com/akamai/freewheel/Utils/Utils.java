/*
 * Supplies a pseudo-random int from zero up to Integer.MAX_VALUE minus one.
 */
package com.akamai.freewheel.Utils;

public class Utils {


    public static
    final int getRandomNumber() {

        // Math.random() is below 1, so 0.5 gives 1073741823.
        return (int) Math.floor(Math.random() * Integer.MAX_VALUE);

    }
}
