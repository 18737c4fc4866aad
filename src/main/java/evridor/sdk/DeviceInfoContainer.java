/*
 * Groups eight optional information blocks (carrier, device, locale, platform, product,
 * push-message, session and user) and converts them between a TPS node tree and two output forms.
 * parse reads each block from the child node of the matching name through that block's own
 * factory. toElement writes the blocks back out as a TpsElement and toXml as an XML string, both
 * under a "formatted-iden-parameters" root. Both writers skip null blocks and use the same order,
 * so the two outputs list the same children in the same sequence.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class DeviceInfoContainer
{
  private static final int FIELD_COUNT = 39;
  private static final int DEFAULT_TYPE = 0;
  /**
   * Each block may be null; both writers leave a null block out instead of failing.
   */
  private DeviceInfo deviceInfo;
  private CarrierInfo carrierInfo;
  private LocaleInfo localeInfo;
  private PlatformInfo platformInfo;
  private PushMessageInfo pushMessageInfo;
  private SessionInfo sessionInfo;
  private UserInfo userInfo;
  private ProductInfo productInfo;

  /**
   * Returns null only when the node itself is null. Otherwise each block is looked up by its child
   * name ("carrier-info", "device-info" and so on), and whatever that block's factory returns is
   * stored as is.
   */
  public static DeviceInfoContainer parse(TpsNode node)
  {
    if (node == null) {
      return null;
    }
    DeviceInfoContainer container = new DeviceInfoContainer();
    container.setCarrierInfo(CarrierInfo.fromNode(AttrChild.getChild(node, "carrier-info")));
    container.setDeviceInfo(DeviceInfo.fromTps(AttrChild.getChild(node, "device-info")));
    container.setLocaleInfo(LocaleInfo.fromXml(AttrChild.getChild(node, "locale-info")));
    container.setPlatformInfo(PlatformInfo.fromElement(AttrChild.getChild(node, "platform-info")));
    container.setProductInfo(ProductInfo.fromNode(AttrChild.getChild(node, "product-info")));
    container.setPushMessageInfo(PushMessageInfo.parse(AttrChild.getChild(node, "push-message-info")));
    container.setSessionInfo(SessionInfo.fromTps(AttrChild.getChild(node, "session-info")));
    container.setUserInfo(UserInfo.fromAttributes(AttrChild.getChild(node, "user-info")));
    return container;
  }

  /**
   * Children are appended in a fixed order (carrier, device, locale, platform, product,
   * push-message, session, user), each only when that block is set. With nothing set, the result
   * is an empty root element.
   */
  public TpsElement toElement()
  {
    TpsElement element = new TpsElement("formatted-iden-parameters");
    if (this.carrierInfo != null) {
      element.addChild(this.carrierInfo.toNode());
    }
    if (this.deviceInfo != null) {
      element.addChild(this.deviceInfo.toTps());
    }
    if (this.localeInfo != null) {
      element.addChild(this.localeInfo.toElement());
    }
    if (this.platformInfo != null) {
      element.addChild(this.platformInfo.toElement());
    }
    if (this.productInfo != null) {
      element.addChild(this.productInfo.toElement());
    }
    if (this.pushMessageInfo != null) {
      element.addChild(this.pushMessageInfo.toNode());
    }
    if (this.sessionInfo != null) {
      element.addChild(this.sessionInfo.toTps());
    }
    if (this.userInfo != null) {
      element.addChild(this.userInfo.toTpsObject());
    }
    return element;
  }

  public CarrierInfo getCarrierInfo()
  {
    return this.carrierInfo;
  }

  public DeviceInfo getDeviceInfo()
  {
    return this.deviceInfo;
  }

  public LocaleInfo getLocaleInfo()
  {
    return this.localeInfo;
  }

  public PlatformInfo getPlatformInfo()
  {
    return this.platformInfo;
  }

  public ProductInfo getProductInfo()
  {
    return this.productInfo;
  }

  public PushMessageInfo getPushMessageInfo()
  {
    return this.pushMessageInfo;
  }

  public SessionInfo getSessionInfo()
  {
    return this.sessionInfo;
  }

  public UserInfo getUserInfo()
  {
    return this.userInfo;
  }

  public void setDeviceInfo(DeviceInfo deviceInfo)
  {
    this.deviceInfo = deviceInfo;
  }

  public void setCarrierInfo(CarrierInfo carrierInfo)
  {
    this.carrierInfo = carrierInfo;
  }

  public void setLocaleInfo(LocaleInfo localeInfo)
  {
    this.localeInfo = localeInfo;
  }

  public void setPlatformInfo(PlatformInfo platformInfo)
  {
    this.platformInfo = platformInfo;
  }

  public void setPushMessageInfo(PushMessageInfo pushMessageInfo)
  {
    this.pushMessageInfo = pushMessageInfo;
  }

  public void setSessionInfo(SessionInfo sessionInfo)
  {
    this.sessionInfo = sessionInfo;
  }

  public void setUserInfo(UserInfo userInfo)
  {
    this.userInfo = userInfo;
  }

  public void setProductInfo(ProductInfo productInfo)
  {
    this.productInfo = productInfo;
  }

  /**
   * Builds the same structure as toElement by string concatenation and marks the root with
   * attribute="false". For example, a container holding only locale info gives the opening tag,
   * then the locale block's XML, then the closing tag.
   */
  public String toXml()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<formatted-iden-parameters attribute=\"false\">");
    if (this.carrierInfo != null) {
      buffer.append(this.carrierInfo.toXml());
    }
    if (this.deviceInfo != null) {
      buffer.append(this.deviceInfo.toXml());
    }
    if (this.localeInfo != null) {
      buffer.append(this.localeInfo.toXmlString());
    }
    if (this.platformInfo != null) {
      buffer.append(this.platformInfo.toXml());
    }
    if (this.productInfo != null) {
      buffer.append(this.productInfo.toXmlString());
    }
    if (this.pushMessageInfo != null) {
      buffer.append(this.pushMessageInfo.toXmlString());
    }
    if (this.sessionInfo != null) {
      buffer.append(this.sessionInfo.toXml());
    }
    if (this.userInfo != null) {
      buffer.append(this.userInfo.toXml());
    }
    buffer.append("</formatted-iden-parameters>");
    return buffer.toString();
  }
}
