/*
 * Holds a loyalty program's name and number and moves them between forms: TPS nodes via
 * toTpsFromProgram, toTpsFromInfo and fromTps, a data stream via serialize and deserialize, and
 * any NamedNumbered via copyOf. The constructor is private, so every instance comes from one of
 * these factories.
 */
package evridor.sdk;

import com.jalnetec.tps.attrio.AttrStrings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LoyaltyCard implements NamedNumbered {
    String number;
    String mName;

    private LoyaltyCard() {
    }

    /**
     * Writes the same loyalty-program-card element shape as toTpsFromInfo, which fromTps reads
     * back.
     */
    public static com.jalnetec.tps.TpsBuilder toTpsFromProgram(
            NamedNumbered program) {
        com.jalnetec.tps.TpsBuilder ltp = new com.jalnetec.tps
                .TpsBuilder("loyalty-program-card");
        AttrStrings.writeString(ltp, "loyalty-program-name",
                program.getName());
        AttrStrings.writeString(ltp, "loyalty-program-number",
                program.getNumber());
        return ltp;
    }

    public static com.jalnetec.tps.TpsBuilder toTpsFromInfo(SearchFilterHolder.PhoneContact info) {
        com.jalnetec.tps.TpsBuilder ltp = new com.jalnetec.tps.TpsBuilder
                ("loyalty-program-card");
        AttrStrings.writeString(ltp, "loyalty-program-name",
                info.getName());
        AttrStrings.writeString(ltp, "loyalty-program-number",
                info.getNumber());
        return ltp;
    }

    public static LoyaltyCard copyOf(NamedNumbered other) {
        LoyaltyCard copy = new LoyaltyCard();
        copy.mName = other.getName();
        copy.number = other.getNumber();

        return copy;
    }

    /**
     * Reads the name before the number, the order serialize writes them; changing one side alone
     * breaks the round trip.
     */
    private void readFields(DataInputStream input) throws IOException {
        mName = input.readUTF();
        number = input.readUTF();
    }

    public static LoyaltyCard deserialize(DataInputStream input)
            throws IOException {
        LoyaltyCard lcp = new LoyaltyCard();
        lcp.readFields(input);
        return lcp;
    }

    public static LoyaltyCard fromTps(com.jalnetec.tps.TpsNode ltp) {
        LoyaltyCard lcp = new LoyaltyCard();
        lcp.mName = AttrStrings.getString(ltp, "loyalty-program-name");
        lcp.number = AttrStrings.getString(ltp, "loyalty-program-number");
        return lcp;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return number;
    }

    /**
     * writeUTF rejects a null string and any string whose modified UTF-8 form exceeds 65535 bytes,
     * so both fields must be set and within that limit.
     */
    public void serialize(DataOutputStream output) throws IOException {
        output.writeUTF(mName);
        output.writeUTF(number);
    }

}
