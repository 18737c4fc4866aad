/*
 * A plain data holder of connection and device fields, the type NativeNBContext.create passes to
 * native code. The copy constructor duplicates one instance into another field by field.
 */
package com.evridor.common.jni;

/** Network option */
public class NetworkOptions {
    /**
     * Values for the protocol field.
     */
    public final static int NetworkProtocol_Undefined = 0;
    public final static int NetworkProtocol_TCP = 1;
    public final static int NetworkProtocol_HTTP = 2;
    public final static int NetworkProtocol_HTTPS = 3;
    public final static int NetworkProtocol_TCPTLS = 4;

    public String    adsAppId;
    public String    credential;
    public String    productName;
    public String    device;
    public String    domain;
    public String    firmwareVersion;
    public String    hostname;
    public String    language;
    public String    mdn;
    public String    min;
    public String    deviceSerialNumber;
    public String    model;
    public String    pushMessageGuid;
    public String    manufacturer;
    public int       platformId;
    public int       port;
    public int       priceType;
    public int       protocol;  // 0 = undefined, 1 = TCP, 2 = HTTP, 3 = HTTPS, 4 = TCPTLS
    public byte[]    tps;
    public byte[]    guid;
    public int       pushGuidEncode;
    public String    pin;
    public int       mcc;
    public int       mnc;
    public String    countryCode;
    public int       isEmulator;
    public String    carrier;
    public boolean   sslTrust;
    /**
     * The only field given an explicit initial value; the others take Java defaults of null, 0 or
     * false.
     */
    public String    deviceUniqueIdentifier = null;
    
    public NetworkOptions() {}

    /**
     * other must be non-null. Every field is copied; strings are immutable, so sharing their
     * references is harmless.
     */
    public NetworkOptions(NetworkOptions other) {
        adsAppId = other.adsAppId;
        credential = other.credential;
        productName = other.productName;
        device = other.device;
        domain = other.domain;
        firmwareVersion = other.firmwareVersion;
        hostname = other.hostname;
        language = other.language;
        mdn = other.mdn;
        min = other.min;
        deviceSerialNumber = other.deviceSerialNumber;
        model = other.model;
        pushMessageGuid = other.pushMessageGuid;
        manufacturer = other.manufacturer;
        platformId = other.platformId;
        port = other.port;
        priceType = other.priceType;
        protocol = other.protocol;  // 0 = undefined, 1 = TCP, 2 = HTTP, 3 = HTTPS, 4 = TCPTLS

        // Array references are shared, so changing the bytes through either object affects both.
        this.tps = other.tps;
        this.guid = other.guid;

        pushGuidEncode = other.pushGuidEncode;
        pin = other.pin;
        mcc = other.mcc;
        mnc = other.mnc;
        countryCode = other.countryCode;
        isEmulator = other.isEmulator;
        carrier = other.carrier;
        deviceUniqueIdentifier = other.deviceUniqueIdentifier;
        sslTrust = other.sslTrust;
    }
}
