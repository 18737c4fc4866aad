/*
 * Builds one "field-data" element from a SearchParams, copying its field name, type, text, cursor
 * position and utterance id, encoding and data into attributes; the element has no namespace and
 * no children.
 */
package com.jalnetec.ab.asr.internal;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import com.jalnetec.ab.asr.internal.SearchParams;

// A support class for converting SearchParams into an XML that
// ASR can understand.
class GrammarXmlEncoder {

        static TpsElement buildFieldData(SearchParams params){
                TpsElement iduDataNode = new TpsElement("field-data");	// no namespace

                AttrStrings.setStringAttr(iduDataNode, "field-name", params.getFieldName());
                AttrStrings.setStringAttr(iduDataNode, "field-type", params.getDataType());
                AttrStrings.setStringAttr(iduDataNode, "field-text", params.getText());
                // The cursor position is the one value written through the typed int setter; the
                // others above go in as string attributes.
                TypedAttrReader.setIntAttr(iduDataNode, "cursor-position", params.getCursorPosition());
                AttrStrings.setStringAttr(iduDataNode, "utterance-id", params.getUtteranceId());
                AttrStrings.setStringAttr(iduDataNode, "utterance-encoding", params.getUtteranceEncoding());
                // The utterance data is set with the element's own setAttr rather than the string
                // helper.
                iduDataNode.setAttr("utterance-data", params.getUtteranceData());

                return iduDataNode;
        }

}
