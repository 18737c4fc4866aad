package com.evridor.common.data;

/**
 * Address class is used to represent a physical address.
 */
public class Address
{
	/**
	 * Every field is stored exactly as given. None is validated, trimmed or required, so any of
	 * them may be null or empty.
	 */
	private String	number;
	private String	street;
	private String	street2;
	private String	city;
	private String	county;
	private String	state;
	private String	postal;
	private String	country;

	/**
	 * Constructs an Address object  with specified address attributes.
	 * 
	 * @param number	the number of the address
	 * @param street	the street of the address
	 * @param street2	Address Line 2 of the address
	 * @param city	the city of the address
	 * @param county	the county of the address
	 * @param state	the state of the address
	 * @param postal	the postal code of the address
	 * @param country	the country of the address
	 *  
	 */
	public Address(String number, String street, String street2, String city,
			String county, String state, String postal, String country)
	{
		// There are no checks here. A caller may build an address with only some parts set and
		// fill the rest later through the setters.
		this.number = number;
		this.street = street;
		this.street2 = street2;
		this.city = city;
		this.county = county;
		this.state = state;
		this.postal = postal;
		this.country = country;
	}

	/**
	 * Returns the city of this address.
	 * 
	 * @return String
	 */
	public String getCity()
	{
		return city;
	}

	/**
	 * Returns the country of this address.
	 * 
	 * @return String
	 */
	public String getCountry()
	{
		return country;
	}

	/**
	 * Returns the county of this address.
	 * 
	 * @return String
	 */
	public String getCounty()
	{
		return county;
	}

	/**
	 * Returns the number of this address.
	 * 
	 * @return String
	 */
	public String getNumber()
	{
		return number;
	}

	/**
	 * Returns the postal code of this address.
	 * 
	 * @return String
	 */
	public String getPostal()
	{
		return postal;
	}

	/**
	 * Returns the state of this address.
	 * 
	 * @return String
	 */
	public String getState()
	{
		return state;
	}

	/**
	 * Returns the street of this address.
	 * 
	 * @return String
	 */
	public String getStreet()
	{
		return street;
	}
	
	/**
	 * Returns the street2 of this address.
	 * 
	 * @return String
	 */
	public String getStreet2()
    {
        return street2;
    }

	/**
	 * Sets the city of this address.
	 * 
	 * @param city
	 */
	public void setCity(String city)
	{
		// The setters replace the value without checking it. An address is mutable, so one shared
		// instance changes for every holder.
		this.city = city;
	}

	/**
	 * Sets the country of this address.
	 * 
	 * @param country
	 */
	public void setCountry(String country)
	{
		this.country = country;
	}

	/**
	 * Sets the county of this address.
	 * 
	 * @param county
	 */
	public void setCounty(String county)
	{
		this.county = county;
	}

	/**
	 * Sets the number of this address.
	 * 
	 * @param number
	 */
	public void setNumber(String number)
	{
		this.number = number;
	}

	/**
	 * Sets the postal code of this address.
	 * 
	 * @param postal
	 */
	public void setPostal(String postal)
	{
		this.postal = postal;
	}

	/**
	 * Sets the state of this address.
	 * 
	 * @param state
	 */
	public void setState(String state)
	{
		this.state = state;
	}

	/**
	 * Sets the street of this address.
	 * 
	 * @param street
	 */
	public void setStreet(String street)
	{
		this.street = street;
	}
	
	/**
	 * Sets the street2 of this address.
	 * 
	 * @param street2
	 */
	public void setStreet2(String street2)
    {
        this.street2 = street2;
    }

}
