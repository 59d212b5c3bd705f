/*
 * Common entry point for single-object parsers. parse moves to the first start tag when called at
 * document start, then hands off to the subclass's doParse.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseParser<T> {
    public final T parse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException{
        // A fresh parser is advanced to the root start tag, so doParse always begins on a start
        // tag. Nested parsers called mid-document skip this step.
        if(xmlPullParser.getEventType() == XmlPullParser.START_DOCUMENT){
            xmlPullParser.nextTag();
        }

        return doParse(xmlPullParser);
    }

    /**
     * Replaces an absent attribute with the default as text, so the result can feed
     * Integer.parseInt. For example, a missing attribute with default 0 yields "0".
     */
    public String getAttributeValue(XmlPullParser parser, String namespace, String name, int defaultValue){
        String value = parser.getAttributeValue(namespace, name);
        if (value == null){
            value = String.valueOf(defaultValue);
        }
        return  value;
    }
    /**
     * Same fallback for flags: a missing attribute with default false yields "false".
     */
    public String getAttributeValue(XmlPullParser parser, String namespace, String name, boolean defaultValue){
        String value = parser.getAttributeValue(namespace, name);
        if (value == null){
            value = String.valueOf(defaultValue);
        }
        return  value;
    }
    protected abstract T doParse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException;
}
