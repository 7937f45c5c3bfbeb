/*
 * Process-wide holder for the resource browser's shared application context, controller, resource
 * context and resource list. One instance exists, created when the class loads. Each field starts
 * null and keeps the last value set, with no synchronization, so readers get null until the
 * matching setter has run.
 */
package miui.mihome.resourcebrowser;

import android.content.Context;

import java.util.List;

import miui.mihome.resourcebrowser.controller.ResourceController;

public class ResourceBrowserConfig
{
  private static ResourceBrowserConfig instance = new ResourceBrowserConfig();
  private Context applicationContext;
  private ResourceController controller;
  private ResourceContext resourceContext;
  private List resourceList;

  /**
   * Private, so the eager instance returned by getInstance is the only one.
   */
  private ResourceBrowserConfig()
  {
  }

  public static ResourceBrowserConfig getInstance()
  {
    return instance;
  }

  public void setResourceContext(ResourceContext resourceContext)
  {
    this.resourceContext = resourceContext;
  }

  public void setController(ResourceController controller)
  {
    this.controller = controller;
  }

  public ResourceContext getResourceContext()
  {
    return this.resourceContext;
  }

  public ResourceController getController()
  {
    return this.controller;
  }

  public List getResourceList()
  {
    return this.resourceList;
  }

  public void setResourceList(List resourceList)
  {
    this.resourceList = resourceList;
  }

  public Context getApplicationContext()
  {
    return this.applicationContext;
  }

  public void setApplicationContext(Context applicationContext)
  {
    this.applicationContext = applicationContext;
  }
}
