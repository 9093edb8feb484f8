package zenralio.activity.debug;

/** Debug console tab "Option chain". */
public class ChainTestFragment extends DebugPage {
    @Override
    public String title() {
        return "Option chain";
    }
}
