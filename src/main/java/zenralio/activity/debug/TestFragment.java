package zenralio.activity.debug;

/** Debug console tab "Test". */
public class TestFragment extends DebugPage {
    @Override
    public String title() {
        return "Test";
    }
}
