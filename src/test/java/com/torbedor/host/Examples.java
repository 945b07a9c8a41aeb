package com.torbedor.host;

import android.app.Activity;

/**
 * The host's `example NAME [args]`: one short call per SDK library, made from the user's input.
 */
final class Examples {

    static String run(String name, Activity top, String[] args) {
        switch (name) {
            case "game-sdk":
                try {
                    return GameSdkExample.run(top, args);
                } catch (Exception e) {
                    return "game-sdk failed: " + e;
                }
            default:
                return "no example " + name;
        }
    }
}
