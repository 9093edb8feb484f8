package logging;

/**
 * A logger that can be registered as a log listener (AppSessionFacade.addLogListener);
 * PrefixedLogger is one.
 */
public interface LogHandler extends AppLogger, base.Logger, core.LogChannel, common.ErrorLogger, common.ILog, common.LogWriter {
}
