package zenralio.activity.debug;

/** Debug console tab "Spreads web app". */
public class OpenSpreadsWebAppTestFragment extends DebugPage {
    @Override
    public String title() {
        return "Spreads web app";
    }
}
