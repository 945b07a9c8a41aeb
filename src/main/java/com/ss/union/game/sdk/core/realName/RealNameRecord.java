package com.ss.union.game.sdk.core.realName;

/** Holds the store under the name the real-name form uses. */
public class RealNameRecord {

    public static class RealNameStore extends com.ss.union.game.sdk.core.realName.RealNameStore {
        public static void save(boolean limited) {
            saveLimitedState(limited);
        }
    }
}
