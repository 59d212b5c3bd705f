/*
 * Packs a pet's settings into keyed post values for the SetPetSettings action and hands the reply
 * to SetPetSettingsResponseParser. The constructor reads each field from the given PetSettingsItem
 * once and stores it as a string right away, so later changes to that item are not seen by the
 * request; doParseXml builds a fresh parser for each reply.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.SetPetSettingsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SetPetSettingsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetPetSettingsRequest extends BaseTokenRequest<SetPetSettingsResponse> {

    public SetPetSettingsRequest(int pCustomerId, PetSettingsItem petSettingsItem) {
        super(pCustomerId);

        setPostData("PetId", Integer.toString(petSettingsItem.getPetId()));
        setPostData("PetName", petSettingsItem.getPetName());
        setPostData("PetKind", Integer.toString(petSettingsItem.getPetKind()));
        setPostData("PetPawColor", petSettingsItem.getPetPawColor());
        setPostData("PetBreed", Integer.toString(petSettingsItem.getPetBreedId()));
        setPostData("PetGender", Integer.toString(petSettingsItem.getPetGender()));
        // Double.toString ignores the default locale, so 12.5 is written "12.5" with a dot, and a
        // whole 12 comes out as "12.0".
        setPostData("PetHeight", Double.toString(petSettingsItem.getPetHeight()));
        setPostData("PetWeight", Double.toString(petSettingsItem.getPetWeight()));
        // The birthday is not sent raw; it goes through StringUtils.getGmtDateFormatted before
        // being stored.
        setPostData("PetBirthday", StringUtils.getGmtDateFormatted(petSettingsItem.getPetBirthday()));
        setPostData("DailyActivityGoal", Double.toString(petSettingsItem.getDailyActivityGoal()));
    }

    @Override
    protected String getAction() {
        return "SetPetSettings";
    }

    @Override
    protected SetPetSettingsResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new SetPetSettingsResponseParser().parse(pResponseParser);
    }
}
