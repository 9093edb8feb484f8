package common;

/**
 * A timer for render statistics: start/stop pairs add up their nanoseconds; value is the last
 * measured time in microseconds, summary tells the count, total and average.
 */
public class TimingStat {
    public long value;
    private long m_startNanos;
    private long m_count;
    private long m_totalNanos;

    public void start() {
        m_startNanos = System.nanoTime();
    }

    /** Ends the running measurement; without a start nothing is added. */
    public void stop() {
        if (m_startNanos == 0) {
            return;
        }
        final long elapsed = System.nanoTime() - m_startNanos;
        m_startNanos = 0;
        m_count++;
        m_totalNanos += elapsed;
        value = elapsed / 1000;
    }

    public void reset() {
        value = 0;
        m_startNanos = 0;
        m_count = 0;
        m_totalNanos = 0;
    }

    public long count() {
        return m_count;
    }

    public String summary() {
        final long avgMicros = m_count == 0 ? 0 : m_totalNanos / m_count / 1000;
        return "n=" + m_count + " total=" + (m_totalNanos / 1000) + "us avg=" + avgMicros + "us";
    }

    @Override
    public String toString() {
        return summary();
    }
}
