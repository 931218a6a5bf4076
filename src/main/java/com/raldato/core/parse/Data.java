package com.raldato.core.parse;

import android.util.Log;

import com.raldato.core.helper.DataType;

import java.io.Serializable;

/**
 * 值对象
 */
public class Data implements Cloneable, Serializable{

	private static final long serialVersionUID = 3158113122131617945L;
	private String Name;
	private DataType dataType;
	private Object mValue;

    public Data() {
    	
    }

    
    /**
	 * 
	 * @param sName
	 *            名称
	 * @param value
	 *            值
	 */
	public Data(String sName, Object value) {
		// The two-argument form always tags the item as DataType.String, whatever the value's
		// class.
		this.Name = sName;
		this.dataType = DataType.String;
		this.mValue = value;
	}

	/**
	 * 
	 * @param sName
	 *            名称
	 * @param value
	 *            值
	 * @param dataType
	 *            数据类型
	 */
	public Data(String sName, Object value, DataType dataType) {
		this.Name = sName;
		this.dataType = dataType;
		this.mValue = value;
	}
	
	/**
	 * 复制数据项
	 */
	public Data copy() {
		Data data = new Data();
		try {
			// Name, value and dataType are carried over. The value object is shared, not
			// duplicated.
			data.setName(this.Name);
			data.setValue(this.mValue);
			data.dataType = this.dataType;
		} catch (Exception ex) {
			Log.e("copy", ex.getMessage());
		}

		return data;
	}

	/**
	 * @return 名称;
	 */
	public String getName() {
		return Name;
	}
	/**
	 * @param name 名称
	 */
	public void setName(String name) {
		Name = name;
	}
	/**
	 * @return 数据类型
	 */
	public DataType getDataType() {
		return dataType;
	}
	/**
	 * @param dataType 要设置的 dataType
	 */
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
	/**
	 * @return 值;
	 */
	public Object getValue() {
		// Null is reported as "" so callers never receive null here or from getStringValue.
		if(mValue != null){
			return mValue;			
		}else {
			return "";
		}
	}
	/**
	 * @return 字符串值
	 */
	public String getStringValue() {
		if(mValue != null){
			return mValue.toString();			
		}else {
			return "";
		}
	}
	/**
	 * @return 整数值
	 */
	public int getIntValue() {
		// Parses the text form, so "12" gives 12. A null value throws NullPointerException and
		// non-numeric text throws NumberFormatException.
		return Integer.valueOf(mValue.toString());
	}
	/**
	 * @return 单精度型值
	 */
	public float getFloatValue() {
		return Float.valueOf(mValue.toString());
	}
	/**
	 * @return 布尔值
	 */
	public Boolean getBooleanValue() {
		Boolean result;
		
		if(mValue != null && mValue.toString().equals("1")) {
			result = true;  
		}
		else if(mValue != null && mValue.toString().equals("0")) {
			result = false;  
		}
		else {
			result = Boolean.parseBoolean(String.valueOf(mValue));
		}
		
		return result;
	}
	
	/**
	 * 设置值
	 * @param val 值
	 */
	public void setValue(Object val) {
		mValue = val;
	}
	
	@Override
	public Object clone(){
        Data copy=null;
        try{
            copy=(Data)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return copy;
    }

}
