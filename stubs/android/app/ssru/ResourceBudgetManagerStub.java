package android.app.ssru;

/** Stand-in for the host framework's ResourceBudgetManagerStub. */
public class ResourceBudgetManagerStub {

}
