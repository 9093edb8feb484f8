package zenralio.activity.base;

/** A plain screen of the app for tests that show one page (a fragment) in it. */
public class PageHostActivity extends BaseActivity {
}
