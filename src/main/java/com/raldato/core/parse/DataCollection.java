/*
 * A linked list of Data items looked up by name, with case ignored. add and addAll first remove
 * any item whose name matches the incoming one, so adding through them replaces an entry of the
 * same name. get(String) keeps the last match in CurrentData, and remove clears it. clone builds a
 * new list holding a clone of each item.
 */
package com.raldato.core.parse;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 数据集合
 */
public class DataCollection extends LinkedList<Data> implements Serializable,Cloneable {
	public Data CurrentData = null;
	
	private static final long serialVersionUID = 5187321951128267808L;
	
	private boolean isChecked;

	@Override
	public boolean add(Data object) {
    	// 判断是否存在相同的key

		if(get(object.getName()) != null) {
			remove(get(object.getName()));
		}
		return super.add(object);
	}
	
	public boolean addAll(DataCollection collection) {
    	// 判断是否存在相同的key
    	if(collection == null) {
    		return super.addAll(collection);
    	}
    	
    	int rsize = collection.size();
		for(int i = 0; i < rsize; i++) {
	    	// Each incoming item evicts the existing item of the same name. For example, an
	    	// existing "Age" is removed when "AGE" arrives, so the later value wins.
	    	if(get(collection.get(i).getName()) != null) {
	    		remove(get(collection.get(i).getName()));		
	        }
		}

		return super.addAll(collection);
	}

	/**
	 * 获取当前数据集合中的数据项
	 * @param name 数据项的Name
	 */
	public Data get(String name) {
    	// Looking up the same name again returns the cached item without a scan.
    	if(CurrentData != null) {
    		if(CurrentData.getName().toUpperCase().equals(name.toUpperCase())) {
    			return CurrentData;
    		}
    	}
    	Data data = null;
    	int rsize = size();
		for(int i = 0; i < rsize; i++) {
	    	data = get(i);
	    	// Both sides are upper-cased, so "id" matches "ID". The first match in list order is
	    	// the one cached and returned.
	    	if(data.getName().toUpperCase().equals(name.toUpperCase())) {
	    		CurrentData = data;
	    		return CurrentData;
	    	}			
		}
		return null;      	
	}
	/**
	 * 删除当前数据集合中指定数据项
	 * @param object 要删除的数据项
	 */	
	@Override
	public boolean remove(Object object) {
		// The removed item may be the cached one, so the cache is dropped first.
		CurrentData = null;
		return super.remove(object);
	}

	/**
	 * @return the isChecked;判断表格中该行是否被勾选
	 */
	public boolean isChecked() {
		return isChecked;
	}

	
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	
	@Override
	public Object clone(){
		DataCollection copy=null;
        try{
            copy = (DataCollection)super.clone();
            // super.clone copies the list structure only. Emptying it and re-adding through add
            // fills the copy with item clones instead of the original items.
            copy.clear();
            for (Data data : this){
            	copy.add((Data)data.clone());
	        }    
        }catch(Exception e){
        }
        return copy;
    }
}
