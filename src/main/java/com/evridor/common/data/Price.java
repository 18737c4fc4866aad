/*
 * Read-only wrapper over a native ExchangeRate. The constructor argument must be one, and each
 * getter reads straight from it.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.ExchangeRate;

public class Price
  implements LTKObject
{
  private ExchangeRate nativePrice;

  public Price(Object nativePrice)
  {
    this.nativePrice = ((ExchangeRate)nativePrice);
  }

  public String getCurrency()
  {
    return this.nativePrice.getCurrency();
  }

  public Object getInternalObject()
  {
    return this.nativePrice;
  }

  public long getUpdatedTime()
  {
    return this.nativePrice.getUpdatedTime();
  }

  public double getValue()
  {
    return this.nativePrice.getValue();
  }

  public String toString()
  {
    // Gives the value and then the currency, so 2.5 and "USD" become "2.5 USD".
    StringBuffer stb = new StringBuffer();
    stb.append(getValue());
    stb.append(" ");
    stb.append(getCurrency());
    return stb.toString();
  }
}
