/*
 * Wraps a ClippingRecord so that one object can carry a phone contact and an integer index. The
 * contact is stored in the record's rect slot and the index in its priority slot.
 */
package evridor.sdk;

public class ContactIterationRequest extends IterationRequest
{
  ClippingRecord delegate = new ClippingRecord();

  public ContactIterationRequest()
  {
  }

  public ContactIterationRequest(SearchFilterHolder.PhoneContact contact)
  {
    this.delegate.setRect(contact);
  }

  public void setContact(SearchFilterHolder.PhoneContact contact)
  {
    this.delegate.setRect(contact);
  }

  public void setIndex(int index)
  {
    this.delegate.setPriority(index);
  }

  public SearchFilterHolder.PhoneContact getContact()
  {
    return this.delegate.getRect();
  }

  public int getIndex()
  {
    return this.delegate.getPriority();
  }
}
