package com.torbedor.host;

import android.app.Activity;

/**
 * The host's `example NAME [args]`: one short call per SDK library, made from the user's input.
 */
final class Examples {

    static String run(String name, Activity top, String[] args) throws Exception {
        switch (name) {
            case "galtedor-download":
                return GaltedorExample.download(top, args);
            case "signature":
                // The weaving hook that answers the HMS SDK's signature query (no weaving here: a direct call).
                return "channel " + com.torbedor.iReader.app.Device.getChannel() + ", app signature: "
                        + com.zalmevel.ReplaceInvokeChj.getAppList(top);
            default:
                return "no example " + name;
        }
    }
}
