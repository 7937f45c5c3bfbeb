/*
 * Plain value holder for one app entry: package, title, icon resource name and the source the
 * entry came from, plus a status.
 */
package com.miui.home.settings;

public class DeleteAppInfo {
    /**
     * Records which of two sources produced the entry.
     */
    public enum FromType{
        XML,
        MIUI_AUTO_PARSE
    };

    private String packageName;
    /**
     * The only field that can change after construction, through setStatus. Its values are not
     * defined in this class.
     */
    private int status;
    private String title;
    private String iconResource;
    private FromType fromType;

    public DeleteAppInfo(String packageName, int status, String title, String iconResource, FromType fromType) {
        this.packageName = packageName;
        this.status = status;
        this.title = title;
        this.iconResource = iconResource;
        this.fromType = fromType;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getIconResource() {
        return iconResource;
    }

    public FromType getFromType() {
        return fromType;
    }

    /**
     * Lists every field except fromType, with the string fields in quotes.
     */
    @Override
    public String toString() {
        return "DeleteAppInfo{" +
                "packageName='" + packageName + '\'' +
                ", status=" + status +
                ", title='" + title + '\'' +
                ", iconResource='" + iconResource + '\'' +
                '}';
    }
}
