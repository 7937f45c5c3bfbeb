/*
 * Converts AppDexLoadingParam records, keyed by process name, to and from XML through the typed
 * pull parser and serializer. writeToXml emits one app-dex-loading-param element: its attributes
 * hold the scalar fields, and its shared-library-infos child holds each SharedLibraryInfo, written
 * recursively so that a library's dependencies nest inside it. readFromXml walks the same tree
 * back. It hands each nested container to a reader that consumes exactly that container's subtree
 * and stops on its end tag, so the caller's loop resumes at the next sibling. Null or empty lists
 * are written as empty containers and read back as null.
 */
package android.app;

import static org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.TEXT;

import android.content.pm.SharedLibraryInfo;
import android.content.pm.VersionedPackage;
import android.util.Pair;

import com.android.modules.utils.TypedXmlPullParser;
import com.android.modules.utils.TypedXmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AppDexParamsXmlUtils {
    /**
     * Element and attribute names of the stored format. The reader looks up the same strings the
     * writer emits, so renaming one makes files written before the change lose that field when
     * read.
     */
    protected static final String TAG_APP_DEX_LOADING_PARAMS = "app-dexpreload-params";
    protected static final String TAG_APP_DEX_LOADING_PARAM = "app-dex-loading-param";

    protected static final String TAG_SHARED_LIBRARY_INFOS = "shared-library-infos";
    protected static final String TAG_SHARED_LIBRARY_INFO = "shared-library-info";

    protected static final String TAG_CODE_PATHS = "code-paths";
    protected static final String TAG_CODE_PATH = "code-path";
    protected static final String TAG_VERSIONED_PACKAGE = "versioned-package";
    protected static final String TAG_DEPENDENT_PACKAGES = "dependent-packages";
    protected static final String TAG_DEPENDENCIES = "dependencies";

    protected static final String KEY_PROCESS_NAME = "process-name";
    protected static final String KEY_ZIP = "zip";
    protected static final String KEY_TARGET_SDK_VERSION = "target-sdk-version";
    protected static final String KEY_IS_BUNDLED_APP = "is-bundled-app";
    protected static final String KEY_LIBRARY_SEARCH_PATH = "library-search-path";
    protected static final String KEY_LIBRARY_PERMITTED_PATH = "library-permitted-path";

    protected static final String KEY_VERSION_PACKAGE_NAME = "version-package-name";
    protected static final String KEY_VERSION_PACKAGE_CODE = "version-package-code";

    protected static final String KEY_PATH = "path";
    protected static final String KEY_PACKAGE_NAME = "package-name";
    protected static final String KEY_NAME = "name";
    protected static final String KEY_VERSION = "version";
    protected static final String KEY_TYPE ="type";
    protected static final String KEY_IS_NATIVE = "is-native";
    protected static final String KEY_CODE_PATH_ITEM = "code-path-item";
    protected static final String KEY_DECLARING_PACKAGE = "declaring-package";

    

    /**
     * Expects the serializer to be inside an open parent element, such as the
     * app-dexpreload-params root the controller writes, and leaves it there after closing this
     * element. Scalar fields go out as attributes, so they must all be written before the first
     * child tag is started.
     */
    public static void writeToXml(TypedXmlSerializer out, String processName, AppDexLoadingParam param) throws IOException {
        out.startTag(null, TAG_APP_DEX_LOADING_PARAM);
        out.attribute(null, KEY_PROCESS_NAME, processName);
        out.attribute(null, KEY_ZIP, param.getZip());
        out.attributeInt(null, KEY_TARGET_SDK_VERSION, param.getTargetSdkVersion());
        out.attributeBoolean(null, KEY_IS_BUNDLED_APP, param.isBundledApp());
        out.attribute(null, KEY_LIBRARY_SEARCH_PATH, param.getLibrarySearchPath());
        out.attribute(null, KEY_LIBRARY_PERMITTED_PATH, param.getLibraryPermittedPath());


        out.startTag(null, TAG_SHARED_LIBRARY_INFOS);
        List<SharedLibraryInfo> sharedLibraryInfos = param.getSharedLibraryInfos();
        // A null list is treated as empty, so an empty shared-library-infos element is still
        // written; readSharedLibraryInfos turns that back into null rather than an empty list.
        int sliCount = sharedLibraryInfos == null ? 0 : sharedLibraryInfos.size();
        for (int sliIndex = 0; sliIndex < sliCount; sliIndex++) {
            SharedLibraryInfo sli = sharedLibraryInfos.get(sliIndex);
            writeSharedLibraryInfoToXml(out, sli);
        }

        out.endTag(null, TAG_SHARED_LIBRARY_INFOS);
        out.endTag(null, TAG_APP_DEX_LOADING_PARAM);
    }

    /**
     * Writes one library and calls itself for each dependency, so a chain of dependencies becomes
     * nested shared-library-info elements. A null path, package name or name is left out as an
     * attribute, which getAttributeValue reads back as null; version, type and is-native are
     * always written.
     */
    private static void writeSharedLibraryInfoToXml(TypedXmlSerializer out, SharedLibraryInfo sli) throws IOException {
        out.startTag(null, TAG_SHARED_LIBRARY_INFO);
        if (sli.getPath() != null) {
            out.attribute(null, KEY_PATH, sli.getPath());
        }
        if (sli.getPackageName() != null) {
            out.attribute(null, KEY_PACKAGE_NAME, sli.getPackageName());
        }
        if (sli.getName() != null) {
            out.attribute(null, KEY_NAME, sli.getName());
        }
        out.attributeLong(null, KEY_VERSION, sli.getLongVersion());
        out.attributeInt(null, KEY_TYPE, sli.getType());
        out.attributeBoolean(null, KEY_IS_NATIVE, sli.isNative());

        // The declaring package is written as a direct versioned-package child. The reader tells
        // it apart from dependent packages only by position, since those sit inside
        // dependent-packages.
        if (sli.getDeclaringPackage() != null) {
            out.startTag(null, TAG_VERSIONED_PACKAGE);
            out.attribute(null, KEY_VERSION_PACKAGE_NAME, sli.getDeclaringPackage().getPackageName());
            out.attributeLong(null, KEY_VERSION_PACKAGE_CODE, sli.getDeclaringPackage().getLongVersionCode());
            out.endTag(null, TAG_VERSIONED_PACKAGE);
        }

        // Each code path becomes an empty code-path element carrying the string in its
        // code-path-item attribute. Paths a and b give a code-paths element with two code-path
        // children, which are read back in the same order.
        int codePathsSize = sli.getAllCodePaths() == null ? 0 : sli.getAllCodePaths().size();
        out.startTag(null, TAG_CODE_PATHS);
        for (int codePathIndex = 0; codePathIndex < codePathsSize; codePathIndex++) {
            out.startTag(null, TAG_CODE_PATH);
            out.attribute(null, KEY_CODE_PATH_ITEM, sli.getAllCodePaths().get(codePathIndex));
            out.endTag(null, TAG_CODE_PATH);
        }
        out.endTag(null, TAG_CODE_PATHS);

        out.startTag(null, TAG_DEPENDENT_PACKAGES);
        int dependentPackagesSize = sli.getDependentPackages() == null ? 0 : sli.getDependentPackages().size();
        for (int packageIndex = 0; packageIndex < dependentPackagesSize; packageIndex++) {
            out.startTag(null, TAG_VERSIONED_PACKAGE);
            out.attribute(null, KEY_VERSION_PACKAGE_NAME, sli.getDependentPackages().get(packageIndex).getPackageName());
            out.attributeLong(null, KEY_VERSION_PACKAGE_CODE, sli.getDependentPackages().get(packageIndex).getLongVersionCode());
            out.endTag(null, TAG_VERSIONED_PACKAGE);
        }
        out.endTag(null, TAG_DEPENDENT_PACKAGES);

        out.startTag(null, TAG_DEPENDENCIES);
        int dependenciesSize = sli.getDependencies() == null ? 0 : sli.getDependencies().size();
        for (int dependencyIndex = 0; dependencyIndex < dependenciesSize; dependencyIndex++) {
            writeSharedLibraryInfoToXml(out, sli.getDependencies().get(dependencyIndex));
        }
        out.endTag(null, TAG_DEPENDENCIES);
        out.endTag(null, TAG_SHARED_LIBRARY_INFO);
    }

    /**
     * Must be called with the parser on the start tag of an app-dex-loading-param, because the
     * attributes are read from the current element. The typed int and boolean getters without
     * defaults throw when their attribute is missing or malformed, which aborts the whole read,
     * while string attributes simply come back null. Returns the process-name attribute paired
     * with a param built from the rest.
     */
    public static  Pair<String, AppDexLoadingParam> readFromXml(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        String processName = parser.getAttributeValue(null, KEY_PROCESS_NAME);
        String zip = parser.getAttributeValue(null, KEY_ZIP);
        int targetSdkVersion = parser.getAttributeInt(null, KEY_TARGET_SDK_VERSION);
        boolean isBundledApp = parser.getAttributeBoolean(null, KEY_IS_BUNDLED_APP);
        String librarySearchPath = parser.getAttributeValue(null, KEY_LIBRARY_SEARCH_PATH);
        String libraryPermittedPath = parser.getAttributeValue(null, KEY_LIBRARY_PERMITTED_PATH);

        List<SharedLibraryInfo> sharedLibraryInfos = null;
        // The loop runs until the end tag at this element's own depth. An END_TAG of a nested
        // element has a greater depth and is skipped, so the parser is left on this element's end
        // tag. Other child elements are passed over, and if shared-library-infos appears twice the
        // later one wins.
        int outerDepth = parser.getDepth();
        int type;
        while ((type=parser.next()) != END_DOCUMENT
                && (type != END_TAG || parser.getDepth() > outerDepth)) {
            if (type == END_TAG || type == TEXT) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_SHARED_LIBRARY_INFOS)) {
                sharedLibraryInfos = readSharedLibraryInfos(parser);
            }
        }
        AppDexLoadingParam param = new AppDexLoadingParam(zip, targetSdkVersion, isBundledApp, sharedLibraryInfos, librarySearchPath, libraryPermittedPath);
        return Pair.create(processName, param);
    }

    /**
     * Returns null, not an empty list, when the container has no shared-library-info children; the
     * list is created on the first entry.
     */
    private static List<SharedLibraryInfo> readSharedLibraryInfos(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        List<SharedLibraryInfo> sharedLibraryInfos = null;
        int outerDepth = parser.getDepth();
        int type;
        while ((type=parser.next()) != END_DOCUMENT
                && (type != END_TAG || parser.getDepth() > outerDepth)) {
            if (type == END_TAG || type == TEXT) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_SHARED_LIBRARY_INFO)) {
                SharedLibraryInfo sli = readSharedLibraryInfoFromXml(parser);
                if (sli != null) {
                    if (null == sharedLibraryInfos) {
                        sharedLibraryInfos = new ArrayList<>();
                    }
                    sharedLibraryInfos.add(sli);
                }
            }
        }
        return sharedLibraryInfos;
    }

    /**
     * Entered with the parser on a shared-library-info start tag. The scalars come from its
     * attributes, and the lists and the declaring package come from children read in the loop
     * below. A missing version, type or is-native attribute makes the typed getters throw.
     */
    private static SharedLibraryInfo readSharedLibraryInfoFromXml(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        String path = parser.getAttributeValue(null, KEY_PATH);
        String packageName = parser.getAttributeValue(null, KEY_PACKAGE_NAME);
        String name = parser.getAttributeValue(null, KEY_NAME);
        long version = parser.getAttributeLong(null, KEY_VERSION);
        int type = parser.getAttributeInt(null, KEY_TYPE);
        boolean isNative = parser.getAttributeBoolean(null, KEY_IS_NATIVE);

        VersionedPackage declaringPackage = null;
        if (parser.getName() == TAG_VERSIONED_PACKAGE) {
            String vpName = parser.getAttributeValue(null, KEY_VERSION_PACKAGE_NAME);
            long vpCode = parser.getAttributeLong(null, KEY_VERSION_PACKAGE_CODE);
            declaringPackage = new VersionedPackage(vpName, vpCode);
        }
        List<String> codePaths = null;
        List<VersionedPackage> dependentPackages = null;
        List<SharedLibraryInfo> dependencies = null;

        // Under the controller's root, this element sits at depth 4 (root 1, param 2,
        // shared-library-infos 3), so curDepth is 4. A nested dependency sits at depth 6, under
        // dependencies at 5. readDependencies consumes it, including its end tags and its own
        // versioned-package, so this loop ends only at this library's own end tag.
        int curDepth = parser.getDepth();
        int curType;
        while ((curType=parser.next()) != END_DOCUMENT
                && (curType != END_TAG || parser.getDepth() > curDepth)) {
            if (curType == END_TAG || curType == TEXT) {
                continue;
            }

            String curName = parser.getName();
            switch (curName) {
                case TAG_CODE_PATHS:
                    codePaths = readCodePaths(parser);
                    break;
                case TAG_DEPENDENT_PACKAGES:
                    dependentPackages = readDependentPackages(parser);
                    break;
                case TAG_DEPENDENCIES:
                    dependencies = readDependencies(parser);
                    break;
                // Only a versioned-package that is a direct child reaches this case, because the
                // ones inside dependent-packages and nested dependencies are consumed by their own
                // readers; this one sets the declaring package.
                case TAG_VERSIONED_PACKAGE:
                    declaringPackage = new VersionedPackage(
                            parser.getAttributeValue(null, KEY_VERSION_PACKAGE_NAME),
                            parser.getAttributeLong(null, KEY_VERSION_PACKAGE_CODE));
                    break;
                default:
                    break;
            }
        }
        SharedLibraryInfo sli = new SharedLibraryInfo(path, packageName, codePaths, name, version, type, declaringPackage, dependentPackages, dependencies, isNative);
        return sli;
    }

    /**
     * Code-path elements without a code-path-item attribute are dropped, and when none has one the
     * result is null.
     */
    private static List<String> readCodePaths(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        List<String> codePaths = null;

        int outerDepth = parser.getDepth();
        int type;
        while ((type=parser.next()) != END_DOCUMENT
                && (type != END_TAG || parser.getDepth() > outerDepth)) {
            if (type == END_TAG || type == TEXT) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_CODE_PATH)) {
                String codePath = parser.getAttributeValue(null, KEY_CODE_PATH_ITEM);
                if (codePath != null) {
                    if (null == codePaths) {
                        codePaths = new ArrayList<>();
                    }
                    codePaths.add(codePath);
                }
            }
        }
        return codePaths;
    }

    /**
     * Each versioned-package child becomes a VersionedPackage built from its name and code
     * attributes; a missing code attribute makes getAttributeLong throw.
     */
    private static List<VersionedPackage> readDependentPackages(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        List<VersionedPackage> dependentPackages = null;

        int outerDepth = parser.getDepth();
        int type;
        while ((type=parser.next()) != END_DOCUMENT
                && (type != END_TAG || parser.getDepth() > outerDepth)) {
            if (type == END_TAG || type == TEXT) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_VERSIONED_PACKAGE)) {
                String vpName = parser.getAttributeValue(null, KEY_VERSION_PACKAGE_NAME);
                long vpCode = parser.getAttributeLong(null, KEY_VERSION_PACKAGE_CODE);
                VersionedPackage vp = new VersionedPackage(vpName, vpCode);
                if (null == dependentPackages) {
                    dependentPackages = new ArrayList<>();
                }
                dependentPackages.add(vp);
            }
        }
        return dependentPackages;
    }

    /**
     * Calls readSharedLibraryInfoFromXml for each shared-library-info child, mirroring the
     * recursive write, so dependency chains of any depth are rebuilt; returns null when there are
     * none.
     */
    private static List<SharedLibraryInfo> readDependencies(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        List<SharedLibraryInfo> dependencies = null;
        int outerDepth = parser.getDepth();
        int type;
        while ((type=parser.next()) != END_DOCUMENT
                && (type != END_TAG || parser.getDepth() > outerDepth)) {
            if (type == END_TAG || type == TEXT) {
                continue;
            }

            String name = parser.getName();
            if (name.equals(TAG_SHARED_LIBRARY_INFO)) {
                SharedLibraryInfo sli = readSharedLibraryInfoFromXml(parser);
                if (sli != null) {
                    if (null == dependencies) {
                        dependencies = new ArrayList<>();
                    }
                    dependencies.add(sli);
                }
            }
        }
        return dependencies;
    }
}
