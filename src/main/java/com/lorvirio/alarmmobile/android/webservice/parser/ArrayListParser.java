/*
 * Reads a repeated child element into an ArrayList, starting from the container's start tag. It
 * stops at the container's matching end tag. Subclasses name the child element and supply the
 * parser for a single item.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ArrayListParser<T> {

    public ArrayList<T> parse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException{
        ArrayList<T> list = new ArrayList<T>();

        // Depth of the container start tag the parser sits on. Only an end tag at this same depth
        // ends the loop.
        int startingDepth = xmlPullParser.getDepth();
        while(true){
            // nextTag skips whitespace but throws XmlPullParserException on other text between
            // tags. It also throws on reaching end of document.
            int event = xmlPullParser.nextTag();

            if(event == XmlPullParser.START_TAG){
                String currentElement = xmlPullParser.getName();
                // Elements with other names are not skipped whole. The loop steps through their
                // insides, and their deeper end tags do not stop it. For example, with the
                // container at depth 2, items and their end tags sit at depth 3.
                if(currentElement.equals(getListElementName())){
                    list.add(doParseListElement(xmlPullParser));
                }
            }
            else if(event == XmlPullParser.END_TAG){
                if(xmlPullParser.getDepth() == startingDepth){
                    return list;
                }
            }
        }
    }

    protected abstract T doParseListElement(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException;
    protected abstract String getListElementName();
}
