/*
 * Plain holder for one import's display name, state code and task tag.
 */
package miui.mihome.resourcebrowser.util;

public class ImportRecord
{

    public String displayName;
    public int importState;
    public String taskTag;

    public ImportRecord()
    {
    }
}
