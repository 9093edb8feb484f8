package zenralio.activity.debug;

/** Debug console tab "CQE". */
public class CQEFragment extends DebugPage {
    @Override
    public String title() {
        return "CQE";
    }
}
