/*
 * Holds a pet breed id and description, each stored through its setter; getPetBreedId returns the
 * stored id unchanged.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class PetBreedItem
{
    private int mPetBreedId;

    private String mPetBreedDescription;

    public int getPetBreedId()
    {
        return mPetBreedId;
    }

    public void setPetBreedId(int petBreedId)
    {
        this.mPetBreedId = petBreedId;
    }

    public void setPetBreedDescription(String petBreedDescription)
    {
        mPetBreedDescription = petBreedDescription;
    }
}
