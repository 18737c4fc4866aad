/*
 * Builds the XML requests for MDN/country extraction, MDN verification and APN lookup as UTF-8
 * bytes, and turns the matching XML responses into MessageInfo objects. Building chains
 * appendXmlHeader, appendTag and appendElement into one StringBuffer. Parsing works on plain
 * strings: getValue pulls the text of the first element with a given name by case-insensitive
 * search, not by a real XML parser. parseResponse picks the parser from the request type. Each
 * parser first checks the responsetype and status elements and returns null if either is wrong.
 */
package evridor.sdk;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

public final class SmsXmlCodec {
    // XML elements
    private static final String CPP_TAG = "cpp";

    private static final String APNS_TAG = "apns";

    private static final String APNINFO_TAG = "apninfo";

    // Child XML elements
    private static final String PRIORITY_TAG = "priority";

    private static final String APN_FC_TAG = "apn_fc";

    private static final String APN_TAG = "apn";

    private static final String IP_TAG = "ip";

    private static final String PORT_TAG = "port";

    private static final String USER_TAG = "user";

    private static final String PASSWORD_TAG = "password";

    private static final String PROXY_IP_TAG = "proxy_ip";

    private static final String PROXY_PORT_TAG = "proxy_port";

    private static final String SLASH = "/";

    private static final String OPEN_BRACKET = "<";

    private static final String CLOSE_BRACKET = ">";

    // ISMS code request types
    private static final String MDN_VERIFICATION_REQUEST_TYPE = "NBI_ISMS_MDN_VERIFICATION_REQUEST";

    private static final String MDN_COUNTRY_REQUEST_TYPE = "MDN_COUNTRY_EXTRACT_REQUEST";

    private static final String GET_APN_REQUEST_TYPE = "GET_APN_REQUEST";

    // ISMS code response types
    private static final String MDN_VERIFICATION_RESPONSE_TYPE = "NBI_ISMS_MDN_VERIFICATION_RESPONSE";

    private static final String MDN_COUNTRY_RESPONSE_TYPE = "MDN_COUNTRY_EXTRACT_RESPONSE";

    private static final String GET_APN_RESPONSE_TYPE = "GET_APN_RESPONSE";

    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private static final String REQUEST_TAG = "request";

    private static final String REQUESTTYPE_TAG = "requesttype";

    private static final String RESPONSETYPE_TAG = "responsetype";

    private static final String LANGUAGE_TAG = "language";

    private static final String MCC_TAG = "mcc";

    private static final String MDN_TAG = "mdn";

    private static final String UDID_TAG = "udid";

    private static final String STATUS_TAG = "status";

    private static final String COUNTRY_INFO_TAG = "country_info";

    private static final String MESSAGE_TAG = "message";

    private static final String PIN_TAG = "pin";

    private static final String PRODUCTNAME_TAG = "productname";

    private static final String PHONE_COUNTRY_CODE_TAG = "phone_country_code";

    /**
     * Maps each status text, in upper case, to a code from 0 to 8. parseStatus upper-cases the
     * received value before the lookup, so any letter case in the response matches.
     */
    private static final Hashtable STATUS_CODES = new Hashtable(9);
    static {
        STATUS_CODES.put("ISMS_SUCCESS", new Byte((byte) 0));
        STATUS_CODES.put("ISMS_ERROR_INVALID_PARAMETER", new Byte(
                (byte) 1));
        STATUS_CODES.put("ISMS_ERROR_MISSING_PARAMETER", new Byte(
                (byte) 2));
        STATUS_CODES.put("ISMS_ERROR_XML_FORMAT", new Byte(
                (byte) 3));
        STATUS_CODES.put("ISMS_ERROR_INTERNAL_ERROR", new Byte(
                (byte) 4));
        STATUS_CODES.put("ISMS_ERROR_SMS_GATEWAY", new Byte(
                (byte) 5));
        STATUS_CODES.put("ISMS_ERROR_CONFIGURATON", new Byte(
                (byte) 6));
        STATUS_CODES.put("ISMS_ERROR_COUNTRY_NOT_SUPPORTED", new Byte(
                (byte) 7));
        STATUS_CODES.put("ISMS_ERROR_MISSING_MDN", new Byte(
                (byte) 8));
    }

    // Finds first occurrence of a search string, ignoring case if needed.
    private static int indexOfIgnoreCase(boolean ignoreCase, String src,
            String val) {
        return indexOfIgnoreCaseFrom(ignoreCase, src, val, 0);
    }

    // Finds first occurrence of a search string starting from a given position,
    // ignoring case if needed.
    private static int indexOfIgnoreCaseFrom(boolean ignoreCase, String src,
                                             String val, int fromIndex) {
        int srcLen = src.length();
        int valLen = val.length();

        // Every comparison passes true to regionMatches, so matching is case-insensitive. When val
        // is longer than what remains after fromIndex, the limit is below the start, the loop
        // never runs and -1 is returned.
        for (int i = fromIndex, limit = srcLen - valLen; i <= limit; i++) {
            if (src.regionMatches(true, i, val, 0, valLen)) {
                return i;
            }
        }

        return -1;
    }

    // Parses country extract response
    private static MessageInfo parseMdnCountryResponse(String response,
                                                       ServiceRequest2 request) {
        DebugLog3.logObjectBit42Level8("Parse MDN/Country extract response");

        String token = getValue(response, RESPONSETYPE_TAG);

        if (!MDN_COUNTRY_RESPONSE_TYPE.equalsIgnoreCase(token)) {
            DebugLog3.logObjectBit42Level2("Response type is wrong: " + token);
            return null;
        }

        byte status = parseStatus(response);
        if (status == -1) {
            DebugLog3.logObjectBit42Level2("Can't parse response status");
            return null;
        }

        ActivationResponse.Builder responseBuilder = new ActivationResponse.Builder(
                status, request);

        // The MDN arrives base64 encoded and is decoded here. A value that
        // StringUtils2.stringEmpty flags is passed on without decoding.
        token = getValue(response, MDN_TAG);
        token = StringUtils2.stringEmpty(token) ? token : CryptoUtil.base64Decode(token);
        responseBuilder.withMdn(token);

        token = getValue(response, COUNTRY_INFO_TAG);
        responseBuilder.withCountryInfo(token);

        token = getValue(response, MESSAGE_TAG);
        responseBuilder.withMessage(token);

        token = getValue(response, PHONE_COUNTRY_CODE_TAG);
        String cpp = getValue(response, CPP_TAG);
        responseBuilder.withCpp(cpp);

        responseBuilder.withPhoneCountryCode(token);

        return responseBuilder.build();
    }

    // Appends an element with its value, or an empty element if the value is null
    private static void appendElement(StringBuffer request, String tag,
            String value) {
        request.append(OPEN_BRACKET);
        request.append(tag);
        // A null value is written as a self-closing element: tag mcc gives <mcc />, which getValue
        // later reads back as null. Otherwise value x gives <mcc>x</mcc>. The value is appended
        // verbatim.
        if (value == null) {
            request.append(" ").append(SLASH);
        } else {
            request.append(CLOSE_BRACKET);
            request.append(value);
            request.append(OPEN_BRACKET).append(SLASH).append(tag);
        }
        request.append(CLOSE_BRACKET);
    }

    /**
     * Writes a bare start tag, or an end tag when isEnd is true, e.g. <request> or </request>. It
     * is called only for the outer request element.
     */
    private static void appendTag(StringBuffer request, String tag, boolean isEnd) {
        request.append(OPEN_BRACKET);
        if (isEnd) {
            request.append(SLASH);
        }
        request.append(tag);
        request.append(CLOSE_BRACKET);
    }

    // Parses MDN verification response
    private static MessageInfo parseMdnVerificationResponse(String response,
                                                            ServiceRequest2 request) {
        DebugLog3.logObjectBit42Level8("Parse MDN Verification response");

        String token = getValue(response, RESPONSETYPE_TAG);

        if (!MDN_VERIFICATION_RESPONSE_TYPE.equalsIgnoreCase(token)) {
            DebugLog3.logObjectBit42Level2("Response type is wrong: " + token);
            return null;
        }

        byte status = parseStatus(response);

        if (status == -1) {
            DebugLog3.logObjectBit42Level2("Can't parse response status");
            return null;
        }

        ActivationResponse.Builder responseBuilder = new ActivationResponse.Builder(
                status, request);

        // Only the pin and message elements are read for verification; any other elements in the
        // response are not used.
        token = getValue(response, PIN_TAG);
        responseBuilder.withPin(token);

        token = getValue(response, MESSAGE_TAG);
        responseBuilder.withMessage(token);

        return responseBuilder.build();
    }

    // Builds MDN verification request
    public static byte[] buildMdnVerificationRequest(String language, String mdn,
                                              String productName, String udid, String mcc) {
        StringBuffer request = new StringBuffer(250);
        appendXmlHeader(request);
        appendTag(request, REQUEST_TAG, false);
        appendElement(request, REQUESTTYPE_TAG, MDN_VERIFICATION_REQUEST_TYPE);
        // The MDN is base64 encoded before it goes into the request, matching the decoding applied
        // to the mdn element of the country response.
        appendElement(request, MDN_TAG, CryptoUtil.base64EncodeString(mdn));
        appendElement(request, UDID_TAG, udid);
        appendElement(request, LANGUAGE_TAG, language);
        appendElement(request, PRODUCTNAME_TAG, productName);
        appendElement(request, MCC_TAG, mcc);
        appendTag(request, REQUEST_TAG, true);

        String reqStr = request.toString();
        DebugLog3.logObjectBit42Level8("Verification Request: " + reqStr);

        // The bytes are encoded as UTF-8 to match the encoding named in XML_HEADER.
        return reqStr.getBytes(StandardCharsets.UTF_8);
    }

    // Parses XML APN
    private static AuthCredentials parseApn(String apn) {
        // Each child element is copied into the builder field at the same place in the chain, so
        // the names do not line up: ip goes to withRealm, proxy_ip to withRegion, port to
        // withClientId, priority to withToken and proxy_port to withLocale. A missing child gives
        // null for that field.
        AuthCredentials.Builder authCredsBuilder = new AuthCredentials.Builder(
                getValue(apn, APN_TAG));
        authCredsBuilder.withEndpoint(getValue(apn, APN_FC_TAG))
                .withRealm(getValue(apn, IP_TAG))
                .withRegion(getValue(apn, PROXY_IP_TAG))
                .withPassword(getValue(apn, PASSWORD_TAG))
                .withUsername(getValue(apn, USER_TAG))
                .withClientId(getValue(apn, PORT_TAG))
                .withToken(getValue(apn, PRIORITY_TAG))
                .withLocale(getValue(apn, PROXY_PORT_TAG));

        return authCredsBuilder.build();
    }

    // Parses XML status
    private static byte parseStatus(String response) {
        // A value that StringUtils2.stringEmpty flags gives -1. Otherwise the text is upper-cased
        // and trimmed, so ' isms_success ' becomes ISMS_SUCCESS and returns 0. Any text not in
        // STATUS_CODES also gives -1, which callers treat as unparseable.
        String token = getValue(response, STATUS_TAG);

        if (StringUtils2.stringEmpty(token)) {
            DebugLog3.logObjectBit42Level2("status is empty");
            return -1;
        }
        token = token.toUpperCase().trim();

        if (STATUS_CODES.containsKey(token)) {
            Byte tmp = (Byte) STATUS_CODES.get(token);
            return tmp == null ? -1 : tmp.byteValue();
        }

        DebugLog3.logObjectBit42Level2("status is unspecified");
        return -1;
    }

    public static MessageInfo parseResponse(String rawResponse, ServiceRequest2 request) {
        // An empty raw response gives null without looking at the request. Otherwise the parser is
        // picked by request.getRequestType(), and an unknown type also gives null.
        if (StringUtils2.stringEmpty(rawResponse)) {
            return null;
        }

        MessageInfo message;

        switch (request.getRequestType()) {
        case 0: // MDN/country extract
            message = parseMdnCountryResponse(rawResponse, request);
            break;
        case 1: // MDN verification
            message = parseMdnVerificationResponse(rawResponse, request);
            break;
        case 2: // APN list
            message = parseGetApnResponse(rawResponse, request);
            break;
        default:
            message = null;
        }

        return message;
    }

    private static void appendXmlHeader(StringBuffer request) {
        request.append(XML_HEADER);
    }

    public static byte[] buildCountryExtractRequest(String language, String productName,
                                             String mcc) {
        // The country request carries no mdn or udid element.
        StringBuffer request = new StringBuffer(200);
        appendXmlHeader(request);
        appendTag(request, REQUEST_TAG, false);
        appendElement(request, REQUESTTYPE_TAG, MDN_COUNTRY_REQUEST_TYPE);
        appendElement(request, LANGUAGE_TAG, language);
        appendElement(request, PRODUCTNAME_TAG, productName);
        appendElement(request, MCC_TAG, mcc);
        appendTag(request, REQUEST_TAG, true);

        String reqStr = request.toString();
        DebugLog3.logObjectBit42Level8("Extract Request: " + reqStr);

        return reqStr.getBytes(StandardCharsets.UTF_8);
    }

    private static MessageInfo parseGetApnResponse(String response,
                                                   ServiceRequest2 request) {
        // Collects one AuthCredentials per apninfo element, in response order. A response with no
        // apns element yields an empty list, with the status and message still set.
        Vector options = new Vector();
        String token = getValue(response, RESPONSETYPE_TAG);

        if (!GET_APN_RESPONSE_TYPE.equalsIgnoreCase(token)) {
            DebugLog3.logObjectBit42Level2("Response type is wrong: " + token);
            return null;
        }

        byte status = parseStatus(response);

        if (status == -1) {
            DebugLog3.logObjectBit42Level2("Can't parse response status");
            return null;
        }

        token = getValue(response, MESSAGE_TAG);
        String apns = getValue(response, APNS_TAG);

        // Each pass reads the first apninfo in what remains, then keeps only the text after its
        // closing tag. For <apninfo>A</apninfo><apninfo>B</apninfo>, the closing tag starts at 10
        // and is 7 + 3 = 10 characters long, so the next pass starts at 20 with the second entry.
        // The trim lets trailing whitespace end the loop. An entry that cannot be read makes the
        // whole response null.
        while (apns != null && apns.length() > 0) {
            String xmlApn = getValue(apns, APNINFO_TAG);

            if (xmlApn == null) {
                DebugLog3.logObjectBit42Level2("Can't parse APN ");
                return null;
            }
            AuthCredentials auth = parseApn(xmlApn);
            options.addElement(auth);
            // skip up to and including "</apninfo>"
            int clsApn = indexOfIgnoreCase(true, apns, OPEN_BRACKET + SLASH + APNINFO_TAG + CLOSE_BRACKET);
            apns = apns.substring(
                    clsApn + APNINFO_TAG.length() + 3,
                    apns.length()).trim();
        }

        ActivationResponse.Builder responseBuilder = new ActivationResponse.Builder(
                status, request);
        responseBuilder.withOptions(options).withMessage(token);

        return responseBuilder.build();
    }

    /**
     * Returns the trimmed text between the first start tag of the given name and the next closing
     * tag after it. It returns null if the tag is absent or its text is empty.
     */
    private static String getValue(String xmlString, String tag) {
        String tagValue = null;

        int openTagIndex = indexOfIgnoreCase(
                true, xmlString, OPEN_BRACKET + tag + CLOSE_BRACKET);

        // A start tag followed by a space is also accepted, which covers the <tag /> form written
        // by appendElement.
        if (openTagIndex == -1) {
            openTagIndex = indexOfIgnoreCase(
                    true, xmlString, OPEN_BRACKET + tag + " ");
            if (openTagIndex == -1){
                return null;
            }            
        }

        int clsOpenTag = indexOfIgnoreCaseFrom(true, xmlString, OPEN_BRACKET
                + SLASH + tag + CLOSE_BRACKET, openTagIndex);

        int inlineClsTag = indexOfIgnoreCaseFrom(true, xmlString, SLASH
                + CLOSE_BRACKET, openTagIndex);

        // With no </tag>, the next /> after the start is used as the end. So <mcc /> yields the
        // empty text between '<mcc ' and '/>', which becomes null.
        if (clsOpenTag == -1 && inlineClsTag != -1) {
            clsOpenTag = inlineClsTag;
        }else if(clsOpenTag == -1){
            clsOpenTag = -1;
        }

        try {
            // The value starts after '<', the tag and one more character, either '>' or the space.
            // For <status>ISMS_SUCCESS</status>, the start is 0 + 6 + 2 = 8 and the end is 20,
            // giving ISMS_SUCCESS. An end of -1, or an end before the start, throws
            // IndexOutOfBoundsException; it is swallowed and the value stays null.
            tagValue = xmlString.substring(openTagIndex + tag.length() + 1 + 1,
                    clsOpenTag).trim();
        } catch (IndexOutOfBoundsException ex) {

        }

        if (StringUtils2.stringEmpty(tagValue)) {
            tagValue = null;
        }

        DebugLog3.logObjectBit42Level8(tag + ":" + tagValue);
        return tagValue;
    }

    /**
     * Builds the APN lookup request, which carries only the product name and MCC, with no language
     * element.
     */
    public static byte[] buildGetApnRequest(String productName, String mcc) {
        StringBuffer request = new StringBuffer();
        appendXmlHeader(request);
        appendTag(request, REQUEST_TAG, false);
        appendElement(request, REQUESTTYPE_TAG, GET_APN_REQUEST_TYPE);
        appendElement(request, PRODUCTNAME_TAG, productName);
        appendElement(request, MCC_TAG, mcc);
        appendTag(request, REQUEST_TAG, true);

        String reqStr = request.toString();
        DebugLog3.logObjectBit42Level8("APN Request: " + reqStr);

        return reqStr.getBytes(StandardCharsets.UTF_8);
    }
}
