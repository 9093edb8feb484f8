package zenralio.activity.debug;

/** Debug console tab "Chart". */
public class GardeNorChartTestFragment extends DebugPage {
    @Override
    public String title() {
        return "Chart";
    }
}
