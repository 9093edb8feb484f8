package zenralio.activity.debug;

/** Debug console tab "Test 2". */
public class TestFragment2 extends DebugPage {
    @Override
    public String title() {
        return "Test 2";
    }
}
