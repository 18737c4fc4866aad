/*
 * Groups SocialRecipient items under one SmsMessage source and a MessageBase summary, with a
 * completeness flag set by the caller. The constructor adds the first item, so the count starts at
 * 1 and only grows.
 */
package evridor.sdk;

import java.util.Vector;

public class ResultBatch
{
  private boolean complete = false;
  private Vector items = new Vector(1);
  private SmsMessage source;
  private MessageBase summary;

  public ResultBatch(SmsMessage msg, SocialRecipient firstItem, MessageBase summary)
  {
    this.source = msg;
    this.summary = summary;
    this.items.addElement(firstItem);
  }

  public void addItem(SocialRecipient item)
  {
    this.items.addElement(item);
  }

  public void setComplete(boolean complete)
  {
    this.complete = complete;
  }

  public SocialRecipient getItem(int index)
    throws IndexOutOfBoundsException
  {
    // Vector.elementAt throws for any index outside 0 to getItemCount() - 1.
    return (SocialRecipient)this.items.elementAt(index);
  }

  public MessageBase getSummary()
  {
    return this.summary;
  }

  public int getItemCount()
  {
    return this.items.size();
  }

  public SmsMessage getSource() {
    return this.source;
  }

  public boolean isComplete() {
    return this.complete;
  }
}
