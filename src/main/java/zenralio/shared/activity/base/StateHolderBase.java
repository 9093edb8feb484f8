/*
 * Empty abstract base class; its protected constructor is the only member.
 */
package zenralio.shared.activity.base;

public abstract class StateHolderBase {

	protected StateHolderBase() {
	}

}
