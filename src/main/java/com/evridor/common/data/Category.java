package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.RequestInfo;

/**
 * Category class is used to represent a category used for search.
 */
public class Category implements LTKObject
{
	/**
	 * The name and code are held only in this object, and every accessor delegates to it.
	 */
	private RequestInfo internal;
	
	/**
	 * Constructs a Category object with specified category code and name.
	 * 
	 * @param code	the code of the category
	 * @param name	the name of the category
	 */
	public Category(String code, String name)
	{
		internal = new RequestInfo(code, name);
	}
	
	/**
	 * Constructs a Category object wrapping an internal request info object.
	 * 
	 * @param object	internal request info object
	 */
	public Category(Object object)
	{
		// The argument must be a RequestInfo, or this cast throws ClassCastException.
		internal = (RequestInfo)object;
	}

	/**
	 * Sets the category code.
	 * 
	 * @param	code	the category code.
	 */
	void setCode(String code)
	{
		// This setter is package-private, so only classes in this package can change the code.
		internal.setCode(code);
	}
	
	/**
	 * Returns the category code.
	 * 
	 * @return String
	 */
	public String getCode()
	{
		return internal.getCode();
	}
	
	/**
	 * Returns the object that is used internally
	 *
	 * @return Object
	 */
   	@Override
   	public Object getInternalObject()
   	{
   		return internal;
   	}
	
	/**
	 * Returns the category name.
	 * 
	 * @return String
	 */
   	public String getName()
   	{
   		return internal.getName();
   	}
   	
   	/**
	 * Sets the category name.
	 * 
	 * @param	name	the category name.
	 */
   	void setName(String name)
   	{
   		internal.setName(name);
   	}

   	@Override
   	public String toString()
   	{
   	    return internal.toString();
   	}

}
