/*
 * Maps one int key to another int through a single method.
 */
package app.ui.optionchain;

public abstract interface IntMapper
{

  public abstract int map(int key);

}
