/*
 * Holds two kinds of helpers for preference screens: static ones that build tinted, bordered,
 * rounded and inset drawables, apply them as view backgrounds, adjust colors and read settings
 * values, and instance ones tied to one preference. The main drawable path runs from the padding
 * variants through drawableLightDarkColorAndBorderAndPadding. That method splits
 * StateListDrawables by state and sends each drawable to drawableLightDarkColorAndBorderSimple for
 * layering. An instance is built from XML attributes, and its storage choice decides which
 * settings table getInteger, getString, setInteger and setString use. The clipboard methods move
 * color values to and from a MiuiXColorPickerPreference.
 */
package androidx.preference;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import unnamed.PortUtil;

/**
 * The static helpers need no instance; an instance only carries options parsed from one
 * preference's XML attributes.
 */
public class MyXPreference {

	/**
	 * Set from the disableLongClick attribute, default false; it is only stored here.
	 */
	protected boolean mDisableLongClick;
	/**
	 * Action for the broadcast built by sendIntent; when the intent attribute is missing it is
	 * null and sendIntent does nothing.
	 */
	private String mIntent;
	/**
	 * When present, sent with the broadcast under the extra key "extra".
	 */
	private String mIntentExtra;
	/**
	 * Raw margin attribute, default 0; getMargin scales it before use.
	 */
	private int mMargin;
	protected android.view.View.OnLongClickListener mOnLongClickListener = null;
	/**
	 * Selects the settings table: 0, 1 or 2, fixed once the constructor finishes.
	 */
	private int mStorage;

	public static void LaunchMyApp(Context context, String key)
	{
		// The setting named key holds a package name. Nothing is launched if the setting is absent
		// or the package has no launch intent.
		String packageName = MiuiSettings.System.getString(context.getContentResolver(), key);
		if(packageName != null)
		{
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if(intent != null)
			{
				// The new-task flag is needed because the context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * No border and square corners. A non-StateListDrawable result is still wrapped in an
	 * InsetDrawable, with all insets zero.
	 */
	public static Drawable drawableLightDarkColor(Drawable drawable, int lightDark, int color)
	{
		return drawableLightDarkColorAndBorder(drawable, lightDark, color, 0, 0, 0.0F, 0.0F);
	}

	/**
	 * All four insets are zero here.
	 */
	public static Drawable drawableLightDarkColorAndBorder(Drawable drawable, int lightDark, int color, int borderWidth, int borderColor, float topRadius, float bottomRadius)
	{
		return drawableLightDarkColorAndBorderAndPadding(drawable, lightDark, color, borderWidth, borderColor, topRadius, bottomRadius, 0, 0, 0, 0);
	}

	/**
	 * Applies one inset value to all four sides.
	 */
	public static Drawable drawableLightDarkColorAndBorderAndPadding(Drawable drawable, int lightDark, int color, int borderWidth, int borderColor, float topRadius, float bottomRadius, int inset)
	{
		return drawableLightDarkColorAndBorderAndPadding(drawable, lightDark, color, borderWidth, borderColor, topRadius, bottomRadius, inset, inset, inset, inset);
	}

	/**
	 * A StateListDrawable is rebuilt state by state, so each variant is tinted while keeping its
	 * state set. Any other drawable, including null, is tinted once and always wrapped in an
	 * InsetDrawable, even when every inset is zero.
	 */
	public static Drawable drawableLightDarkColorAndBorderAndPadding(Drawable drawable, int lightDark, int color, int borderWidth, int borderColor, float topRadius, float bottomRadius, int insetLeft, int insetTop, int insetRight, int insetBottom)
	{
		if(drawable != null && drawable instanceof StateListDrawable)
		{
			StateListDrawable stateList = (StateListDrawable)drawable;
			int stateCount = stateList.getStateCount();
			StateListDrawable tintedStates = new StateListDrawable();
			// States are re-added in their original order because a StateListDrawable picks the
			// first state set that matches; reordering would change which variant shows.
			for(int index = 0; index < stateCount; index++)
			{
				Drawable stateDrawable = stateList.getStateDrawable(index);
				Drawable tintedDrawable = drawableLightDarkColorAndBorderSimple(stateDrawable, lightDark, color, borderWidth, borderColor, topRadius, bottomRadius);
				// Insets wrap each state's drawable only when at least one is nonzero; otherwise
				// the tinted drawable goes in directly.
				if(insetLeft != 0 || insetTop != 0 || insetRight != 0 || insetBottom != 0)
					tintedStates.addState(stateList.getStateSet(index), new InsetDrawable(tintedDrawable, insetLeft, insetTop, insetRight, insetBottom));
				else
					tintedStates.addState(stateList.getStateSet(index), tintedDrawable);
			}
			return tintedStates;
		}
		// A null drawable passes through, and the simple variant replaces it with a solid
		// GradientDrawable.
		return new InsetDrawable(drawableLightDarkColorAndBorderSimple(drawable, lightDark, color, borderWidth, borderColor, topRadius, bottomRadius), insetLeft, insetTop, insetRight, insetBottom);
	}

	/**
	 * Builds a stack of the base, a tinted copy of it, and sometimes a transparent stroke layer.
	 * GradientDrawable, PaintDrawable and ColorDrawable bases become GradientDrawables, so the
	 * border and corner radii are drawn on the base itself. Other drawables keep their content and
	 * get the border from an extra layer.
	 */
	public static Drawable drawableLightDarkColorAndBorderSimple(Drawable drawable, int lightDark, int color, int borderWidth, int borderColor, float topRadius, float bottomRadius)
	{
		int overlayAlpha;
		boolean hasBorder;
		boolean wasNull;
		Drawable layers[];
		if(drawable == null)
		{
			wasNull = true;
			// The new drawable is a GradientDrawable, so the type check below sets hasBorder. A
			// null input therefore always ends at the early return with this single stroked shape
			// and no overlay.
			drawable = new GradientDrawable();
			((GradientDrawable)drawable).setColor(color);
		} else
		{
			wasNull = false;
		}
		// Mutating first keeps the stroke, radius and alpha changes from reaching other drawables
		// that share this one's constant state.
		Drawable base = drawable.mutate();
		// hasBorder: the drawable is (now) a GradientDrawable that already carries the border
		if(base instanceof GradientDrawable)
		{
			((GradientDrawable)base).setStroke(borderWidth, borderColor);
			// An existing GradientDrawable is changed in place; its corner radii are always
			// replaced, so zero radii give square corners.
			base = setCornerTopBottomRadius((GradientDrawable)base, topRadius, bottomRadius);
			hasBorder = true;
		} else
		if(base instanceof PaintDrawable)
		{
			// Only the paint color carries over into the new GradientDrawable.
			GradientDrawable gradient = new GradientDrawable();
			gradient.setColor(((PaintDrawable)base).getPaint().getColor());
			gradient.setStroke(borderWidth, borderColor);
			base = setCornerTopBottomRadius(gradient, topRadius, bottomRadius);
			hasBorder = true;
		} else
		if(base instanceof ColorDrawable)
		{
			GradientDrawable gradient = new GradientDrawable();
			gradient.setColor(((ColorDrawable)base).getColor());
			gradient.setStroke(borderWidth, borderColor);
			base = setCornerTopBottomRadius(gradient, topRadius, bottomRadius);
			hasBorder = true;
		} else
		{
			// Other drawable types, such as bitmaps or nine-patches, cannot take a stroke, so a
			// border needs a separate layer.
			hasBorder = false;
		}
		if(lightDark > 0)
		{
			// Positive lightDark maps into 127..254 for the overlay alpha, e.g. lightDark=100 gives 177.
			// Non-positive lightDark instead fades the base layer to lightDark+255 and halves that for the
			// overlay, e.g. lightDark=-55 gives base 200 and overlay 100.
			overlayAlpha = lightDark / 2 + 127;
		} else
		{
			int baseAlpha = lightDark + 255;
			// Only the non-positive branch changes the base's alpha; a positive lightDark leaves
			// the base opaque and only sets the overlay's alpha.
			base.setAlpha(baseAlpha);
			overlayAlpha = baseAlpha / 2;
		}
		// A null input was replaced by a plain GradientDrawable filled with color, and a fully
		// transparent color would make the tinted overlay invisible, so no overlay copy is built in
		// either case.
		if(wasNull || Color.alpha(color) == 0)
		{
			// A base that already carries its border needs nothing else, so it is returned without
			// a LayerDrawable.
			if(hasBorder)
				return base;
			// The base has no stroke of its own, so a transparent-filled shape with the same radii
			// is stacked on top to draw the border.
			layers = new Drawable[2];
			layers[0] = base;
			GradientDrawable borderLayer = setCornerTopBottomRadius(new GradientDrawable(), topRadius, bottomRadius);
			borderLayer.setStroke(borderWidth, borderColor);
			borderLayer.setColor(Color.TRANSPARENT);
			layers[1] = borderLayer;
		} else
		{
			// A copy made from the constant state shares the base's content; mutating it keeps the
			// alpha and tint from flowing back to the base.
			Drawable overlay = base.getConstantState().newDrawable().mutate();
			if(overlay instanceof NinePatchDrawable)
			{
				NinePatchDrawable ninepatchdrawable = (NinePatchDrawable)overlay;
				ninepatchdrawable.setAlpha(overlayAlpha);
				// A nine-patch is tinted through a tint list, and its alpha is set on both the
				// drawable and its paint.
				ninepatchdrawable.setTintList(ColorStateList.valueOf(color));
				ninepatchdrawable.getPaint().setAlpha(overlayAlpha);
			} else
			{
				overlay.setAlpha(overlayAlpha);
				// MULTIPLY multiplies each channel by the color's channel, so white pixels take
				// the color and black pixels stay black.
				overlay.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
			if(borderWidth > 0)
			{
				// The third slot is needed only when the base cannot draw its own stroke.
				layers = new Drawable[hasBorder ? 2 : 3];
				layers[0] = base;
				layers[1] = overlay;
				if(!hasBorder)
				{
					GradientDrawable borderLayer = setCornerTopBottomRadius(new GradientDrawable(), topRadius, bottomRadius);
					borderLayer.setStroke(borderWidth, borderColor);
					borderLayer.setColor(Color.TRANSPARENT);
					layers[2] = borderLayer;
				}
			} else
			{
				// With a zero border width no stroke layer is added, even for a base that has no
				// stroke.
				layers = new Drawable[] {
					base, overlay
				};
			}
		}
		// Layers draw in array order, so the overlay paints over the base and any border layer
		// lies on top.
		LayerDrawable layerdrawable = new LayerDrawable(layers);
		// The stack padding mode stacks layer padding; the padding is then forced to zero so the
		// layers do not push the content inward.
		layerdrawable.setPaddingMode(LayerDrawable.PADDING_MODE_STACK);
		layerdrawable.setPadding(0, 0, 0, 0);
		return layerdrawable;
	}

	public static Drawable drawableLightDarkColorAndPadding(Drawable drawable, int lightDark, int color, int insetLeft, int insetTop, int insetRight, int insetBottom)
	{
		return drawableLightDarkColorAndBorderAndPadding(drawable, lightDark, color, 0, 0, 0.0F, 0.0F, insetLeft, insetTop, insetRight, insetBottom);
	}

	public static Drawable drawableLightDarkColorAndRadius(Drawable drawable, int lightDark, int color, float topRadius, float bottomRadius)
	{
		return drawableLightDarkColorAndBorder(drawable, lightDark, color, 0, 0, topRadius, bottomRadius);
	}

	public static Drawable drawableLightDarkColorAndRadiusAndPadding(Drawable drawable, int lightDark, int color, float topRadius, float bottomRadius, int insetLeft, int insetTop, int insetRight, int insetBottom)
	{
		return drawableLightDarkColorAndBorderAndPadding(drawable, lightDark, color, 0, 0, topRadius, bottomRadius, insetLeft, insetTop, insetRight, insetBottom);
	}

	/**
	 * Radii array order is top-left, top-right, bottom-right, bottom-left, each as an x,y pair, so
	 * topRadius rounds the top corners and bottomRadius rounds the bottom corners.
	 */
	public static GradientDrawable setCornerTopBottomRadius(GradientDrawable gradientdrawable, float topRadius, float bottomRadius)
	{
		gradientdrawable.setCornerRadii(new float[] {
			topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius
		});
		return gradientdrawable;
	}

	public static Drawable getColorDrawableWithPadding(int color, int insetLeft, int insetTop, int insetRight, int insetBottom)
	{
		return getColorDrawableWithPaddingAndRadius(color, insetLeft, insetTop, insetRight, insetBottom, 0.0F);
	}

	/**
	 * The InsetDrawable reports its insets as padding, so they leave transparent margins around
	 * the filled shape.
	 */
	public static Drawable getColorDrawableWithPaddingAndRadius(int color, int insetLeft, int insetTop, int insetRight, int insetBottom, float radius)
	{
		GradientDrawable gradientdrawable = new GradientDrawable();
		gradientdrawable.setColor(color);
		gradientdrawable.setCornerRadius(radius);
		return new InsetDrawable(gradientdrawable, insetLeft, insetTop, insetRight, insetBottom);
	}

	public static Drawable getColorDrawableWithPaddingAndTopBottomRadius(int color, int insetLeft, int insetTop, int insetRight, int insetBottom, float topRadius, float bottomRadius)
	{
		GradientDrawable gradientdrawable = new GradientDrawable();
		gradientdrawable.setColor(color);
		gradientdrawable.setCornerRadii(new float[] {
			topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius
		});
		return new InsetDrawable(gradientdrawable, insetLeft, insetTop, insetRight, insetBottom);
	}

	/**
	 * The horizontal inset goes to left and right, the vertical inset to top and bottom, with
	 * square corners.
	 */
	public static Drawable getColorDrawableWith_LR_TB_Padding(int color, int horizontalInset, int verticalInset)
	{
		return getColorDrawableWithPaddingAndRadius(color, horizontalInset, verticalInset, horizontalInset, verticalInset, 0.0F);
	}

	public static Drawable getColorDrawableWith_LR_TB_PaddingAndRadius(int color, int horizontalInset, int verticalInset, float radius)
	{
		return getColorDrawableWithPaddingAndRadius(color, horizontalInset, verticalInset, horizontalInset, verticalInset, radius);
	}

	public static Drawable getColorDrawableWith_LR_TB_PaddingAndTopBottomRadius(int color, int horizontalInset, int verticalInset, float topRadius, float bottomRadius)
	{
		return getColorDrawableWithPaddingAndTopBottomRadius(color, horizontalInset, verticalInset, horizontalInset, verticalInset, topRadius, bottomRadius);
	}

	/**
	 * Top corners stay square and only the bottom corners are rounded.
	 */
	public static Drawable getColorDrawableWith_LR_TopBottomPaddingAndBottomRadius(int color, int horizontalInset, int topInset, int bottomInset, float bottomRadius)
	{
		return getColorDrawableWithPaddingAndTopBottomRadius(color, horizontalInset, topInset, horizontalInset, bottomInset, 0.0F, bottomRadius);
	}

	public static Drawable getColorDrawableWith_LR_TopBottomPaddingAndRadius(int color, int horizontalInset, int topInset, int bottomInset, float radius)
	{
		return getColorDrawableWithPaddingAndRadius(color, horizontalInset, topInset, horizontalInset, bottomInset, radius);
	}

	/**
	 * Only the top corners are rounded; the bottom radius is zero.
	 */
	public static Drawable getColorDrawableWith_LR_TopBottomPaddingAndTopRadius(int color, int horizontalInset, int topInset, int bottomInset, float topRadius)
	{
		return getColorDrawableWithPaddingAndTopBottomRadius(color, horizontalInset, topInset, horizontalInset, bottomInset, topRadius, 0.0F);
	}

	/**
	 * Reads through MiuiSettings.System with default 0, while the three-argument overload goes
	 * through PortUtil.
	 */
	public static int getKeyInt(Context context, String key)
	{
		return MiuiSettings.System.getInt(context.getContentResolver(), key, 0);
	}

	public static int getKeyInt(Context context, String key, int defaultValue)
	{
		return PortUtil.getInt(context.getContentResolver(), key, defaultValue);
	}

	/**
	 * Same as the overload with default 1.
	 */
	public static int getKeyInt1(Context context, String key)
	{
		return PortUtil.getInt(context.getContentResolver(), key, 1);
	}

	/**
	 * Falls back only when the stored value is null; a stored empty string is returned as it is.
	 */
	public static String getKeyString(Context context, String key, String defaultValue)
	{
		String value = MiuiSettings.System.getString(context.getContentResolver(), key);
		if(value != null)
			defaultValue = value;
		return defaultValue;
	}

	/**
	 * Returns the values ordered start, top, end, bottom.
	 */
	public static int[] getPadding(View view)
	{
		return (new int[] {
			view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom()
		});
	}

	/**
	 * Scales red, green and blue by factor while keeping alpha, e.g. factor=0.5 on 200 gives 100. Negative
	 * results clamp to 0 and results above 255 clamp to 255.
	 */
	public static int lightDarkColor(int color, float factor)
	{
		int alpha = Color.alpha(color);
		// The cast truncates toward zero, so factor 1.5 on 101 gives 151 rather than 152.
		int red = (int)(factor * Color.red(color));
		if(red < 0)
			red = 0;
		if(red > 255)
			red = 255;
		int green = (int)(factor * Color.green(color));
		if(green < 0)
			green = 0;
		if(green > 255)
			green = 255;
		int blue = (int)(factor * Color.blue(color));
		if(blue < 0)
			blue = 0;
		if(blue > 255)
			blue = 255;
		return Color.argb(alpha, red, green, blue);
	}

	public static int setAlpha(int color, int alpha)
	{
		if(alpha < 0)
			alpha = 0;
		if(alpha > 255)
			alpha = 255;
		// Replaces only the top byte, after clamping alpha to 0..255. For example setAlpha(0xFF112233,
		// 128) gives 0x80112233.
		return (alpha << 24) | (color & 0xffffff);
	}

	/**
	 * Top and bottom insets are zero and the corners are square.
	 */
	public static void setBackcolorToViewWithLeftRightPadding(int color, View view, int leftInset, int rightInset)
	{
		setBackcolorToViewWithPaddingAndRadius(color, view, leftInset, 0, rightInset, 0, 0.0F);
	}

	public static void setBackcolorToViewWithPadding(int color, View view, int insetLeft, int insetTop, int insetRight, int insetBottom)
	{
		setBackcolorToViewWithPaddingAndRadius(color, view, insetLeft, insetTop, insetRight, insetBottom, 0.0F);
	}

	public static void setBackcolorToViewWithPaddingAndRadius(int color, View view, int insetLeft, int insetTop, int insetRight, int insetBottom, float radius)
	{
		GradientDrawable gradientdrawable = new GradientDrawable();
		gradientdrawable.setColor(color);
		gradientdrawable.setCornerRadius(radius);
		// Replaces any existing background. A background that reports padding, as this
		// InsetDrawable does when any inset is nonzero, can also reset the view's padding.
		view.setBackgroundDrawable(new InsetDrawable(gradientdrawable, insetLeft, insetTop, insetRight, insetBottom));
	}

	public static void setBackcolorToViewWithTopBottomPadding(int color, View view, int topInset, int bottomInset)
	{
		setBackcolorToViewWithPaddingAndRadius(color, view, 0, topInset, 0, bottomInset, 0.0F);
	}

	public static void setBackcolorToViewWith_LR_TB_Padding(int color, View view, int horizontalInset, int verticalInset)
	{
		setBackcolorToViewWithPaddingAndRadius(color, view, horizontalInset, verticalInset, horizontalInset, verticalInset, 0.0F);
	}

	public static void setBackcolorToViewWith_LR_TB_PaddingAndRadius(int color, View view, int horizontalInset, int verticalInset, float radius)
	{
		setBackcolorToViewWithPaddingAndRadius(color, view, horizontalInset, verticalInset, horizontalInset, verticalInset, radius);
	}

	public static void setBackcolorToViewWith_TB_PaddingAndRadius(int color, View view, int verticalInset, float radius)
	{
		setBackcolorToViewWithPaddingAndRadius(color, view, 0, verticalInset, 0, verticalInset, radius);
	}

	/**
	 * Does nothing unless there are exactly four values.
	 */
	public static void setPadding(View view, int padding[])
	{
		if(view != null && padding != null && padding.length == 4)
			view.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * Pastes a color from the clipboard into the preference when the clip holds color text that
	 * differs from the current value. Returns whether a color was pasted.
	 */
	public boolean handleMyClipboard(MiuiXColorPickerPreference preference)
	{
		ClipboardManager clipboardmanager = (ClipboardManager)preference.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipdata = clipboardmanager.getPrimaryClip();
		// An empty clip, or a first item with no text, leaves the preference unchanged.
		if(clipdata == null || clipdata.getItemCount() == 0 || clipdata.getItemAt(0).getText() == null)
			return false;
		int color;
		try
		{
			// Only the first clip item is read, with surrounding whitespace trimmed. Text that
			// convertToColorInt rejects with IllegalArgumentException returns false; other
			// exceptions are not caught.
			color = MiuiXColorPickerPreference.convertToColorInt(clipdata.getItemAt(0).getText().toString().trim());
		}
		catch(IllegalArgumentException illegalargumentexception)
		{
			return false;
		}
		// Pasting the current color again changes nothing and shows no toast.
		if(color == preference.mValue)
			return false;
		preference.setNewColor(color);
		Toast.makeText(preference.getContext(), "Color pasted from clipboard!", Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Puts the preference's color as "#aarrggbb" on the clipboard when copy is set, labelled with
	 * label or else the key, and shows a toast when toast is set.
	 */
	public void updateMyClipboardValue(MiuiXColorPickerPreference preference, boolean copy, boolean toast, String label)
	{
		String colorText = MiuiXColorPickerPreference.convertToARGB(preference.mValue);
		if(copy)
		{
			ClipboardManager clipboardmanager = (ClipboardManager)preference.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// The label falls back to the preference key only when label is null.
			clipboardmanager.setPrimaryClip(ClipData.newPlainText(label != null ? label : preference.getKey(), colorText));
		}
		if(toast)
			Toast.makeText(preference.getContext(), "Color copied: " + colorText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Storage 0 reads through PortUtil, 1 reads Settings.Global, and any other value, which means
	 * 2 from "secure", reads Settings.Secure.
	 */
	public int getInteger(Context context, String key, int defaultValue)
	{
		android.content.ContentResolver contentresolver = context.getContentResolver();
		switch(mStorage)
		{
		default:
			return Settings.Secure.getInt(contentresolver, key, defaultValue);

		case 0:
			return PortUtil.getInt(contentresolver, key, defaultValue);

		case 1:
			return Settings.Global.getInt(contentresolver, key, defaultValue);
		}
	}

	public int getMargin()
	{
		// Example: a margin attribute of 2 gives 94.
		return mMargin * 47;
	}

	/**
	 * Uses the same routing as getInteger, except that storage 0 reads through
	 * MiuiSettings.System; a null result falls back to defaultValue.
	 */
	public String getString(Context context, String key, String defaultValue)
	{
		String value;
		android.content.ContentResolver contentresolver = context.getContentResolver();
		switch(mStorage)
		{
		case 0:
			value = MiuiSettings.System.getString(contentresolver, key);
			break;

		default:
			value = Settings.Secure.getString(contentresolver, key);
			break;

		case 1:
			value = Settings.Global.getString(contentresolver, key);
			break;
		}
		if(value == null)
			value = defaultValue;
		return value;
	}

	public void sendIntent(Context context)
	{
		if(mIntent != null)
		{
			// The intent carries only the action and the optional extra, and is sent as a
			// broadcast rather than started.
			Intent intent = new Intent(mIntent);
			if(mIntentExtra != null)
				intent.putExtra("extra", mIntentExtra);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Mirrors the routing in getInteger, so a value written here is read back from the same table.
	 */
	public void setInteger(Context context, String key, int value)
	{
		android.content.ContentResolver contentresolver = context.getContentResolver();
		switch(mStorage)
		{
		default:
			Settings.Secure.putInt(contentresolver, key, value);
			break;

		case 0:
			PortUtil.putInt(contentresolver, key, value);
			break;

		case 1:
			Settings.Global.putInt(contentresolver, key, value);
			break;
		}
	}

	public int setMargin(View view, Context context)
	{
		int margin = 0;
		// Looks up the platform's "title" id in the given view. The margin is set on the title's
		// parent, not on the title itself.
		View title = view.findViewById(context.getResources().getIdentifier("title", "id", "android"));
		if(title != null)
		{
			margin = getMargin();
			((android.view.ViewGroup.MarginLayoutParams)((View)title.getParent()).getLayoutParams()).leftMargin = margin;
		}
		// Returns 0, and changes nothing, when the view has no title child.
		return margin;
	}

	public void setString(Context context, String key, String value)
	{
		android.content.ContentResolver contentresolver = context.getContentResolver();
		switch(mStorage)
		{
		default:
			Settings.Secure.putString(contentresolver, key, value);
			break;

		case 0:
			MiuiSettings.System.putString(contentresolver, key, value);
			break;

		case 1:
			Settings.Global.putString(contentresolver, key, value);
			break;
		}
	}

	public MyXPreference(Context context, AttributeSet attributeset)
	{
		int storage = 0;
		// Attributes are read with a null namespace, so they must be written without a prefix in
		// the XML.
		mDisableLongClick = attributeset.getAttributeBooleanValue(null, "disableLongClick", false);
		mIntent = attributeset.getAttributeValue(null, "intent");
		mIntentExtra = attributeset.getAttributeValue(null, "intentExtra");
		mMargin = attributeset.getAttributeIntValue(null, "margin", 0);
		// storage: 0 = system (default), 1 = global, 2 = secure
		String storageValue = attributeset.getAttributeValue(null, "storage");
		if(storageValue != null)
		{
			// Matching ignores case. Any other value, and a missing attribute, both leave storage
			// at 0.
			storageValue = storageValue.toLowerCase();
			if(storageValue.equals("global"))
				storage = 1;
			else
			if(storageValue.equals("secure"))
				storage = 2;
		}
		mStorage = storage;
	}
}
