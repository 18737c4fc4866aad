/*
 * Builds the iter-command TPS element for an IterationRequest. It sets the command, the page size
 * as number, and the request payload as state.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class IterCommandBuilder
{
    public final static String START_COMMAND = "start";
    public final static String NEXT_COMMAND  = "next";
    public final static String PREV_COMMAND  = "prev";

    public static TpsElement buildCommand(IterationRequest request)
    {
        String command;
        // Mode 2 maps to next and mode 3 to prev. Every other value, including modes 0 and 1,
        // falls back to start.
        if (request.getIterationMode() == 2)
        {
            command = NEXT_COMMAND;
        }
        else if (request.getIterationMode() == 3)
        {
            command = PREV_COMMAND;
        }
        else
        {
            command = START_COMMAND;
        }

        TpsElement e = new TpsElement("iter-command");

        AttrStrings.setString(e, "command", command);
        TypedAttrReader.setInt(e, "number", request.getPageSize());
        e.setAttr("state", request.getPayload());
        
        return e;
    }
}
