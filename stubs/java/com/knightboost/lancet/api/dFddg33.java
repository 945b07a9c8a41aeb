/*
 * Stand-in for the weaving runtime's member that the weaving hooks call where the woven method's original body runs.
 * The published runtime jar lacks it; no weaver runs under Maven, so the hooks are never woven and it has nothing to run.
 */
package com.knightboost.lancet.api;

public class dFddg33 {

    public static void dFddgdgdgg45() {
    }
}
