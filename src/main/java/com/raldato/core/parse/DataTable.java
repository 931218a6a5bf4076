/*
 * A linked list of DataCollection rows with its own forward cursor. hasNext and next walk the rows
 * by index, and setPosition moves the cursor. getColumn gathers one named field from every row.
 * getIndexData returns a window of rows as a new table holding the same row objects.
 */
package com.raldato.core.parse;

import android.util.Log;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据表
 */
public class DataTable extends LinkedList<DataCollection> implements Serializable {
	private static final long serialVersionUID = -7116458462588700584L;
	/** 当前光标钱的数据游标索引值 */
    private int index = 0;
    private int lastRet = -1;
    private List<String> columns = new LinkedList<String>();
    
    @Override
    public boolean add(DataCollection object) {
    	return super.add(object);
    }
	
    /**
     * 查看当前游标值是否已超出现有数据集合最大范围
     * */
    public boolean hasNext() {
    	return index != DataTable.this.size();
    }
    /**
     * 获取当前游标索引值对应的数据集合
     * */    
    public DataCollection next() {
    	DataCollection dc = get(index);
    	// lastRet keeps the index just returned. Calling next past the end throws from get.
    	lastRet = index++;
    	return dc;
    }
    
    /**
     * 重设光标位置
     * */
    public void setPosition(int n) {
    	// An out-of-range n is ignored, so the cursor stays where it was.
    	if(n < size() && n > -1) {
			index = n;
			lastRet = index;;
		}
    }
    
    /**
     * 获取指定列的集合数据
     * */
    public DataCollection getColumn(String fieldName) {
    	DataCollection dc = new DataCollection();
    	try {
    		for(DataCollection row : this) {
    			// A row without the field yields null. add then throws on its name, and the catch
    			// ends the loop, so only the earlier rows are kept.
    			dc.add(row.get(fieldName));
    		}
    		
		} catch (Exception ex) {
		}
    	
    	return dc;
    }
    
    /**
     * 获取指定区间的数据
     * */
    public DataTable getIndexData(int startIndex,int rows) {
    	DataTable table = new DataTable();
		try {
			int len = size();
			int endIndex = startIndex + rows;
			// 第一行从零开始
			if (endIndex >= 0) {
				// With startIndex 2, rows 3 and size 4, indexes 2 and 3 are copied and 4 is
				// skipped. With startIndex -1, get(-1) throws, the error is logged and the result
				// is empty.
				for (int i = startIndex; i < endIndex; i++) {
					if (i < len) {
						table.add(get(i));
					}
				}
			}
		} catch (Exception ex) {
			Log.e("getAllData", ex.getMessage());
		}		

		return table;
	}
}
