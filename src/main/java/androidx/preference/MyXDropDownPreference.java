package androidx.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down preference that can hide or show its registered dependents depending on the selected
 * value. It draws an arrow in the row foreground to show that state.
 */
public class MyXDropDownPreference extends miuix.preference.DropDownPreference implements OnLongClickListener{

	private boolean dependentsHide;
	
	protected MyXPreference mMyPreference;
	private List<Preference> myDependents;
	private int position;
	private int w,h,x,y;
	private int mArrowColor;
	private String mEnableDependentsValues;
	private boolean disableKeyIntent;
	private View mParentView;
	private String mHereDefaultValue;
    
    public MyXDropDownPreference(Context context, AttributeSet attrs) {
        this(context, attrs, miuix.preference.R.attr.dropdownPreferenceStyle);
    }
	
    public MyXDropDownPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }
    
    public MyXDropDownPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    	mMyPreference=new MyXPreference(context,attrs);
    	String mDisableKeyValue=attrs.getAttributeValue(null,"disableKeyIntent");
        // Only a case-insensitive "true" enables this. A missing attribute means false.
        disableKeyIntent = mDisableKeyValue!=null?mDisableKeyValue.toLowerCase().equals("true"):false;
        String mEnableDependentsValuesStr=attrs.getAttributeValue(null, "enableDependentsValues");
        if(mEnableDependentsValuesStr!=null){
        	String trimedRawStr=mEnableDependentsValuesStr.trim();
        	if(!trimedRawStr.isEmpty()){
        		// Wrapping the list in ';' lets the lookup match whole entries only. "a;b" becomes
        		// ";a;b;", so "a" matches but "ab" does not.
        		mEnableDependentsValuesStr=";"+trimedRawStr+";";
        	}else{
        		mEnableDependentsValuesStr=null;
        	}
        }
        mEnableDependentsValues=mEnableDependentsValuesStr;
        String mDependentsHideStr=attrs.getAttributeValue(null, "dependentsHide");
        dependentsHide = mDependentsHideStr!=null?mDependentsHideStr.toLowerCase().equals("true"):false;
        // The arrow attributes are read only when dependents can be hidden.
        if(dependentsHide){
        	position=attrs.getAttributeIntValue(null,"arrowPos",0);
            x=attrs.getAttributeIntValue(null,"arrowX",0);
            y=attrs.getAttributeIntValue(null,"arrowY",0);
            w=attrs.getAttributeIntValue(null,"arrowWidth",22);
            h=attrs.getAttributeIntValue(null,"arrowHeight",18);
            String mArrowColorStr =attrs.getAttributeValue(null, "arrowColor");
            // Any arrowColor text Color.parseColor rejects throws here. A value of 0 later means
            // no explicit color.
            mArrowColor =mArrowColorStr!=null?Color.parseColor(mArrowColorStr):0;
        }
    }
    
    private void addRemoveAllDependents(boolean disable){
    	List<Preference> dependents= myDependents;
	    if(dependents == null){
	    	return;
	    }
	    int dependentsCount= dependents.size();
	    // Each dependent that hides its own dependents is processed first. Disabling forces its
	    // whole subtree out, and enabling re-evaluates it from its current value.
	    updateExpandButton(disable);
	    for(int i= 0; i<dependentsCount; i++){
	    	Preference dependent= dependents.get(i);
	    	if(dependent instanceof MyXListPreference){
	    		MyXListPreference mXListPreference=((MyXListPreference)dependent);
	    		if(mXListPreference.hasDependentsHide()){
	    			if(disable){
	    				mXListPreference.forceAddRemoveAllDependents(true);
		    		}else{
		    			mXListPreference.checkDependents(mXListPreference.getValue());
		    		}
	    		}
		    	
		    }else if(dependent instanceof MyXCheckBoxPreference){
		    	MyXCheckBoxPreference mXCheckPreference=((MyXCheckBoxPreference)dependent);
		    	if(mXCheckPreference.hasDependentsHide()){
		    		if(disable){
		    			mXCheckPreference.forceAddRemoveAllDependents(true);
		    		}else{
		    			mXCheckPreference.checkDependents();
		    		}
		    	}
		    }else if(dependent instanceof MyXDropDownPreference){
		    	MyXDropDownPreference mXDropPreference=((MyXDropDownPreference)dependent);
		    	if(mXDropPreference.hasDependentsHide()){
		    		if(disable){
		    			mXDropPreference.forceAddRemoveAllDependents(true);
		    		}else{
		    			mXDropPreference.checkDependents(mXDropPreference.getValue());
		    		}
		    	}
		    }
	    	addRemoveDependent(dependent,disable);
	    }
    }
    
    private void addRemoveDependent(Preference dependent,boolean disable){
    	if(dependent == null){
            return;
        }
    	PreferenceGroup mPreferenceGroup=getParent(this);
        if(mPreferenceGroup == null){
            return;
        }
        String dependentKey= dependent.getKey();
        if(dependentKey == null){
            return;
        }
        // A lookup by key guards the add and remove calls, so repeated calls never insert the same
        // preference twice or remove one that is absent.
        Preference findDependent= mPreferenceGroup.findPreference(dependentKey);
        if(disable){
        	if(findDependent != null){
                mPreferenceGroup.removePreference(dependent);
        	}
        }else{
        	if(findDependent == null){
            	mPreferenceGroup.addPreference(dependent);
            }
        }
    }
    
    private void addRemoveThisDependent(Preference dependent,boolean disable){
    	if(dependent == null){
            return;
        }
    	updateExpandButton(disable);
    	if(dependent instanceof MyXListPreference){
    		MyXListPreference mXListPreference=((MyXListPreference)dependent);
    		if(mXListPreference.hasDependentsHide()){
    			if(disable){
    				mXListPreference.forceAddRemoveAllDependents(true);
	    		}else{
	    			mXListPreference.checkDependents(mXListPreference.getValue());
	    		}
    		}
	    	
	    }else if(dependent instanceof MyXCheckBoxPreference){
	    	MyXCheckBoxPreference mXCheckPreference=((MyXCheckBoxPreference)dependent);
	    	if(mXCheckPreference.hasDependentsHide()){
	    		if(disable){
	    			mXCheckPreference.forceAddRemoveAllDependents(true);
	    		}else{
	    			mXCheckPreference.checkDependents();
	    		}
	    	}
	    }else if(dependent instanceof MyXDropDownPreference){
	    	MyXDropDownPreference mXDropPreference=((MyXDropDownPreference)dependent);
	    	if(mXDropPreference.hasDependentsHide()){
	    		if(disable){
	    			mXDropPreference.forceAddRemoveAllDependents(true);
	    		}else{
	    			mXDropPreference.checkDependents(mXDropPreference.getValue());
	    		}
	    	}
	    }
    	addRemoveDependent(dependent,disable);
    }
    
    
    /**
     * Registration happens on every bind. A checkbox dependency is skipped and does not register
     * this preference.
     */
    private void checkDependency(){
    	String dependencyKey = this.getDependency();
        if (TextUtils.isEmpty(dependencyKey)) {
            return;
        }
        Preference dependency = this.findPreferenceInHierarchy(dependencyKey);
        if(dependency instanceof MyXCheckBoxPreference){
        	return;
        }else if(dependency instanceof MyXListPreference){
        	((MyXListPreference)dependency).registerDependent(this);
        }else if(dependency instanceof MyXDropDownPreference){
        	((MyXDropDownPreference)dependency).registerDependent(this);
        }
    }
    
    private ColorStateList createColorStateList(int enableColor, int disableColor) {
        int[][] iArr = new int[][]{new int[0], new int[0]};
        // These are the enabled state and its negation. The enabled color comes first, so the
        // entry matching any enabled view wins.
        iArr[0] = new int[]{16842910};
        iArr[1] = new int[]{-16842910};
        return new ColorStateList(iArr, new int[]{enableColor, disableColor});
    }
    
    private PreferenceGroup getParent(Preference preference){
    	if(preference == null){
            return null;
        }
        PreferenceGroup Parent = null;
        PreferenceManager mPreferenceManager = this.getPreferenceManager();
        if(mPreferenceManager == null){
            return Parent;
        }
        PreferenceScreen mPreferenceScreen = mPreferenceManager.getPreferenceScreen();
        if(mPreferenceScreen == null){
            return Parent;
        }
        return getParent(mPreferenceScreen, preference);
    }
    
    /**
     * Depth-first search through nested groups. Returns null when the preference is not in the
     * tree.
     */
    private PreferenceGroup getParent(PreferenceGroup preferenceGroup,
            Preference preference){
    	for(int i=0;i<preferenceGroup.getPreferenceCount();i++){
    		Preference preferenceTmp=preferenceGroup.getPreference(i);
    		if(preferenceTmp == preference){
    			return preferenceGroup;
    		}else{
    			if(PreferenceGroup.class.isInstance(preferenceTmp)){
    				PreferenceGroup mPreferenceGroup=getParent((PreferenceGroup)preferenceTmp,preference);
    				if(mPreferenceGroup != null){
    					return mPreferenceGroup;
    				}
    			}
    		}
    	}
        return null;
    }
    
    private Drawable getStateDrawable(boolean disable){
    	String mDrawableName=disable?"arrow_dependency":"arrow_dependency_2";
    	Resources mRescorce=getContext().getResources();
    	Drawable drawable=null;
    	// Looks the drawable up in the com.miui.home package. If it is missing, the id is 0 and
    	// the foreground is cleared.
    	int drawableId= mRescorce.getIdentifier(mDrawableName,"drawable","com.miui.home");
        if(drawableId != 0){
            drawable= getContext().getDrawable(drawableId);
            drawable= updateDrawableBounds(drawable);
        }
        return drawable;
    }
    
    private boolean initArrowColor(View parentView){
    	// The tint is set again for any view not already bound to this preference, so a recycled
    	// view gets this preference's tint and gravity.
    	if((parentView.getForegroundTintList() == null || parentView != mParentView) && Build.VERSION.SDK_INT >= 23){
            ColorStateList colorStateList;
            int duader= 0xffc0c0c0;
            Resources mRes= getContext().getResources();
            TextView titleView= parentView.findViewById(mRes.getIdentifier("title","id","android"));
            ColorStateList mTextColors=titleView.getTextColors();
            // Without arrowColor both states use the title's disabled color. If that color is
            // missing, 0xffc0c0c0 is used.
            if(this.mArrowColor != 0){
            	int disableColor= mTextColors.getColorForState(new int[]{-16842910}, duader);
                colorStateList= createColorStateList(mArrowColor, disableColor);
            }else{
            	int disableColor= mTextColors.getColorForState(new int[]{-16842910}, duader);
            	colorStateList=createColorStateList(disableColor,disableColor);
            }
            parentView.setForegroundTintList(colorStateList);
            return true;
        }
    	return false;
    }
    
    private void initExpandButton(View parentView){
    	if(!dependentsHide){
    		parentView.setForeground(null);
    		mParentView=null;
    		return;
    	}
    	// Rebinding the same view skips the setup, but a new view gets the full setup.
    	if(this.mParentView != null && this.mParentView== parentView){
    		return;
    	}
    	if(initArrowColor(parentView)){
    		int forgroundGravity=17;
    		// Gravity values: 0 and unknown give bottom-left (83), 1 bottom-right (85), 2
    		// top-right (53), 3 top-left (51). These match the inset cases in
    		// updateDrawableBounds.
    		switch(position){
        	case 0:
    		default:
        		forgroundGravity= 83;
        		break;
        	case 1:
        		forgroundGravity= 85;
        		break;
        	case 2:
        		forgroundGravity= 53;
        		break;
        	case 3:
        		forgroundGravity= 51;
        		break;
        	}
    		parentView.setForegroundGravity(forgroundGravity);
    	}
    	mParentView= parentView;
    	boolean disable = shouldDisableDependents(getValue());
    	updateExpandButton(disable);
    }
    
    private void setValueInternal(String value, boolean notifyChanged) {
    	Context mContext=getContext();
    	String mKey=getKey();
    	MyXPreference mPreference=mMyPreference;
        String oldValue = mPreference.getString(mContext,mKey,mHereDefaultValue);
        // Writes only when the stored value differs. A null value falls back to mHereDefaultValue.
        if ((oldValue==null)||(!oldValue.equals(value))) {
        	if(value == null){
        		value=mHereDefaultValue;
        	}
            // With disableKeyIntent set, nothing is persisted and no broadcast is sent.
            if(!disableKeyIntent){
        		mPreference.setString(mContext,mKey,value);
                if(notifyChanged){
                	mPreference.sendIntent(mContext);
                }
        	}
        }
    }
    
    private boolean shouldDisableDependents(String compareValue){
    	// Dependents are disabled unless the value appears in the enable list. A missing list or a
    	// null value always disables them.
    	if(mEnableDependentsValues != null && compareValue != null && compareValue != ""){
    		return !mEnableDependentsValues.contains(";"+compareValue+";");
    	}
        return true;
    }
    
    private Drawable updateDrawableBounds(Drawable drawable){
    	if(drawable == null){
            return null;
        }
    	// The arrow is inset from the chosen corner. For example, position 0 with padding 16,
    	// margin 8, arrowX 4 and arrowY 2 gives left 28 and bottom 5. This relies on mParentView
    	// being set, which updateExpandButton checks.
    	int top=0,left=0,right=0,bottom = 0;
    	int w1=x;
        int h1=y;
    	View parentView=mParentView;
    	switch(position){
    	case 0:
    	default:
    		left= parentView.getPaddingLeft() + mMyPreference.getMargin() + w1;
            bottom= 7 - h1;
            break;
        case 1:
        	right= parentView.getPaddingRight() - w1;
        	bottom= 7 - h1;
        	break;
        case 2:
        	right= parentView.getPaddingRight() - w1;
        	top= 7 + h1;
        	break;
        case 3:
        	left= parentView.getPaddingLeft() + mMyPreference.getMargin() + w1;
        	top= 7 + h1;
        	break;
    	}
    	return new InsetDrawable(drawable, left, top, right, bottom);
    }
    
    private void updateExpandButton(boolean shouldDisable){
        if(mParentView == null){
            return;
        }
        Drawable stateDrawable= getStateDrawable(shouldDisable);
        mParentView.setForeground(stateDrawable);
    }
    

	public void applyDefaultValue() {
		setValue(this.mHereDefaultValue);
	}

	public OnLongClickListener getOnLongClickListener() {
		return mMyPreference.mOnLongClickListener;
	}
	
	public void checkDependents(String compareValue){
        if(!dependentsHide){
            return;
        }
        boolean disable= shouldDisableDependents(compareValue);
        this.addRemoveAllDependents(disable);
    }

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		View parentView = holder.itemView;
		Context mContext=getContext();
        mMyPreference.setMargin(parentView,mContext);
		initExpandButton(parentView);
		checkDependency();
	}
	
	@Override
	protected void onClick() {
        super.onClick();
	}
	
	@Override
    protected Object onGetDefaultValue(TypedArray typedArray,int index){
        mHereDefaultValue= typedArray.getString(index);
        return mHereDefaultValue;
    }
    
    @Override
	public boolean onLongClick(View v) {
		boolean isConsumed= false;
		boolean usedefault=false;
		OnLongClickListener mlistener= this.getOnLongClickListener();
		if(mlistener != null){
			isConsumed= mlistener.onLongClick(v);
			usedefault=isConsumed;
		}
		final boolean useDefault= usedefault;
		// A listener that returns true suppresses the reset. Otherwise the default is restored
		// unless long click is disabled.
		if(!useDefault&& !(this.mMyPreference.mDisableLongClick)){
			this.applyDefaultValue();
		    isConsumed= true;
		}
        return isConsumed;
	}

	@Override
	protected void onSetInitialValue(Object defaultValue) {
		MyXPreference mPreference= mMyPreference;
		Context context = getContext();
		String key= getKey();
		String defaultVal;
		// A non-string default falls back to the persisted string, keyed by the current value.
		if(defaultValue instanceof String){
         	defaultVal= (String) defaultValue;
        }else{
        	String oldValue= getValue();
        	defaultVal= getPersistedString(oldValue);
        }
        String restoredValue= mPreference.getString(context, key, defaultVal);
        setValue(restoredValue);
	}

	public boolean registerDependent(Preference dependent){
        if(!dependentsHide){
            return false;
        }else{
        	List<Preference> dependents= this.myDependents;
        	if(dependents == null){
        		dependents= new ArrayList<Preference>();
        		this.myDependents= dependents;
        	}
        	// The new dependent is shown or hidden right away from the current value.
        	dependents.add(dependent);
        	boolean disableDependent= shouldDisableDependents(getValue());
        	this.addRemoveThisDependent(dependent,disableDependent);
        	return true;
        }
    }
	
	public void forceAddRemoveAllDependents(boolean disable){
		this.addRemoveAllDependents(disable);
	}
	
	public boolean hasDependentsHide(){
		return this.dependentsHide;
	}
	
    public void setOnLongClickListener(OnLongClickListener onLongClickListener){
		this.mMyPreference.mOnLongClickListener= onLongClickListener;
    }

	@Override
	public void setValue(String value) {
		// The order matters: the value is stored first, then dependents are updated, then the
		// value is persisted and broadcast.
		super.setValue(value);
		this.checkDependents(value);
		setValueInternal(value,true);
	}
}
