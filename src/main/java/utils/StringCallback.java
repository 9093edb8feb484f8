package utils;

import zenralio.shared.util.ContextAction;

/**
 * Receives the result text of a submitted request.
 */
public interface StringCallback extends ContextAction
{
	void onResult(String json);
}
