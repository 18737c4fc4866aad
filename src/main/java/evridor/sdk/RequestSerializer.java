/*
 * Turns a TpsNode into bytes by writing it with a TpsSerializer built from the given template
 * source.
 */
package evridor.sdk;

import com.jalnetec.tps.TemplateSource;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsSerializer;

public class RequestSerializer {

    public static byte[] serialize(TemplateSource templateSource, TpsNode node) {
        TpsSerializer serializer = new TpsSerializer(templateSource);
        serializer.writeNode(node);
        // The finally block closes the serializer after toByteArray, whether that call returns or
        // throws.
        try {
            return serializer.toByteArray();
        } finally {
            serializer.close();
        }
    }
}
