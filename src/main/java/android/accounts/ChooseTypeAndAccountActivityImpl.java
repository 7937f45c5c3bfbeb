package android.accounts;

/**
 * Account chooser hook registered for ChooseTypeAndAccountActivityStub; the framework calls no member of it.
 */
public class ChooseTypeAndAccountActivityImpl implements ChooseTypeAndAccountActivityStub {
}
