package screens;

/**
 * A screen over which the FYI notifications are not shown (FyiSessionHandler keeps them pending).
 */
public interface NoFyiScreen {
}
