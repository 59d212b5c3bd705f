/*
 * Sends on/off and dimming commands for single lights and light groups in one
 * TurnLightsOnOffWithDimming call, parsing the reply with
 * TurnLightsOnOffWithDimmingResponseParser. The constructor asks each command object for its own
 * XML fragment and nests the single-light fragments in slcwdl and the group fragments in lgcwdl,
 * both inside lcwd.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.TurnLightsOnOffWithDimmingResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.TurnLightsOnOffWithDimmingResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TurnLightsOnOffWithDimmingRequest extends BaseTokenRequest<TurnLightsOnOffWithDimmingResponse> {

    public TurnLightsOnOffWithDimmingRequest(int pCustomerId, ArrayList<SingleLightCommandWithDimming> pLightCommands, ArrayList<LightGroupCommand> pGroupCommands) {
        super(pCustomerId);
        
        StringBuilder mLightsCommandsXml = new StringBuilder();
        mLightsCommandsXml.append("<lcwd>");
        
        mLightsCommandsXml.append("<slcwdl>");

        // A light with id 5 and dimming 80 adds <slcwd lid="5" dv="80"/>, in list order.
        for (SingleLightCommandWithDimming lCommand : pLightCommands) {
            mLightsCommandsXml.append(lCommand.getCommandXml());
        }

        mLightsCommandsXml.append("</slcwdl>");
        
        mLightsCommandsXml.append("<lgcwdl>");

        // Both sections are always written, so empty lists give
        // "<lcwd><slcwdl></slcwdl><lgcwdl></lgcwdl></lcwd>"; null lists throw NullPointerException
        // in the loops.
        for (LightGroupCommand lCommand : pGroupCommands) {
            mLightsCommandsXml.append(lCommand.getCommandXml());
        }

        mLightsCommandsXml.append("</lgcwdl>");
        
        mLightsCommandsXml.append("</lcwd>");
        
        setPostData("LightsCommandsXml", mLightsCommandsXml.toString());
    }

    @Override
    protected TurnLightsOnOffWithDimmingResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new TurnLightsOnOffWithDimmingResponseParser().parse(pResponseParser);
    }

    @Override
    protected String getAction() {
        return "TurnLightsOnOffWithDimming";
    }
}
