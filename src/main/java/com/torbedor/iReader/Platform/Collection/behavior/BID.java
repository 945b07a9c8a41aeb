package com.torbedor.iReader.Platform.Collection.behavior;

/** Behaviour ids. */
public class BID {

    /** Why listening stopped; notRecord keeps the stop out of the listening record. */
    public enum TTSStopBy {
        notRecord, user
    }
}
