package zenralio.activity.base;

/**
 * A page of the notifications screen (FYI, bulletins, push messages).
 */
public interface NotificationPage {
}
