/*
 * Gate for a mode-2 PagedLoadTask: checked before the task starts, then attached to it.
 */
package miui.mihome.resourcebrowser.widget;

public abstract interface LoadCondition
{
  public abstract void attach(PagedLoadTask task);

  public abstract boolean isSatisfied();
}
