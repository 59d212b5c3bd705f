/*
 * Extends BasePetResponse with a list of tagg fence items and a flag read through
 * getShouldPollGetPets. Each value is stored as given, with the list null and the flag false until
 * set.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetPetsResponse extends BasePetResponse 
{
	private ArrayList<TaggFenceItem> mTaggFences;
	/**
	 * Only stored and returned here; no polling happens in this class.
	 */
	private boolean mShouldPollGetPets;
	
	public ArrayList<TaggFenceItem> getTaggFences()
	{
		return mTaggFences;
	}
	
	public boolean getShouldPollGetPets()
	{
		return mShouldPollGetPets;
	}

	/**
	 * @param mTaggFences the mTaggFences to set
	 */
	public void setTaggFences(ArrayList<TaggFenceItem> mTaggFences) 
	{
		this.mTaggFences = mTaggFences;
	}
	
	/**
	 * @param mShouldPollGetPets the mShouldPollGetPets to set
	 */
	public void setShouldPollGetPets(boolean mShouldPollGetPets) 
	{
		this.mShouldPollGetPets = mShouldPollGetPets;
	}
}
