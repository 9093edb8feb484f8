/*
 * Builds a raw List holding one given object, by passing a one-element array to the list factory.
 */
package zenralio.activity.contractdetails4.section.chart;

import zenralio.activity.base.ImmutableListFactory;

import java.util.List;

public abstract class ListWrapper {

    public static List asList(Object o) {
        return ImmutableListFactory.toUnmodifiableList(new Object[]{o});
    }
}
