/*
 * Declares an abstract annotation result whose every instance is constructed with the fixed tag
 * "ap".
 */
package zenralio.shared.activity.orders;

import messages.AnnotationResult;

public abstract class ApOrderBase extends AnnotationResult
{
    public ApOrderBase()
    {
        super("ap");
    }
}
