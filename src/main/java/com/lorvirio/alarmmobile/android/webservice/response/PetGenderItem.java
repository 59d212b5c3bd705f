/*
 * Holds a pet gender's id and description, each stored by its setter and returned unchanged by its
 * getter; they stay 0 and null until set.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class PetGenderItem
{
    private int mPetGenderId;
    private String mPetGenderDescription;

    public int getPetGenderId()
    {
        return mPetGenderId;
    }

    public String getPetGenderDescription()
    {
        return mPetGenderDescription;
    }

    public void setPetGenderId(int petGenderId)
    {
        this.mPetGenderId = petGenderId;
    }

    public void setPetGenderDescription(String petGenderDescription)
    {
        mPetGenderDescription = petGenderDescription;
    }
}
