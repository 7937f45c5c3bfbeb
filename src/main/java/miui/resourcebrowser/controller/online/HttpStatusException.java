/*
 * Carries an HTTP status code and reason phrase out of a failed request, with both also in the
 * message; DrmService reads them to choose its failure code.
 */
package miui.resourcebrowser.controller.online;

public class HttpStatusException extends Exception {
   private static final long serialVersionUID = 1L;
   private int mReasponseCode;
   private String mResponseReason;

   public HttpStatusException(int code, String reason) {
      super("Http response: code=" + code + " reason=" + reason);
      this.mReasponseCode = code;
      this.mResponseReason = reason;
   }

   public int getResponseCode() {
      return this.mReasponseCode;
   }

   public String getResponseReason() {
      return this.mResponseReason;
   }
}
