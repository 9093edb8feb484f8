package zalbevio;

/**
 * Gets the rows of a portfolio request's replies.
 */
public interface ResponseHandler {

	void onFailure(String info, SectionRow row);

	/** A reply without a section: visibility and partition changes. */
	void onSuccess(SectionRow row);

	/** A reply of a section: the portfolio's rows. */
	void onUpdate(SectionRow row);
}
