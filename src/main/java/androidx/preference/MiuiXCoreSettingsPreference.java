package androidx.preference;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.util.AttributeSet;

import unnamed.PortUtil;

/**
 * Wraps one settings key plus the "intent" and "storage" XML attributes of a preference. Reads and
 * writes go to the table chosen by mStorageType.
 */
public class MiuiXCoreSettingsPreference{
	
	private String mIntent,mKey;
	
	private AttributeSet attrs;
	
	private Context mContext;
	
	public int mStorageType;
	
    /**
     * The setting under key holds a package name. If that package has no launch intent, nothing is
     * started.
     */
    public static void LaunchCustomApplication(Context context,String key){
    	String packageName=MiuiSettings.System.getString(context.getContentResolver(),key);
    	if (packageName == null) {
    		return;
    	}
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent!=null) {
			// Needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);	
		}
    }
    
    /**
     * Maps the "storage" attribute to 1 for Global and 2 for Secure. Only those exact spellings
     * match. Null or any other text gives 0, the System table.
     */
    private int SelectStorage(String preStr){
    	if (preStr != null) {
            if (preStr.equals("global") || preStr.equals("Global")) {
                return 1;
            }
            if (preStr.equals("secure") || preStr.equals("Secure")) {
                return 2;
            }
        }
        return 0;
    }
    
    public static int getKeyParam(Context context,String key){
    	ContentResolver resolver =context.getContentResolver();
    	// A missing key reads as 0.
    	return PortUtil.getInt(resolver,key,0);
    }
    
    public static long getKeyTime(Context context,String key){
    	ContentResolver resolver =context.getContentResolver();
    	// A missing key reads as 500.
    	return Settings.System.getLong(resolver, key, (long)500);
    }
    
    public int DrawableToID(String name){
    	return mContext.getResources().getIdentifier(name,"drawable","android");
    }
    
    public int IDtoID(String name){
    	return Resources.getSystem().getIdentifier(name,"id","android");
    }
    
    public int IDtoID_FUxiaomi(String name){
    	return mContext.getResources().getIdentifier(name,"id",mContext.getApplicationContext().getPackageName());
    }
    
    public int LayoutToID(String name){
    	return mContext.getResources().getIdentifier(name,"layout",mContext.getApplicationContext().getPackageName());
    }
    
    public int StyleToID(String name){
    	return mContext.getResources().getIdentifier(name,"style","android");
    }
    
    public int getAttributeInt(String name,int defaultInt){
    	return attrs.getAttributeIntValue(null,name,defaultInt);
    }
    
    public String getAttributeValue(String name){
    	return attrs.getAttributeValue(null,name);
    }
    
    /**
     * Returns the stored int, or defalut if the key is missing. A missing key also gets defalut
     * written back, so later reads find it. A storage type outside 0..2 returns defalut and writes
     * nothing.
     */
    public Integer getIntegerValue(int defalut){
    	ContentResolver resolver =mContext.getContentResolver();
    	
    	try{
    		switch(mStorageType){
    		case 0:
    			return PortUtil.getInt(resolver,mKey);
    		case 1:
    			return Settings.Global.getInt(resolver,mKey);
    		case 2:
    			return Settings.Secure.getInt(resolver,mKey);
    		}
    	}catch(Settings.SettingNotFoundException e){
    		setIntegerValue(defalut);
    	}
    	return defalut;
    }
    
    public String getStringValue(){
    	ContentResolver resolver =mContext.getContentResolver();
    	switch(mStorageType){
    	case 0:
    		return MiuiSettings.System.getString(resolver,mKey);
    	case 1:
    		return Settings.Global.getString(resolver,mKey);
    	case 2:
    		return Settings.Secure.getString(resolver,mKey);
    	default:
    		return null;
    	}
    }
    
    public String getStringValue(String defalut){
    	String value=null;
    	ContentResolver resolver =mContext.getContentResolver();
    	switch(mStorageType){
    	case 0:
    		value= MiuiSettings.System.getString(resolver,mKey);
    		break;
    	case 1:
    		value= Settings.Global.getString(resolver,mKey);
    		break;
    	case 2:
    		value= Settings.Secure.getString(resolver,mKey);
    		break;
    	default:
    		break;
    	}
    	// A missing key or an unknown storage type yields defalut.
    	return value!=null?value:defalut;
    }

/**
 * The summary must contain "%s" and must not be null. Otherwise substring or toString throws.
 * "Delay %s ms" splits into "Delay " and " ms", dropping the placeholder.
 */
public String[] initSummary(CharSequence originalSummary){
	CharSequence summaryChar= originalSummary;
	String summaryStr=summaryChar.toString();
	int index = summaryStr.indexOf("%s");
	String[] summary=new String[2];
	summary[0]=summaryStr.substring(0,index);
	summary[1]=summaryStr.substring(index+2);
	return summary;
}
    
    /**
     * The order matters: attrs must be set before the attribute reads below.
     */
    public void initialization(Context context,AttributeSet attrSet,String key){
    	mContext=context;
        attrs=attrSet;
        mKey=key;
    	mIntent=getAttributeValue("intent");
    	mStorageType=SelectStorage(getAttributeValue("storage"));
    }
    
    /**
     * Nothing is sent when no "intent" attribute was given.
     */
    public void sendIntent(){
    	if (mIntent != null) {
            mContext.sendBroadcast(new Intent(mIntent));
        }
    }
    
    /**
     * A null argument keeps the previous value.
     */
    public void setBridge(Context context,AttributeSet attrSet){
    	if(context!=null)
        mContext=context;
        if(attrSet!=null)
        attrs=attrSet;
    }
    
    /**
     * An unknown storage type writes nothing.
     */
    public void setIntegerValue(int value){
    	ContentResolver resolver =mContext.getContentResolver();
    	switch(mStorageType){
    	case 0:
    		PortUtil.putInt(resolver,mKey,value);
    		break;
    	case 1:
    		Settings.Global.putInt(resolver,mKey,value);
    		break;
    	case 2:
    		Settings.Secure.putInt(resolver,mKey,value);
    		break;
    	}
    }
    
    public void setStringValue(String value){
    	ContentResolver resolver =mContext.getContentResolver();
    	switch(mStorageType){
    	case 0:
    		MiuiSettings.System.putString(resolver,mKey,value);
    		break;
    	case 1:
    		Settings.Global.putString(resolver,mKey,value);
    		break;
    	case 2:
    		Settings.Secure.putString(resolver,mKey,value);
    		break;
    	}
    }
}
