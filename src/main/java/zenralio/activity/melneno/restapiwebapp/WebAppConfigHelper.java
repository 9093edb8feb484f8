/*
 * Empty abstract class that declares no members and adds no behaviour.
 */
package zenralio.activity.melneno.restapiwebapp;

public abstract class WebAppConfigHelper
{
}
