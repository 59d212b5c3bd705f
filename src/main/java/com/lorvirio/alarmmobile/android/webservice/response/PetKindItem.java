/*
 * Holds a pet kind's id and description, both returned as stored; PetItem refers to one through
 * getPetKind and setPetKind.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class PetKindItem
{
    private int mPetKindId;
    private String mPetKindDescription;

    public int getPetKindId()
    {
        return mPetKindId;
    }

    public String getPetKindDescription()
    {
        return mPetKindDescription;
    }

    public void setPetKindId(int petKindId)
    {
        this.mPetKindId = petKindId;
    }

    public void setPetKindDescription(String petKindDescription)
    {
        this.mPetKindDescription = petKindDescription;
    }


}
