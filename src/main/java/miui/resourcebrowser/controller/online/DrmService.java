/*
 * Obtains and checks DRM rights for resources. acquireRights requests a rights object from
 * ProductStore for the resource or its parent, sending the resource hash and a comma-joined list
 * of its sub-resources' content hashes. It downloads the rights to a temporary file and, on
 * success, has DrmAgent save them at the resource's rights path. hasValidRights asks DrmManager to
 * check either the resource's own hash or, when it has sub-resources, each sub-resource's content
 * file against that sub-resource's rights file, falling back to the resource's.
 */
package miui.resourcebrowser.controller.online;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miui.drm.DrmManager;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.resourcebrowser.jni.DrmAgent;
import miui.resourcebrowser.model.ContentLocator;
import miui.mihome.resourcebrowser.model.RelatedResource;
import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceContentInfo;
import miui.resourcebrowser.util.ResourceHelper;

public class DrmService {
   private DrmAgent drmAgent;
   private ResourceContext resourceContext;
   /**
    * Resource codes that hasValidRights passes over; while it is null, every sub-resource is
    * checked.
    */
   private Set skipCodes;
   private ProductStore rightsClient;

   public DrmService(ResourceContext resourceContext, DrmAgent drmAgent, ProductStore rightsClient) {
      this.resourceContext = resourceContext;
      this.drmAgent = drmAgent;
      this.rightsClient = rightsClient;
   }

   public AuthorizeResult acquireRights(Resource resource) {
      // The result starts as SUCCEED and each failure branch overwrites the code, so rights are
      // saved only after a run with no exception and a successful download.
      AuthorizeResult result = new AuthorizeResult(GettingAuthorizeCode.SUCCEED);
      // Rights are fetched for the parent when one loads, so a sub-resource shares its parent's
      // rights path.
      Resource parent = ResourceHelper.loadParentResource(resource, this.resourceContext);
      if(parent != null) {
         resource = parent;
      }

      ResourceContentInfo contentInfo = new ResourceContentInfo(resource, this.resourceContext);
      // The download targets this temporary path, so the rights path itself is written only in the
      // success branch below.
      String str = contentInfo.getRightsPath() + ".temp";
      RightsDownloader downloader = new RightsDownloader("rights-" + resource.getOnlineId());
      try {
         InputStream stream = NetworkHelper.openStream(this.rightsClient.getRightsRequest(resource.getProductId(),
                 resource.getHash(), this.buildContentHashes(resource), resource.getTitle()));
         if(!downloader.download(this.rightsClient.parseRightsResponse(ResourceHelper.readString(stream)), str)) {
            result.code = GettingAuthorizeCode.FAILED_CONNECT_ERROR;
         }
      } catch(IOException e) {
         result.code = GettingAuthorizeCode.FAILED_CONNECT_ERROR;
      } catch(HttpStatusException e) {
         // Responses 407 and 410 become FAILED_EXCEED_MAX_LIMIT and every other status becomes
         // FAILED_REJECTED; the status and reason are kept on the result either way.
         if(e.getResponseCode() != 407 && e.getResponseCode() != 410) {
            result.code = GettingAuthorizeCode.FAILED_REJECTED;
         } else {
            result.code = GettingAuthorizeCode.FAILED_EXCEED_MAX_LIMIT;
         }

         result.responseCode = e.getResponseCode();
         result.responseReason = e.getResponseReason();
         e.printStackTrace();
      } catch(Exception e) {
         result.code = GettingAuthorizeCode.FAILED_WITH_OTHER_REASON;
         e.printStackTrace();
      }

      if(result.code == GettingAuthorizeCode.SUCCEED) {
         // saveRightObject is given the temporary file and the final rights path; the temporary
         // file is deleted afterwards.
         this.drmAgent.saveRightObject(str, contentInfo.getRightsPath());
         (new File(str)).delete();
      }

      return result;
   }

   private String buildContentHashes(Resource resource) {
      // Values are joined in HashMap iteration order, which is undefined: sub-resources with
      // hashes h1 and h2 give "h1,h2" or "h2,h1". The substring drops the trailing comma, and an
      // empty map gives null.
      Map map = this.getContentHashMap(resource);
      String hashes = null;
      if(map != null && map.size() > 0) {
         StringBuilder sb = new StringBuilder();
         Iterator localIterator = map.entrySet().iterator();

         while(localIterator.hasNext()) {
            sb.append((String)((Map.Entry)localIterator.next()).getValue()).append(",");
         }

         hashes = sb.substring(0, sb.length() - 1);
      }

      return hashes;
   }

   private Map getContentHashMap(Resource resource) {
      HashMap map = new HashMap();
      List subResources = resource.getSubResources();
      if(subResources != null) {

         RelatedResource relatedResource;
         // Keyed by resource code, so of two sub-resources with the same code only the later hash
         // stays; each value is the SHA-1 of that sub-resource's content file.
         for(Iterator iterator = subResources.iterator(); iterator.hasNext(); map.put(relatedResource.getResourceCode(), ResourceHelper.getFileSha1((new ContentLocator(relatedResource, this.resourceContext)).getContentPath()))) {
            relatedResource = (RelatedResource)iterator.next();
         }
      }

      return map;
   }

   public boolean hasValidRights(Resource resource) {
      DrmManager drmManager = new DrmManager();
      File rightsFile = new File((new ResourceContentInfo(resource, this.resourceContext)).getRightsPath());
      List subResources = resource.getSubResources();
      // Without sub-resources, the resource's own hash is checked against its rights file.
      if(subResources == null || subResources.size() <= 0) {
         if(!drmManager.isLegal(resource.getHash(), rightsFile)) {
            return false;
         }
      } else {

         RelatedResource relatedResource;
         ContentLocator createContentLocatorFrompath;
         String contentPath;
         File contentF;
         for(Iterator iterator = subResources.iterator(); iterator.hasNext(); ) {
            relatedResource = (RelatedResource)iterator.next();
            if(this.skipCodes != null && this.skipCodes.contains(relatedResource.getResourceCode())) {
               continue;
            }

            createContentLocatorFrompath = new ContentLocator(relatedResource, this.resourceContext);
            contentPath = createContentLocatorFrompath.getContentPath();
            // A sub-resource with no content path or a missing file fails the whole check at once.
            if(TextUtils.isEmpty(contentPath) || !(new File(contentPath)).exists()) {
               return false;
            }

            // Falls back to the resource's own rights file when the sub-resource has none.
            contentF = new File(createContentLocatorFrompath.getRightsPath());
            if(!contentF.exists()) {
               contentF = rightsFile;
            }

            // The hash is computed from the file on disk, so a changed content file fails the
            // check even when a rights file exists.
            if(!drmManager.isLegal(ResourceHelper.getFileSha1(contentPath), contentF)) {
               return false;
            }
         }
      }

      return true;
   }

   public static enum GettingAuthorizeCode {
      SUCCEED,
      FAILED_REJECTED,
      FAILED_CONNECT_ERROR,
      FAILED_EXCEED_MAX_LIMIT,
      FAILED_WITH_OTHER_REASON;
   }
}
