/*
 * Serializes ResourceHelper's shared cache object into its cache file, as a Runnable that can run
 * off the main thread.
 */
package miui.mihome.resourcebrowser.util;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class ResourceSaver
    implements Runnable
{

    ResourceSaver()
    {
    }

    @Override
    public void run()
    {
        try
        {
            FileOutputStream fileoutputstream = new FileOutputStream(ResourceHelper.sCacheFile);
            ObjectOutputStream objectoutputstream;
            objectoutputstream = new ObjectOutputStream(fileoutputstream);
            // Locking the cache during writeObject keeps it from changing mid-write. Any error is
            // only printed.
            synchronized(ResourceHelper.sCache)
            {
                objectoutputstream.writeObject(ResourceHelper.sCache);
            }
            objectoutputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
