/*
 * Stand-in for the weaving runtime's member that the weaving hooks call, which the served runtime jar lacks.
 */
package com.knightboost.lancet.api;

public class dFddg33 {

    public static void dFddgdgdgg45() {
    }
}
