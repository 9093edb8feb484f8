package chartweb;

/** The screen of a third-party web chart: told when the web chart is ready. */
public interface TvChartCallback {

    void tvChartInitialized();
}
