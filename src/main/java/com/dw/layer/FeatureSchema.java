/*
 * Keeps an ordered attribute list as three parallel vectors that addAttrInfo creates on first use.
 * Each entry's index equals its insertion position. getIdx returns the first name that matches
 * case-insensitively, or -1 when nothing matches or nothing was added, and getName and getType
 * read an entry by that index.
 */
package com.dw.layer;

import java.util.Vector;

/**
 * 图层属性记录
 *
 */
public class FeatureSchema {
	Vector<String> names;
	Vector<String> types;
	Vector<Integer> idxs;
	
	public void addAttrInfo(String attrname,String attrtype){
		if(idxs == null)
			idxs = new Vector<Integer>();
		if(names == null)
			names = new Vector<String>();
		if(types == null)
			types = new Vector<String>();
		
		names.add(attrname);
		types.add(attrtype);
		
		idxs.add(idxs.size());
	}
	
	public int getIdx(String attrname){
		if(names == null)
			return -1;
		for(int i = 0 ; i < names.size(); i++){
			if(names.get(i).toLowerCase().equals(attrname.toLowerCase()))
				return idxs.get(i);
		}
		return -1;
	}
	
	public String getName(int idx){
		return names.get(idx);
	}
	
	public String getType(int idx){
		return types.get(idx);
	}
	
	public int getAttrCnt(){
		return names.size();
	}
}
