/*
 * Base record for a deliverable widget: identifiers, tracking JSON, preview URLs and a feedback
 * flag. The kind of widget is a Type code fixed at construction. Subclasses pass their own code to
 * the protected constructor, so outside its package only subclasses can create one.
 */
package com.miui.miuiwidget.servicedelivery.model;

import java.util.Objects;

public class WidgetItem {

    /**
     * 唯一标识
     */
    public String id;

    /**
     * 实现类唯一标识
     */
    public String implUniqueCode;

    public int widgetId;

    public int type;

    /**
     * 意图服务信息的JSON串，用于埋点
     */
    public String intentExtra;

    public String title;

    public String lightPreviewUrl = "";

    public String darkPreviewUrl = "";

    public boolean isFeedbackEnabled = true;

    /**
     * Sets id to "" so that it is never null straight after construction.
     */
    protected WidgetItem(int type) {
        this.type = type;
        this.id = "";
    }

    @Override
    public String toString() {
        return "WidgetItem{" +
                "id='" + id + '\'' +
                ", implUniqueCode='" + implUniqueCode + '\'' +
                ", widgetId=" + widgetId +
                ", type=" + type +
                ", isFeedbackEnabled=" + isFeedbackEnabled +
                '}';
    }

    /**
     * Returns true when other is this same object, or is of exactly the same class and matches on
     * type, feedback flag, implUniqueCode and both preview URLs. The id, widgetId, title and
     * intentExtra fields are not compared, nor are subclass fields such as productId.
     */
    public boolean isDataHasDiff(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        WidgetItem widgetItem = (WidgetItem) other;

        return type == widgetItem.type
                && isFeedbackEnabled == widgetItem.isFeedbackEnabled
                && Objects.equals(implUniqueCode, widgetItem.implUniqueCode)
                && Objects.equals(lightPreviewUrl, widgetItem.lightPreviewUrl)
                && Objects.equals(darkPreviewUrl, widgetItem.darkPreviewUrl);
    }

    public static final class Type {
        private Type() {
        }

        public static final int UNKNOWN = 0;

        public static final int APP_WIDGET = 1;

        public static final int MAML_WIDGET = 2;

        public static final int PENDING_WIDGET = 3;

        public static final int STACK_WIDGET = 4;

        public static final int DELIVERY_WIDGET = 5;
    }
}
