package common;

/**
 * A logger (the name RoRwSwitchLogic2 uses for it); every log handler is one.
 */
public interface ILog extends logging.Logger {
}
