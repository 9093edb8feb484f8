/*
 * Declares an empty abstract class with no members or behaviour.
 */
package zenralio.activity.melneno.restapiwebapp.lens;

public abstract class LensMarkerBase{
}
