package zenralio.activity.debug;

/** Debug console tab "CQE mocks". */
public class CqeMocksFragment extends DebugPage {
    @Override
    public String title() {
        return "CQE mocks";
    }
}
