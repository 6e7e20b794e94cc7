/*
 * Names two preference keys, for registration completion and for the token being sent.
 */
package co.sysadex.agronetoapp.utils;

public class AgronetoPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
