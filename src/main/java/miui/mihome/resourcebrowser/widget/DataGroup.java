/*
 * One group of adapter items: a plain list of items plus a title, an id and a string-keyed map of
 * extra metadata, all set and read by callers.
 */
package miui.mihome.resourcebrowser.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataGroup extends ArrayList
{
  private static final long serialVersionUID = 1L;
  private String title;
  private String id;
  private Map extraMeta = new HashMap();

  public Object getExtraMeta(String key)
  {
    return this.extraMeta.get(key);
  }
  public String getId()
  {
    return this.id;
  }
  public String getTitle()
  {
    return this.title;
  }
  public void putExtraMeta(String key, Object value)
  {
    this.extraMeta.put(key, value);
  }
  public void setId(String id)
  {
    this.id = id;
  }
  public void setTitle(String title)
  {
    this.title = title;
  }
}
