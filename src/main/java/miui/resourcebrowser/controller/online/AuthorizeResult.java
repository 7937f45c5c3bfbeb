package miui.resourcebrowser.controller.online;

/**
 * Outcome of a rights request: its code and, for an HTTP error, the status and reason.
 */
public class AuthorizeResult {
    public DrmService.GettingAuthorizeCode code;
    public int responseCode;
    public String responseReason;

    public AuthorizeResult(DrmService.GettingAuthorizeCode code) {
        this.code = code;
    }
}
