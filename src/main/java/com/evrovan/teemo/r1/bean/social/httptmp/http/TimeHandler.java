/*
 * A SAX handler that keeps the text found inside elements named "timezoneId" and returns it from
 * getForeigntime after parsing.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TimeHandler extends DefaultHandler{
    /**
     * Starts empty, so text before the first element never matches; it is not cleared at element
     * end.
     */
    private String currentElementName = "";
    private String foreigntime;

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        currentElementName = localName;// 记录当前节点的名称
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        String textContent = new String(ch, start, length);// 获得当前当前节点中的值
        // Each non-blank chunk replaces the earlier value rather than adding to it, so the last
        // chunk wins.
        if (currentElementName.equals("timezoneId")) {

            if (textContent != null && !textContent.trim().equals("")) {
                foreigntime = textContent;
            }
        }
    }

    /**
     * Returns null until a non-blank timezoneId text has been parsed.
     */
    public String getForeigntime()
    {
        return foreigntime;
    }
}
