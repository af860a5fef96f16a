package net.lantetix.phone.util;

/**
 * Marks the legacy e-mail member events in the log: a completed registration and a login.
 */
public class MemberEvents {

    public static void onRegisterSuccess() {
        Logger.logInfo("MemberEvents", "register success");
    }

    public static void onLoginSuccess() {
        Logger.logInfo("MemberEvents", "login success");
    }
}
