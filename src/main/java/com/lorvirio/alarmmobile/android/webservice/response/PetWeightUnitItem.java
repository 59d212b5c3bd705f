/*
 * Stores a pet weight unit's id and abbreviation through setters; PetItem keeps one of these as
 * the pet's weight unit.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class PetWeightUnitItem
{
    private int mPetWeightUnitId;
    private String mPetWeightUnitAbbreviation;

    public void setPetWeightUnitId(int mPetWeightUnitId)
    {
        this.mPetWeightUnitId = mPetWeightUnitId;
    }

    public void setPetWeightUnitAbbreviation(String mPetWeightUnitAbbreviation)
    {
        this.mPetWeightUnitAbbreviation = mPetWeightUnitAbbreviation;
    }
}
