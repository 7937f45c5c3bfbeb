package miui.freedrag;

/** Stand-in for the host framework's MiuiDragDropStub. */
public class MiuiDragDropStub {

}
