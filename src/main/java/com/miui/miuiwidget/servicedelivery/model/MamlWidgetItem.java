/*
 * A widget item of type Type.MAML_WIDGET, described by a downloadable resource. It holds the
 * product id, which WidgetItemUtils returns as the unique mark, plus the download URL, size,
 * version, layout style and span.
 */
package com.miui.miuiwidget.servicedelivery.model;

public final class MamlWidgetItem extends WidgetItem {

    /**
     * Empty by default, so an item whose product id was never set yields an empty unique mark.
     */
    public String productId = "";

    public String resPath = "";

    public int fileSizeKb;

    public String downloadUrl = "";

    /**
     * Defaults to "2x2" while spanX and spanY default to 0; nothing here keeps the three values in
     * step.
     */
    public String layoutStyle = "2x2";

    public int versionCode;

    public int spanX;

    public int spanY;

    public MamlWidgetItem() {
        super(Type.MAML_WIDGET);
    }

    private MamlWidgetItem(int type) {
        super(type);
    }

    @Override
    public String toString() {
        return "MamlWidgetItem{" +
                "productId='" + productId + '\'' +
                ", implUniqueCode='" + implUniqueCode + '\'' +
                ", title='" + title + '\'' +
                ", resPath='" + resPath + '\'' +
                ", fileSizeKb=" + fileSizeKb +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", layoutStyle='" + layoutStyle + '\'' +
                ", versionCode=" + versionCode +
                ", lightPreviewUrl='" + lightPreviewUrl + '\'' +
                ", darkPreviewUrl='" + darkPreviewUrl + '\'' +
                ", id='" + id + '\'' +
                ", widgetId=" + widgetId +
                ", type=" + type +
                '}';
    }
}
