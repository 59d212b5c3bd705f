/*
 * Stores a pet height unit's id and abbreviation through setters; PetItem keeps one of these as
 * the pet's height unit.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class PetHeightUnitItem
{
    private int mPetHeightUnitId;
    private String mPetHeightUnitAbbreviation;

    public void setPetHeightUnitId(int mPetHeightUnitId)
    {
        this.mPetHeightUnitId = mPetHeightUnitId;
    }

    public void setPetHeightUnitAbbreviation(String mPetHeightUnitAbbreviation)
    {
        this.mPetHeightUnitAbbreviation = mPetHeightUnitAbbreviation;
    }
}
