package android.view;

/** Stand-in for the host framework's ViewForceDarkStateStub. */
public class ViewForceDarkStateStub {
    public boolean isForceDarkAllowed() { return false; }

    public void setForceDarkAllowed(boolean allowed) { }

    public void markForceDarkDirtyRoot() { }

    public boolean isForceDarkViewDirtyRoot() { return false; }

    public void markForceDarkViewTreeDirty() { }

    public void cleanForceDarkViewTreeDirty() { }

    public boolean isForceDarkViewTreeDirty() { return false; }

    public void setLayoutXmlName(String xmlName) { }

    public String getLayoutXmlName() { return null; }

    public int getXmlIndex() { return 0; }

    public void resetForceDarkState() { }

    public int getUsageHint() { return 0; }

    public int getForceDarkUsageHint() { return 0; }

    public String getViewClass() { return null; }

    public String getBackgroundDrawableName() { return null; }

    public String getBackgroundBitmapPalette() { return null; }

    public boolean isBackgroundLoadedFromResources() { return false; }
}
