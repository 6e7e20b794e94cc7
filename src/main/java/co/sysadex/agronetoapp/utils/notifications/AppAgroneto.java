package co.sysadex.agronetoapp.utils.notifications;

/**
 * Holds the number of push notifications received and not yet seen (in memory only).
 */
public class AppAgroneto {

    /**
     * This is static and in memory, so it is lost when the process ends and starts at 0 again.
     */
    private static int pendingNotificationsCount = 0;

    public static int getPendingNotificationsCount() {
        return pendingNotificationsCount;
    }

    /**
     * No range check is made. Any int, including a negative one, is stored as given.
     */
    public static void setPendingNotificationsCount(int count) {
        pendingNotificationsCount = count;
    }
}
