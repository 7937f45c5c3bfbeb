package miui.stability;

import miui.mqsas.ScoutUtilsStub;

/**
 * Scout utilities hook registered for ScoutUtilsStub; the framework calls no member of it.
 */
public class ScoutUtilsImpl implements ScoutUtilsStub {
}
