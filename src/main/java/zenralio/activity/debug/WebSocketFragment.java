package zenralio.activity.debug;

/** Debug console tab "Web socket". */
public class WebSocketFragment extends DebugPage {
    @Override
    public String title() {
        return "Web socket";
    }
}
