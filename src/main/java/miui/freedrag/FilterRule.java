package miui.freedrag;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * rules are used to filter which view can't free drag
 * while it will filter no views if it's empty.
 * If more than 1 rule given, they are connected by OR.
 * If the string is empty, this field is omitted.
 * The members are interpreted as follow:
 * packageName: the app to be filtered out.
 * activityClass: the activity in package to be filtered out.
 * viewClass: the view in activity to be filtered out.
 */
public class FilterRule implements Parcelable {
    public static final Creator<FilterRule> CREATOR = new Creator<FilterRule>() {
        @Override
        public FilterRule createFromParcel(Parcel in) {
            return new FilterRule(in);
        }

        @Override
        public FilterRule[] newArray(int size) {
            return new FilterRule[size];
        }
    };

    private final String packageName;
    private final String activityClass;
    private final String viewClass;

    /**
     * Cache of the resolved viewClass. It stays null while lookup fails, so a rule with a
     * non-empty viewClass cannot match until a later check loads it.
     */
    private transient Class<?> viewClassT = null;

    /**
     * Fields are read in the same order writeToParcel writes them: packageName, activityClass,
     * viewClass.
     */
    public FilterRule(Parcel in) {
        this.packageName = in.readString();
        this.activityClass = in.readString();
        this.viewClass = in.readString();
    }

    public FilterRule(String packageName, String activityClass, String viewClass) {
        this.packageName = packageName;
        this.activityClass = activityClass;
        this.viewClass = viewClass;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns true when the view should be blocked. An empty activityClass or viewClass matches
     * anything, so rule ("p", "", "a.B") blocks any a.B or subclass instance in any activity.
     */
    public boolean check(View v, String activityClass, String packageName) {
        loadViewClass(v.getClass().getClassLoader());

        // case1: in package still qualified
        boolean case1 = (this.activityClass.isEmpty()
                || this.activityClass.equals(activityClass));

        // case2: the v instance of this view still qualified
        boolean case2 = (this.viewClass.isEmpty()
                || (viewClassT != null && viewClassT.isInstance(v)));

        return case1 && case2;
    }

    /**
     * Loads without running static initializers. Any failure is swallowed and the load is retried
     * on the next check. After the first success the class is kept, resolved through that view's
     * class loader.
     */
    private void loadViewClass(ClassLoader classLoader) {
        if (!this.viewClass.isEmpty() && viewClassT == null) {
            try {
                viewClassT = Class.forName(this.viewClass, false, classLoader);
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public String toString() {
        return "FilterRule{" +
                "packageName='" + packageName + '\'' +
                ", activityClass='" + activityClass + '\'' +
                ", viewClass='" + viewClass + '\'' +
                ", viewClassT=" + viewClassT +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor.
        dest.writeString(packageName);
        dest.writeString(activityClass);
        dest.writeString(viewClass);
    }
}
