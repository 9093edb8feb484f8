package control;

import model.Model;

import zenralio.activity.base.PageActivity;

/** UI binding and lifecycle of an order ticket. */
public interface TicketController {

	/// Binds the ticket to the activity.
	void bind(PageActivity activity);

	/**
	 * Lifecycle hooks, separate from binding to an activity.
	 */
	void start();
	void stop();
	boolean isActive();

	Model getModel();

}
