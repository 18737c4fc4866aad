package evridor.sdk;

/**
 * Plain holder that pairs a message target and its source with send and receive times, all set
 * after construction. It keeps the Banner passed to the constructor as its fixed context.
 */
public class MessageEnvelope
{
  /**
   * Both times stay 0 until their setters are called.
   */
  private long sendTime;
  private long receiveTime;
  private SocialRecipient source;
  private SmsMessage target;
  private Banner context;

  public MessageEnvelope(Banner context)
  {
    this.context = context;
  }

  public void setTarget(SmsMessage target)
  {
    this.target = target;
  }

  public void setSource(SocialRecipient source)
  {
    this.source = source;
  }

  public long getSendTime()
  {
    return this.sendTime;
  }

  public SocialRecipient getSource()
  {
    return this.source;
  }

  public SmsMessage getTarget()
  {
    return this.target;
  }

  public long getReceiveTime()
  {
    return this.receiveTime;
  }

  public Banner getContext()
  {
    return this.context;
  }

  public void setSendTime(long sendTime)
  {
    this.sendTime = sendTime;
  }

  public void setReceiveTime(long receiveTime)
  {
    this.receiveTime = receiveTime;
  }
}
