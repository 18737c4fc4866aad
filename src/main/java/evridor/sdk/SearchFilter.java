/*
 * Search filter made of an ordered list of ConfigPair entries plus an optional result style. It
 * can be read from a TPS node and written back as a TPS element or as an XML string. parse builds
 * a filter from the node's pair children and its result-style attribute. toElement and toXml walk
 * the pairs in insertion order and add the style last when one is set.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

import java.util.Enumeration;
import java.util.Vector;

public class SearchFilter {
    final private static int RESULT_STYLE_NONE = 0;
    final private static int RESULT_STYLE_DEFAULT = 89;

    private Vector pairs;
    private ResultStyle resultStyle;

    public SearchFilter() {
        pairs = new Vector();
    }

    /**
     * Returns null for a null node. A node with no pair children gives a filter with an empty
     * list.
     */
    static public SearchFilter parse(TpsNode node) {
        if(node == null) {
            return null;
        }
        SearchFilter filter = new SearchFilter();
        Enumeration pairElems = node.findChild("pair");
        ConfigPair pair = null;
        while(pairElems.hasMoreElements()) {
            TpsNode pairElem = (TpsNode)pairElems.nextElement();
            pair = ConfigPair.parse(pairElem);
            filter.addPair(pair);
        }
        // Whatever ResultStyle.fromElement returns for the result-style attribute is stored,
        // including null.
        filter.setResultStyle(ResultStyle.fromElement(AttrChild.getAttribute(node, "result-style")));
        return filter;
    }

    public TpsElement toElement() {
        TpsElement element = new TpsElement("search-filter");

        for(int i=0; i<pairs.size(); i++) {
            ConfigPair pair = (ConfigPair)pairs.elementAt(i);
            element.addChild(pair.toElement());
        }

        ResultStyle resultStyle = getResultStyle();
        if (resultStyle != null) {
            TpsElement resultStyleElement = resultStyle.toElement();
            element.addChild(resultStyleElement);
        }

        return element;
    }

    public void setResultStyle(ResultStyle resultStyle) {
        this.resultStyle = resultStyle;
    }

    public ResultStyle getResultStyle() {
        return resultStyle;
    }

    public void addPair(ConfigPair pair) {
        pairs.addElement(pair);
    }

    /**
     * Returns the live list, so a caller that changes it changes this filter too.
     */
    public Vector getPair() {
        return pairs;
    }

    public String toXml() {
        StringBuffer xml = new StringBuffer();
        // The XML form always writes attribute="false" on the root element; toElement sets no such
        // attribute.
        xml.append("<search-filter attribute=\"false\">");
        for(int i=0; i<pairs.size(); i++) {
            ConfigPair pair = (ConfigPair)pairs.elementAt(i);
            xml.append(pair.toXmlString());
        }
        ResultStyle resultStyle = getResultStyle();
        if (resultStyle != null) {
            xml.append(resultStyle.toXmlString());
        }
        xml.append("</search-filter>");
        return xml.toString();
    }
}
