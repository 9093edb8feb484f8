/*
 * Lets an activity supply an ActivityDescription of itself.
 */
package zenralio.activity.base;

import description.ActivityDescription;

public interface Describable {

    ActivityDescription description();
}
