package zenralio.shared.activity.orders;

/**
 * Abstract base that declares no members.
 */
public abstract class OrderEntryBase
{
}
