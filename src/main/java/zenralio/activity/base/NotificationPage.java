package zenralio.activity.base;

/**
 * A page of the notifications screen (FYI, bulletins, push messages): a fragment of the app.
 */
public interface NotificationPage extends BaseActivityCallbacks {
}
