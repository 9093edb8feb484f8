/*
 * Extends StringCallback with a single completion notification, onComplete.
 */
package zenralio.shared.activity.login;

import utils.StringCallback;

public interface LoginCallback extends StringCallback {
	void onComplete();
}
