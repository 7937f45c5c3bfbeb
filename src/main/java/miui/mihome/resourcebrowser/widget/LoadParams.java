/*
 * Cursor and direction passed from AsyncAdapter.startLoadMore to LoadMoreTask.loadData.
 */
package miui.mihome.resourcebrowser.widget;

public class LoadParams
{
  public int cursor;
  public boolean forward;
}
