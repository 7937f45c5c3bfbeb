/*
 * Named registry of shared lists: getInstance creates a ResourceSet on the first request for a
 * name and returns that same object for every later request, so all callers see one set of
 * contents.
 */
package com.miui.home.resourcebrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceSet extends ArrayList {
	private static final long serialVersionUID = 1L;
	private Map mMetaData = new HashMap();
	private static Map instances = new HashMap();
	
	private ResourceSet(){}
	
	public static synchronized ResourceSet getInstance(String name) {
		ResourceSet set = (ResourceSet) instances.get(name);
		if(set == null){
			set = new ResourceSet();			
			instances.put(name, set);
		}
		return set;
	}
	
	public void replaceAll(List list) {
		this.clear();
		this.addAll(list);
	}

}
