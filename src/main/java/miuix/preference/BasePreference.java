/*
 * Extends Preference with four flags and a group item type, read once at construction from XML
 * attributes or set to fixed defaults when no attributes are given. The card style default comes
 * from a theme integer combined with the HyperOS version. Of the flags, only clickability is
 * pushed onto the bound view, in onBindViewHolder. The others are exposed through the interface
 * getters for other code to read, and the setters only change the stored fields.
 */
package miuix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import miuix.core.util.RomUtils;
import miuix.internal.util.AttributeResolver;

/**
 * {@link androidx.preference.Preference}类的扩展，用于控制 {@link BasePreference} 小部件的行为。 {@link BasePreference}
 * 小部件继承自 {@link Preference} 小部件。
 *
 * @attr ref R.styleable#BasePreference_clickable
 * @attr ref R.styleable#BasePreference_touchAnimationEnable
 * @attr ref R.styleable#BasePreference_cardEnable
 * @see Preference
 */
public class BasePreference extends Preference implements PreferenceStyle, PreferenceAccessibility,
        PreferencedynamicGroupController {

    private boolean mClickable;
    private boolean mTouchAnimationEnable;
    private boolean mCardEnable;
    private boolean mAccessibilityEnable;
    private int mGroupItemType;

    public BasePreference(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public BasePreference(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public BasePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BasePreference(@NonNull Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {

        // Reads the theme integer, using 1 when the theme does not resolve it.
        final int enableStyle = AttributeResolver.resolveInt(getContext(),
                R.attr.preferenceCardStyleEnable,
                1);

        // Example: with 2 the card is on on any OS; with 1 it is on only when the HyperOS version
        // is above 1; any other value, such as 0, turns it off. This default applies only when XML
        // leaves cardEnable unset.
        final boolean defCardEnable =
                (enableStyle == 2) || (RomUtils.getHyperOsVersion() > 1 && enableStyle == 1);

        if (attrs != null) {
            // Each attribute missing from the XML falls back to the default passed beside it. All
            // reads must come before recycle(), which hands the array back.
            TypedArray typedArray =
                    getContext().obtainStyledAttributes(attrs, R.styleable.BasePreference);
            mClickable = typedArray.getBoolean(R.styleable.BasePreference_clickable, true);
            mTouchAnimationEnable =
                    typedArray.getBoolean(R.styleable.BasePreference_touchAnimationEnable, true);
            mCardEnable = typedArray.getBoolean(R.styleable.BasePreference_cardEnable, defCardEnable);
            mAccessibilityEnable =
                    typedArray.getBoolean(R.styleable.BasePreference_accessibilityEnable, true);
            mGroupItemType = typedArray.getInteger(R.styleable.BasePreference_groupItemType, 0);
            typedArray.recycle();
        } else {
            // Code-only construction gets the same values as an XML element that sets none of
            // these attributes.
            mClickable = true;
            mTouchAnimationEnable = true;
            mCardEnable = defCardEnable;
            mAccessibilityEnable = true;
            mGroupItemType = 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Clickability is applied on every bind, so a later setClickable shows only after the item
        // is bound again.
        View view = holder.itemView;
        // 设置视图是否可点击
        view.setClickable(mClickable);
    }

    @Override
    public boolean isTouchAnimationEnable() {
        return mTouchAnimationEnable;
    }

    @Override
    public boolean enabledCardStyle() {
        return mCardEnable;
    }

    /**
     * 设置 BasePreference 的可点击性。
     *
     * @param clickable 如果是 true，则可点击BasePreference；否则，不可点击。
     */
    public void setClickable(boolean clickable) {
        // No rebind is requested here, so the view keeps its old clickability until the next
        // onBindViewHolder.
        mClickable = clickable;
    }

    /**
     * 设置 BasePreference 的 CardStyle 。
     *
     * @param enable 如果是 true，则启用；否则，禁用。
     */
    public void setCardStyleEnable(boolean enable) {
        // Only changes what enabledCardStyle returns; nothing here notifies or redraws.
        mCardEnable = enable;
    }

    /**
     * 设置 BasePreference 的 TouchAnimation。
     *
     * @param enable 如果是 true，则启用；否则，禁用。
     */
    public void setTouchAnimationEnable(boolean enable) {
        mTouchAnimationEnable = enable;
    }

    @Override
    public boolean isAccessibilityEnabled() {
        return mAccessibilityEnable;
    }

    @Override
    public int getGroupItemType() {
        // 0 when neither XML nor code set a type.
        return mGroupItemType;
    }

}
