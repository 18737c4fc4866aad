package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrNumbers;
import java.io.UnsupportedEncodingException;

/**
 * This class builds an iden node
 */
public class IdentityBuilder {

    /**
     * Construct and return the identity.
     * 
     * @param settings - The settings.
     * @param sdkConfig - The SDK configuration.
     * @return The identity.
     */
    static TpsNode build(ResourceSource settings, SdkConfig sdkConfig) {
        TpsElement tpsFormattedIden = null;
        boolean useLegacyIden = InternalManager.getInstance().checkLegacy(settings);

        if (!useLegacyIden) {
            return buildFallbackIdentity(sdkConfig);
        } else { // Legacy

            tpsFormattedIden = new TpsElement("iden");

            // credential
            tpsFormattedIden.setAttr("credential", StringUtils2.nullToEmpty(sdkConfig.getAuthenticationToken()).getBytes());

            // mdn, "1" when empty or a single character

            String mdn = StringUtils2.nullToEmpty(sdkConfig.getMdn());
            if (mdn.length() == 0 || mdn.length() == 1) {
                mdn = "1";
            }
            AttrNumbers.setLong(tpsFormattedIden, "mdn", Long.parseLong(mdn));

            tpsFormattedIden.putString("min", "\u0000");
            tpsFormattedIden.putString("platform-id", "\u0000");

            // device
            tpsFormattedIden.putString("device", sdkConfig.getDevice());

            // language
            tpsFormattedIden.putString("language", sdkConfig.getLocale());

            // carrier
            tpsFormattedIden.putString("carrier", sdkConfig.getCarrier());

            // os
            tpsFormattedIden.putString("os", "java");

            // take care of gps flag
            tpsFormattedIden.setAttr("gps", new byte[] { 1 });

            // take care of gwsubid
            String gwsubid = sdkConfig.getProperty("gwsid");
            if (gwsubid != null) {
                tpsFormattedIden.putString("gwsubid", gwsubid);
            }

            if (LogFlags.DEBUG && DebugLog2.isCategoryEnabled(1152921504606846976L)) {
                DebugLog2.logMessage(tpsFormattedIden.toString(), 1152921504606846976L, (byte) 8);
            }

            return tpsFormattedIden;

        } // else
    } // method build

    // Builds the iden element from a device info container.
    private static TpsNode buildFallbackIdentity(SdkConfig sdkConfig) {
        IdenElement iden = new IdenElement();
        DeviceInfoContainer diContainer = new DeviceInfoContainer();

        ResourceSource settings = InternalManager.getInstance().getSettings();

        if (settings.isEnabled(13) == true) {

            iden.setEmulator(true);
        }

        iden.setWantIdenReceipt(true);

        // the client GUID comes from the SDK configuration, else from the settings
        byte[] clientGuid = sdkConfig.getClientGuid();

        if (clientGuid == null) {
            String clientGuidString = settings.getName(12);
            if (clientGuidString != null) {
                try {
                    clientGuid = clientGuidString.getBytes("ISO-8859-1"); // Latin-1
                } catch (UnsupportedEncodingException e) {
                    clientGuid = clientGuidString.getBytes();
                }
            }
        }

        // Create user info with either the mdn or the client GUID

        UserInfo userInfo = new UserInfo();
        if (clientGuid == null) {
            iden.setWantClientGuidAssigned(true);
        } else {
            userInfo.setClientGuid(clientGuid);
        }

        // create product info with credential

        ProductInfo productInfo = new ProductInfo();
        if (!StringUtils2.stringEmpty(sdkConfig.getAuthenticationToken())) {
            productInfo.setCredential(sdkConfig.getAuthenticationToken());
        } else {
            productInfo.setCredential(""); // set to empty if there is no token
        }

        // create locale info with language

        LocaleInfo localeInfo = new LocaleInfo();

        localeInfo.setLanguage(StringUtils2.nullToEmpty(sdkConfig.getLocale()));

        if (!StringUtils2.stringEmpty(sdkConfig.getMdn())) {
            userInfo.setMdn(new Long(Long.parseLong(sdkConfig.getMdn())));
        }

        // if country code is not null, and not empty string, then set

        String countryCode = StringUtils2.nullToEmpty(sdkConfig.getCountryCode());
        if (countryCode.length() > 0) {
            localeInfo.setCountryCode(countryCode);
        }

        PushMessageInfo pushMessageInfo = new PushMessageInfo();
        String pushMessageGuid = StringUtils2.nullToEmpty(sdkConfig.getPushMessageGuid());
        if (pushMessageGuid.length() > 0) {
            pushMessageInfo.setPushMessageGuid(pushMessageGuid);
        }

        CarrierInfo carrierInfo = new CarrierInfo();
        carrierInfo.setCarrier(StringUtils2.nullToEmpty(sdkConfig.getCarrier()));

        // create device info with the device unique id

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceUniqueId(sdkConfig.getDeviceUniqueId());

        SessionInfo sessionInfo = new SessionInfo();
        long iden_session_id = InternalManager.GPS_EPOCH_SECONDS;
        sessionInfo.setClientSession(new Long(iden_session_id));

        sdkConfig.getProperty("gwsid");

        if (!StringUtils2.stringEmpty(sdkConfig.getDeviceSerialNumber())) {
            deviceInfo.setDeviceSerialNumber(sdkConfig.getDeviceSerialNumber());
        }

        StringUtils2.stringEmpty(settings.getName(39));

        // set mcc and mnc

        final String MCC = settings.getName(44);
        final String MNC = settings.getName(45);

        final CellInfoSource cellInfoSource = InternalManager.getInstance().getSession().getSensorProvider();

        if (MCC == null || "".equals(MCC) || MNC == null || "".equals(MNC)) {

            // fall back to the current cell
            if (cellInfoSource.getCellType() == 1) {
                int mnc = cellInfoSource.getGsmCellInfo().getMnc();
                int mcc = cellInfoSource.getGsmCellInfo().getMcc();
                carrierInfo.setMcc(new Long(mcc));
                carrierInfo.setMnc(new Long(mnc));
            }
        } else {
            carrierInfo.setMcc(new Long(Long.parseLong(MCC)));
            carrierInfo.setMnc(new Long(Long.parseLong(MNC)));
        }

        if (LogFlags.DEBUG && DebugLog2.isCategoryEnabled(1152921504606846976L)) {
            DebugLog2.logMessage(iden.toElement().toString(), 1152921504606846976L, (byte) 8);
        }

        diContainer.setCarrierInfo(carrierInfo);

        diContainer.setDeviceInfo(deviceInfo);

        diContainer.setLocaleInfo(localeInfo);

        diContainer.setProductInfo(productInfo);

        diContainer.setPushMessageInfo(pushMessageInfo);

        diContainer.setSessionInfo(sessionInfo);

        diContainer.setUserInfo(userInfo);

        iden.setFormattedIdenParams(diContainer);

        return iden.toElement();
    }

}
