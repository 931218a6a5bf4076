/*
 * Plain data holder for a service entry's name, description, location, price, category and image,
 * all as strings, plus static string keys for those fields and action-type values.
 */
package com.selvator.lock.model;

public class Service
{

	 // 字段名
    public static String DESCRIBE = "describe";
    /**
     * These keys are static but not final, so any code can reassign them for every user of the
     * class.
     */
    public static String CATEGORY = "category";
    public static String PRICE = "price";
    public static String LOCATION = "location";
    public static String IMAGE = "image";
    public static String NAME = "name";
    public static String ACTION_TYPE = "actionType";
    
    // 提供/需求
    public static String ACTION_TYPE_OFFER = "offer";
    public static String ACTION_TYPE_REQUIRE = "require";
    /**
     * The value "null" is an ordinary four-letter string, not Java null.
     */
    public static String ACTION_TYPE_EDIT = "edit";
    public static String ACTION_TYPE_NULL = "null";
    
	/**
	 * Every field starts null and its getter returns null until the setter is called; no value is
	 * checked or converted.
	 */
	private String mName;
	private String mDescribe;
	private String mLocation;
	private String mPrice;
	private String mCategory;
	private String mImage;

	public String getImage()
	{
		return mImage;
	}
	
	public void setImage(String image)
	{
		mImage = image;
	}
	
	public void setName(String name)
	{
		mName = name;
	}
	
    public String getName()
    {
        return mName;
    }

    public String getDescribe()
    {
        return mDescribe;
    }
    
    public void setDescribe(String describe)
    {
        mDescribe = describe;
    }

    public String getLocation()
    {
        return mLocation;
    }
    
    public void setLocation(String location)
    {
        mLocation = location;
    }

    public String getPrice()
    {
        return mPrice;
    }
    
    public void setPrice(String price)
    {
        mPrice = price;
    }

    public String getCategory()
    {
        return mCategory;
    }
    
    public void setCategory(String category)
    {
        mCategory = category;
    }
    
}
