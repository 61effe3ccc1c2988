package dim.battery;

/**
 * Interface for receiving notification on specific status from any component
 */
public interface Notificable {
    /**
     * Callback method for receiving notifications
     * @param notificationId - code of the notification
     */
    public void onReceiveNotification(final int notificationId);
}
