/*
 * Holds the custom broadcast action string; the private constructor blocks instantiation.
 */
package it.elratra.wwp.utility;

public final class Constants {

    public static final String ACTION_LOCALE_CHANGED = "it.elratra.wwp.receiver.intent.action.LOCALE_CHANGED";

    private Constants() {
        //private --> non istanziabile
    }

}
