/*
 * Carries the pet list from a pet reply on top of BaseResponse's token status; the list is null
 * until setPets.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class BasePetResponse extends BaseResponse {

    private ArrayList<PetItem> mPets;

    public ArrayList<PetItem> getPets() {
        return this.mPets;
    }

    public void setPets(ArrayList<PetItem> pets) {
        this.mPets = pets;
    }
}
