package zenralio.shared.activity.login;

import android.view.View;

/**
 * A login host whose login button starts the login (with the entered credentials).
 */
public interface LoginProvider extends LoginHost {

    void onPaidLoginClick(View view);
}
