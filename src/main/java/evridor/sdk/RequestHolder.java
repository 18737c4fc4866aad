package evridor.sdk;

/**
 * Keeps the source and name3 in a ClippingRecord: the source goes through setRect, and name3
 * through setDescription2.
 */
public class RequestHolder extends SearchFilterHolder {
  ClippingRecord delegate;

  /**
    * Constructs a new request holder.
    */
  public RequestHolder() {
    delegate = new ClippingRecord();
  }

  /**
    * Constructs a new request holder.
    * @param source source.
    * @param name3 name3.
    */
  public RequestHolder(final SearchFilterHolder.PhoneContact source, final String name3) {
    // Same storage as the setters, so the getters return these values until they are replaced.
    delegate = new ClippingRecord();

    delegate.setRect(source);
    delegate.setDescription2(name3);
  }

  /**
    * Sets the source to set.
    * @param s source to set.
    */
  public void setSource(final SearchFilterHolder.PhoneContact s) {
    delegate.setRect(s);
  }

  /**
    * Sets name3 to set.
    * @param s name3 to set.
    */
  public void setName3(final String s) {
    delegate.setDescription2(s);
  }

  /**
    * Returns the source.
    * @return source.
    */
  public SearchFilterHolder.PhoneContact getSource() {
    return delegate.getRect();
  }

  /**
    * Returns the name3.
    * @return name3.
    */
  public String getName3() {
    return delegate.getDescription2();
  }
}
