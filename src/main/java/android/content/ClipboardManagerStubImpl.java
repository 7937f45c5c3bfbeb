/*
 * Decides whether the current clipboard read comes from a call path that matches a rule map
 * supplied by the clipboard service. The map pairs an outer class name with a regular expression
 * over method names. It is fetched on first use and fetched again whenever it is still empty.
 */
package android.content;

import android.os.RemoteException;

import com.miui.base.annotations.MiuiStubHead;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@MiuiStubHead(manifestName="android.content.ClipboardManagerStub$$")
public class ClipboardManagerStubImpl
  extends ClipboardManagerStub
{
  private Map<String, String> mTraceInfo;
  
  /**
   * Walks the current thread's stack from the top, and the first frame whose outer class has a
   * rule decides the result through a full regex match on its method name; later frames are never
   * consulted. For example, with rule "com.a.B" -> "on.*Click", frame com.a.B$1.onItemClick
   * returns true. A RemoteException leaves the map empty and returns false, so the next call
   * retries the fetch.
   */
  public boolean isMatchReadRule(IClipboard service)
  {
    if ((mTraceInfo == null) || (mTraceInfo.isEmpty()))
    {
      mTraceInfo = new HashMap<>();
      try
      {
        Map rule = service.getClipboardClickTrace();
        if (rule != null) {
          mTraceInfo.putAll(rule);
        }
      }
      catch (RemoteException e)
      {
        return false;
      }
    }
    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
    int length = elements.length;
    for (int i = 0; i < length; i++)
    {
      StackTraceElement element = elements[i];
      // Inner classes are matched by their outer class name
      String key = element.getClassName().split("\\$")[0];
      if (mTraceInfo.containsKey(key)) {
        return Pattern.matches(mTraceInfo.get(key), element.getMethodName());
      }
    }
    return false;
  }
}
