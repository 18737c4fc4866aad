/*
 * Carries a device's serial number and unique id and converts them to and from a TPS node and to
 * an XML string. fromTps reads both attributes from a node, toTps writes them back under the same
 * attribute names, and toXml renders the same pair as text.
 */
package evridor.sdk;

import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Hashtable;

public class DeviceInfo {
	private static final Hashtable pool = new Hashtable(4);
	private static final Hashtable pendingPool = new Hashtable(4);
	
	private String deviceSerialNumber;
	private String deviceUniqueId;
	
	/**
	 * A null node yields null rather than an empty DeviceInfo.
	 */
	public static DeviceInfo fromTps(com.jalnetec.tps.TpsNode builder){
		
		if(builder == null){
			return null;
		}
		
		DeviceInfo temp = new DeviceInfo();
		
		temp.setDeviceSerialNumber(AttrStrings.getString(builder, "device-serial-number"));
		temp.setDeviceUniqueId(AttrStrings.getString(builder, "device-unique-id"));
		
		return temp;
	}
	
	public String getDeviceUniqueId() {
		return deviceUniqueId;
	}
	
	/**
	 * Each attribute is written only when its value is non-null, so a missing value is absent from
	 * the node rather than present and empty.
	 */
	public com.jalnetec.tps.TpsBuilder toTps(){
		com.jalnetec.tps.TpsBuilder builder = new com.jalnetec.tps.TpsBuilder("device-info");
		
		String temp = deviceSerialNumber;
		
		if(temp != null){
			AttrStrings.writeString(builder, "device-serial-number", temp);
		}
		
		temp = deviceUniqueId;
		
		if (temp != null){
			AttrStrings.writeString(builder, "device-unique-id", temp);
		}
		
		return builder;
	}
	
	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}
	
	/**
	 * Unlike toTps, both child elements are always emitted: a null value becomes an element with
	 * no content, and non-null values are appended as they are.
	 */
	public String toXml(){
		
		StringBuffer temp = new StringBuffer();
		String nodeName  = null;
		
		temp.append("<device-info attribute=\"false\">");
		
		nodeName = deviceSerialNumber;
		
		temp.append("<device-serial-number attribute=\"true\" type=\"string\">");

		if(nodeName != null){
			temp.append(deviceSerialNumber);
		}else{
			temp.append("");
		}

		temp.append("</device-serial-number>");
		
        nodeName = deviceUniqueId;
		
		temp.append("<device-unique-id attribute=\"true\" type=\"string\">");

		if(nodeName != null){
			temp.append(deviceUniqueId);
		}else{
			temp.append("");
		}
		
		temp.append("</device-unique-id>");
		
		temp.append("</device-info>");
		
		return temp.toString();
	}
	
	public void setDeviceUniqueId(String deviceUniqueId) {
		this.deviceUniqueId = deviceUniqueId;
	}
}
