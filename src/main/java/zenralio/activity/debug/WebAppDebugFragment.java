package zenralio.activity.debug;

/** Debug console tab "Web apps". */
public class WebAppDebugFragment extends DebugPage {
    @Override
    public String title() {
        return "Web apps";
    }
}
