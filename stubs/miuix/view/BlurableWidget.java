package miuix.view;

import miuix.core.util.MaterialConfig;
import miuix.core.util.MaterialDayNightConfig;

/** Stand-in for the miuix view library (not served): a widget that can blur what lies behind it. */
public interface BlurableWidget {
    void setMaterial(MaterialConfig material);

    void setMaterial(MaterialDayNightConfig material);

    MaterialDayNightConfig getMaterial();

    void applyBlur(boolean apply);
}
