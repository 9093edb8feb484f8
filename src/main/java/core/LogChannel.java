package core;

/**
 * The logger type the data classes hold (records, change sets, logo loader). Same members as
 * logging.Logger; PrefixedLogger is one (through logging.LogHandler).
 */
public interface LogChannel extends logging.Logger {
}
