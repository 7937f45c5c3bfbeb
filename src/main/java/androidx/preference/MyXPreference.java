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
 * Helpers for tinting and bordering drawables, building inset color backgrounds, and reading or
 * writing settings in one of three stores chosen by the "storage" attribute.
 */
public class MyXPreference {

	protected boolean mDisableLongClick;
	private String mIntent;
	private String mIntentExtra;
	private int mMargin;
	protected android.view.View.OnLongClickListener mOnLongClickListener = null;
	private int mStorage;

	public static void LaunchMyApp(Context context, String s)
	{
		// The setting named s holds a package name. Nothing is launched if the setting is absent
		// or the package has no launch intent.
		String s1 = MiuiSettings.System.getString(context.getContentResolver(), s);
		if(s1 != null)
		{
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(s1);
			if(intent != null)
			{
				// This is FLAG_ACTIVITY_NEW_TASK combined with FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
				// The new-task flag is needed because the context may not be an Activity.
				intent.addFlags(0x10200000);
				context.startActivity(intent);
			}
		}
	}

	public static Drawable drawableLightDarkColor(Drawable drawable, int i, int j)
	{
		return drawableLightDarkColorAndBorder(drawable, i, j, 0, 0, 0.0F, 0.0F);
	}

	public static Drawable drawableLightDarkColorAndBorder(Drawable drawable, int i, int j, int k, int l, float f, float f1)
	{
		return drawableLightDarkColorAndBorderAndPadding(drawable, i, j, k, l, f, f1, 0, 0, 0, 0);
	}

	public static Drawable drawableLightDarkColorAndBorderAndPadding(Drawable drawable, int i, int j, int k, int l, float f, float f1, int i1)
	{
		return drawableLightDarkColorAndBorderAndPadding(drawable, i, j, k, l, f, f1, i1, i1, i1, i1);
	}

	public static Drawable drawableLightDarkColorAndBorderAndPadding(Drawable drawable, int i, int j, int k, int l, float f, float f1, int i1, int j1, int k1, int l1)
	{
		// Each state of a StateListDrawable is processed on its own and the state sets are copied
		// unchanged. An inset is added only when some padding is nonzero. Any other drawable,
		// including null, is always wrapped in an InsetDrawable, even with zero insets.
		if(drawable != null && drawable instanceof StateListDrawable)
		{
			StateListDrawable statelistdrawable = (StateListDrawable)drawable;
			int i2 = statelistdrawable.getStateCount();
			StateListDrawable statelistdrawable1 = new StateListDrawable();
			for(int j2 = 0; j2 < i2; j2++)
			{
				Drawable drawable1 = statelistdrawable.getStateDrawable(j2);
				Drawable drawable2 = drawableLightDarkColorAndBorderSimple(drawable1, i, j, k, l, f, f1);
				if(i1 != 0 || j1 != 0 || k1 != 0 || l1 != 0)
					statelistdrawable1.addState(statelistdrawable.getStateSet(j2), new InsetDrawable(drawable2, i1, j1, k1, l1));
				else
					statelistdrawable1.addState(statelistdrawable.getStateSet(j2), drawable2);
			}
			return statelistdrawable1;
		}
		return new InsetDrawable(drawableLightDarkColorAndBorderSimple(drawable, i, j, k, l, f, f1), i1, j1, k1, l1);
	}

	public static Drawable drawableLightDarkColorAndBorderSimple(Drawable drawable, int i, int j, int k, int l, float f, float f1)
	{
		int l1;
		boolean flag2;
		boolean flag3;
		Drawable layers[];
		if(drawable == null)
		{
			flag3 = true;
			drawable = new GradientDrawable();
			((GradientDrawable)drawable).setColor(j);
		} else
		{
			flag3 = false;
		}
		// Mutating first keeps these changes from reaching other users of the same drawable state.
		Drawable drawable1 = drawable.mutate();
		// flag2: the drawable is (now) a GradientDrawable that already carries the border
		if(drawable1 instanceof GradientDrawable)
		{
			((GradientDrawable)drawable1).setStroke(k, l);
			drawable1 = setCornerTopBottomRadius((GradientDrawable)drawable1, f, f1);
			flag2 = true;
		} else
		if(drawable1 instanceof PaintDrawable)
		{
			GradientDrawable gradientdrawable = new GradientDrawable();
			gradientdrawable.setColor(((PaintDrawable)drawable1).getPaint().getColor());
			gradientdrawable.setStroke(k, l);
			drawable1 = setCornerTopBottomRadius(gradientdrawable, f, f1);
			flag2 = true;
		} else
		if(drawable1 instanceof ColorDrawable)
		{
			GradientDrawable gradientdrawable1 = new GradientDrawable();
			gradientdrawable1.setColor(((ColorDrawable)drawable1).getColor());
			gradientdrawable1.setStroke(k, l);
			drawable1 = setCornerTopBottomRadius(gradientdrawable1, f, f1);
			flag2 = true;
		} else
		{
			flag2 = false;
		}
		if(i > 0)
		{
			// Positive i maps into 127..254 for the overlay alpha, e.g. i=100 gives 177.
			// Non-positive i instead fades the base layer to i+255 and halves that for the
			// overlay, e.g. i=-55 gives base 200 and overlay 100.
			l1 = i / 2 + 127;
		} else
		{
			int k1 = i + 255;
			drawable1.setAlpha(k1);
			l1 = k1 / 2;
		}
		// A null input was replaced by a plain GradientDrawable filled with j, and a fully
		// transparent j would make the tinted overlay invisible, so no overlay copy is built in
		// either case.
		if(flag3 || Color.alpha(j) == 0)
		{
			// The border is already drawn by the converted GradientDrawable, so adding a border
			// layer would draw it twice.
			if(flag2)
				return drawable1;
			layers = new Drawable[2];
			layers[0] = drawable1;
			GradientDrawable gradientdrawable2 = setCornerTopBottomRadius(new GradientDrawable(), f, f1);
			gradientdrawable2.setStroke(k, l);
			gradientdrawable2.setColor(0);
			layers[1] = gradientdrawable2;
		} else
		{
			// The overlay is a separate mutated copy so that its alpha and color filter do not
			// change the base layer.
			Drawable drawable2 = drawable1.getConstantState().newDrawable().mutate();
			if(drawable2 instanceof NinePatchDrawable)
			{
				NinePatchDrawable ninepatchdrawable = (NinePatchDrawable)drawable2;
				drawable2 = ninepatchdrawable;
				ninepatchdrawable.setAlpha(l1);
				// NinePatchDrawable gets the color through a tint and through its paint alpha
				// instead of a MULTIPLY color filter.
				ninepatchdrawable.setTintList(ColorStateList.valueOf(j));
				ninepatchdrawable.getPaint().setAlpha(l1);
			} else
			{
				drawable2.setAlpha(l1);
				drawable2.setColorFilter(j, PorterDuff.Mode.MULTIPLY);
			}
			if(k > 0)
			{
				// When the base was not converted to a GradientDrawable, a transparent third layer
				// carries the stroke and corner radii. Without a positive stroke width no border
				// layer is added.
				layers = new Drawable[flag2 ? 2 : 3];
				layers[0] = drawable1;
				layers[1] = drawable2;
				if(!flag2)
				{
					GradientDrawable gradientdrawable3 = setCornerTopBottomRadius(new GradientDrawable(), f, f1);
					gradientdrawable3.setStroke(k, l);
					gradientdrawable3.setColor(0);
					layers[2] = gradientdrawable3;
				}
			} else
			{
				layers = new Drawable[] {
					drawable1, drawable2
				};
			}
		}
		LayerDrawable layerdrawable = new LayerDrawable(layers);
		// Padding mode 1 stacks layer padding; the padding is then forced to zero so the layers do
		// not push the content inward.
		layerdrawable.setPaddingMode(1);
		layerdrawable.setPadding(0, 0, 0, 0);
		return layerdrawable;
	}

	public static Drawable drawableLightDarkColorAndPadding(Drawable drawable, int i, int j, int k, int l, int i1, int j1)
	{
		return drawableLightDarkColorAndBorderAndPadding(drawable, i, j, 0, 0, 0.0F, 0.0F, k, l, i1, j1);
	}

	public static Drawable drawableLightDarkColorAndRadius(Drawable drawable, int i, int j, float f, float f1)
	{
		return drawableLightDarkColorAndBorder(drawable, i, j, 0, 0, f, f1);
	}

	public static Drawable drawableLightDarkColorAndRadiusAndPadding(Drawable drawable, int i, int j, float f, float f1, int k, int l, int i1, int j1)
	{
		return drawableLightDarkColorAndBorderAndPadding(drawable, i, j, 0, 0, f, f1, k, l, i1, j1);
	}

	/**
	 * Radii array order is top-left, top-right, bottom-right, bottom-left, each as an x,y pair, so
	 * f rounds the top corners and f1 rounds the bottom corners.
	 */
	public static GradientDrawable setCornerTopBottomRadius(GradientDrawable gradientdrawable, float f, float f1)
	{
		gradientdrawable.setCornerRadii(new float[] {
			f, f, f, f, f1, f1, f1, f1
		});
		return gradientdrawable;
	}

	public static Drawable getColorDrawableWithPadding(int i, int j, int k, int l, int i1)
	{
		return getColorDrawableWithPaddingAndRadius(i, j, k, l, i1, 0.0F);
	}

	public static Drawable getColorDrawableWithPaddingAndRadius(int i, int j, int k, int l, int i1, float f)
	{
		GradientDrawable gradientdrawable = new GradientDrawable();
		gradientdrawable.setColor(i);
		gradientdrawable.setCornerRadius(f);
		return new InsetDrawable(gradientdrawable, j, k, l, i1);
	}

	public static Drawable getColorDrawableWithPaddingAndTopBottomRadius(int i, int j, int k, int l, int i1, float f, float f1)
	{
		GradientDrawable gradientdrawable = new GradientDrawable();
		gradientdrawable.setColor(i);
		gradientdrawable.setCornerRadii(new float[] {
			f, f, f, f, f1, f1, f1, f1
		});
		return new InsetDrawable(gradientdrawable, j, k, l, i1);
	}

	public static Drawable getColorDrawableWith_LR_TB_Padding(int i, int j, int k)
	{
		return getColorDrawableWithPaddingAndRadius(i, j, k, j, k, 0.0F);
	}

	public static Drawable getColorDrawableWith_LR_TB_PaddingAndRadius(int i, int j, int k, float f)
	{
		return getColorDrawableWithPaddingAndRadius(i, j, k, j, k, f);
	}

	public static Drawable getColorDrawableWith_LR_TB_PaddingAndTopBottomRadius(int i, int j, int k, float f, float f1)
	{
		return getColorDrawableWithPaddingAndTopBottomRadius(i, j, k, j, k, f, f1);
	}

	public static Drawable getColorDrawableWith_LR_TopBottomPaddingAndBottomRadius(int i, int j, int k, int l, float f)
	{
		return getColorDrawableWithPaddingAndTopBottomRadius(i, j, k, j, l, 0.0F, f);
	}

	public static Drawable getColorDrawableWith_LR_TopBottomPaddingAndRadius(int i, int j, int k, int l, float f)
	{
		return getColorDrawableWithPaddingAndRadius(i, j, k, j, l, f);
	}

	public static Drawable getColorDrawableWith_LR_TopBottomPaddingAndTopRadius(int i, int j, int k, int l, float f)
	{
		return getColorDrawableWithPaddingAndTopBottomRadius(i, j, k, j, l, f, 0.0F);
	}

	public static int getKeyInt(Context context, String s)
	{
		// This overload defaults to 0 and reads through MiuiSettings. The other overloads go
		// through PortUtil.
		return MiuiSettings.System.getInt(context.getContentResolver(), s, 0);
	}

	public static int getKeyInt(Context context, String s, int i)
	{
		return PortUtil.getInt(context.getContentResolver(), s, i);
	}

	public static int getKeyInt1(Context context, String s)
	{
		return PortUtil.getInt(context.getContentResolver(), s, 1);
	}

	public static String getKeyString(Context context, String s, String s1)
	{
		String s2 = MiuiSettings.System.getString(context.getContentResolver(), s);
		if(s2 != null)
			s1 = s2;
		return s1;
	}

	public static int[] getPadding(View view)
	{
		return (new int[] {
			view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom()
		});
	}

	/**
	 * Scales red, green and blue by f while keeping alpha, e.g. f=0.5 on 200 gives 100. Negative
	 * results clamp to 0 and results above 255 clamp to 255.
	 */
	public static int lightDarkColor(int i, float f)
	{
		int j = Color.alpha(i);
		int k = (int)(f * (float)Color.red(i));
		if(k < 0)
			k = 0;
		if(k > 255)
			k = 255;
		int l = (int)(f * (float)Color.green(i));
		if(l < 0)
			l = 0;
		if(l > 255)
			l = 255;
		int i1 = (int)(f * (float)Color.blue(i));
		if(i1 < 0)
			i1 = 0;
		if(i1 > 255)
			i1 = 255;
		return Color.argb(j, k, l, i1);
	}

	public static int setAlpha(int i, int j)
	{
		if(j < 0)
			j = 0;
		if(j > 255)
			j = 255;
		// Replaces only the top byte, after clamping j to 0..255. For example setAlpha(0xFF112233,
		// 128) gives 0x80112233.
		return (j << 24) | (i & 0xffffff);
	}

	public static void setBackcolorToViewWithLeftRightPadding(int i, View view, int j, int k)
	{
		setBackcolorToViewWithPaddingAndRadius(i, view, j, 0, k, 0, 0.0F);
	}

	public static void setBackcolorToViewWithPadding(int i, View view, int j, int k, int l, int i1)
	{
		setBackcolorToViewWithPaddingAndRadius(i, view, j, k, l, i1, 0.0F);
	}

	public static void setBackcolorToViewWithPaddingAndRadius(int i, View view, int j, int k, int l, int i1, float f)
	{
		GradientDrawable gradientdrawable = new GradientDrawable();
		gradientdrawable.setColor(i);
		gradientdrawable.setCornerRadius(f);
		view.setBackgroundDrawable(new InsetDrawable(gradientdrawable, j, k, l, i1));
	}

	public static void setBackcolorToViewWithTopBottomPadding(int i, View view, int j, int k)
	{
		setBackcolorToViewWithPaddingAndRadius(i, view, 0, j, 0, k, 0.0F);
	}

	public static void setBackcolorToViewWith_LR_TB_Padding(int i, View view, int j, int k)
	{
		setBackcolorToViewWithPaddingAndRadius(i, view, j, k, j, k, 0.0F);
	}

	public static void setBackcolorToViewWith_LR_TB_PaddingAndRadius(int i, View view, int j, int k, float f)
	{
		setBackcolorToViewWithPaddingAndRadius(i, view, j, k, j, k, f);
	}

	public static void setBackcolorToViewWith_TB_PaddingAndRadius(int i, View view, int j, float f)
	{
		setBackcolorToViewWithPaddingAndRadius(i, view, 0, j, 0, j, f);
	}

	/**
	 * Expects the start, top, end, bottom array from getPadding, but applies it as left, top,
	 * right, bottom. It does nothing unless the array has exactly four entries.
	 */
	public static void setPadding(View view, int ai[])
	{
		if(view != null && ai != null && ai.length == 4)
			view.setPadding(ai[0], ai[1], ai[2], ai[3]);
	}

	/**
	 * Pastes a color from the clipboard into the preference when the clip holds color text that
	 * differs from the current value. Returns whether a color was pasted.
	 */
	public boolean handleMyClipboard(MiuiXColorPickerPreference preference)
	{
		ClipboardManager clipboardmanager = (ClipboardManager)preference.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipdata = clipboardmanager.getPrimaryClip();
		if(clipdata == null || clipdata.getItemCount() == 0 || clipdata.getItemAt(0).getText() == null)
			return false;
		int i;
		try
		{
			i = MiuiXColorPickerPreference.convertToColorInt(clipdata.getItemAt(0).getText().toString().trim());
		}
		catch(IllegalArgumentException illegalargumentexception)
		{
			return false;
		}
		if(i == preference.mValue)
			return false;
		preference.setNewColor(i);
		Toast.makeText(preference.getContext(), "Color pasted from clipboard!", Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Puts the preference's color as "#aarrggbb" on the clipboard when copy is set, labelled with
	 * label or else the key, and shows a toast when toast is set.
	 */
	public void updateMyClipboardValue(MiuiXColorPickerPreference preference, boolean copy, boolean toast, String label)
	{
		String s = MiuiXColorPickerPreference.convertToARGB(preference.mValue);
		if(copy)
		{
			ClipboardManager clipboardmanager = (ClipboardManager)preference.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardmanager.setPrimaryClip(ClipData.newPlainText(label != null ? label : preference.getKey(), s));
		}
		if(toast)
			Toast.makeText(preference.getContext(), "Color copied: " + s, Toast.LENGTH_SHORT).show();
	}

	public int getInteger(Context context, String s, int i)
	{
		android.content.ContentResolver contentresolver = context.getContentResolver();
		// mStorage 0 uses the system store, 1 uses Settings.Global, and any other value, including
		// 2 for "secure", falls to Settings.Secure.
		switch(mStorage)
		{
		default:
			return Settings.Secure.getInt(contentresolver, s, i);

		case 0:
			return PortUtil.getInt(contentresolver, s, i);

		case 1:
			return Settings.Global.getInt(contentresolver, s, i);
		}
	}

	public int getMargin()
	{
		// The margin attribute is a multiplier of 47 pixels, e.g. margin 2 gives 94.
		return mMargin * 47;
	}

	public String getString(Context context, String s, String s1)
	{
		String s2;
		android.content.ContentResolver contentresolver = context.getContentResolver();
		switch(mStorage)
		{
		case 0:
			s2 = MiuiSettings.System.getString(contentresolver, s);
			break;

		default:
			s2 = Settings.Secure.getString(contentresolver, s);
			break;

		case 1:
			s2 = Settings.Global.getString(contentresolver, s);
			break;
		}
		if(s2 == null)
			s2 = s1;
		return s2;
	}

	public void sendIntent(Context context)
	{
		if(mIntent != null)
		{
			Intent intent = new Intent(mIntent);
			// The optional extra is always sent under the key "extra".
			if(mIntentExtra != null)
				intent.putExtra("extra", mIntentExtra);
			context.sendBroadcast(intent);
		}
	}

	public void setInteger(Context context, String s, int i)
	{
		android.content.ContentResolver contentresolver = context.getContentResolver();
		switch(mStorage)
		{
		default:
			Settings.Secure.putInt(contentresolver, s, i);
			break;

		case 0:
			PortUtil.putInt(contentresolver, s, i);
			break;

		case 1:
			Settings.Global.putInt(contentresolver, s, i);
			break;
		}
	}

	public int setMargin(View view, Context context)
	{
		int i = 0;
		// The left margin goes on the parent of the framework "title" view. It returns 0 and
		// changes nothing when there is no such view.
		View view1 = view.findViewById(context.getResources().getIdentifier("title", "id", "android"));
		if(view1 != null)
		{
			i = getMargin();
			((android.view.ViewGroup.MarginLayoutParams)((View)view1.getParent()).getLayoutParams()).leftMargin = i;
		}
		return i;
	}

	public void setString(Context context, String s, String s1)
	{
		android.content.ContentResolver contentresolver = context.getContentResolver();
		switch(mStorage)
		{
		default:
			Settings.Secure.putString(contentresolver, s, s1);
			break;

		case 0:
			MiuiSettings.System.putString(contentresolver, s, s1);
			break;

		case 1:
			Settings.Global.putString(contentresolver, s, s1);
			break;
		}
	}

	public MyXPreference(Context context, AttributeSet attributeset)
	{
		int i = 0;
		// Attributes are read without a namespace. An unrecognised storage value keeps the system
		// store.
		mDisableLongClick = attributeset.getAttributeBooleanValue(null, "disableLongClick", false);
		mIntent = attributeset.getAttributeValue(null, "intent");
		mIntentExtra = attributeset.getAttributeValue(null, "intentExtra");
		mMargin = attributeset.getAttributeIntValue(null, "margin", 0);
		// storage: 0 = system (default), 1 = global, 2 = secure
		String s = attributeset.getAttributeValue(null, "storage");
		if(s != null)
		{
			// The match is case-insensitive, so "Global" and "SECURE" are also accepted.
			s = s.toLowerCase();
			if(s.equals("global"))
				i = 1;
			else
			if(s.equals("secure"))
				i = 2;
		}
		mStorage = i;
	}
}
