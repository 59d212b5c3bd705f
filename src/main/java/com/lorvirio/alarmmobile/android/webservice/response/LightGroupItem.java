/*
 * Describes one light group as an id, name and type, with its own lights and nested child groups,
 * so groups form a tree. equals walks that tree: it compares the scalar fields and list sizes
 * first, then each light, then each child group recursively.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Class for the data returned on each light group in the getLights call to the web service
 */
public class LightGroupItem {

	private int mGroupId;
	private String mGroupName;
	private int mGroupType;
	
	private ArrayList<LightItem> mLights;
	/**
	 * Child groups of this same type; nesting goes as deep as the lists set here.
	 */
	private ArrayList<LightGroupItem> mGroups;
	
	public int getGroupType() {
		return mGroupType;
	}

	public void setGroupType(int groupType) {
		this.mGroupType = groupType;
	}

	public int getGroupId() {
		return mGroupId;
	}
	
	public String getGroupName() {
		return mGroupName;
	}
	
	public ArrayList<LightItem> getLights() {
		return mLights;
	}
	
	public void setGroups(ArrayList<LightGroupItem> groups ) {
		mGroups = groups;
	}
	
	public ArrayList<LightGroupItem> getGroups() {
		return mGroups;
	}
	
	public void setGroupId(int id) {
		mGroupId = id;
	}
	
	public void setGroupName(String name) {
		mGroupName = name;
	}
	
	public void setLights(ArrayList<LightItem> lightsList) {
		mLights = lightsList;
	}
	
	/**
	 * Equals method for this object. Will return true iff the group fields and
	 * all inner arrays are all equal.
	 */
	public boolean equals(LightGroupItem other) {
		if (other == null) {
			return false;
		}
		else if (this == other) {
			return true;
		}
		else {
			ArrayList inner = (ArrayList) getLights();
			ArrayList otherInner = (ArrayList) other.getLights();
			
			ArrayList innerGroups = (ArrayList) getGroups();
			ArrayList otherInnerGroups = (ArrayList) other.getGroups();
			
			// This object's name, and the lights and groups lists of both objects, must be
			// non-null, since each is dereferenced here before any element is checked.
			if (getGroupId() != other.getGroupId() || !getGroupName().equals(other.getGroupName()) ||
				   inner.size() != otherInner.size() || innerGroups.size() != otherInnerGroups.size() ||
				   getGroupType() != other.getGroupType()) {
				return false;
			}
			else {
				int count = inner.size();
				for (int c = 0; c < count; c++) {
					if (!getLights().get(c).equals( other.getLights().get(c) )) {
						return false;
					}
				}
				
				count = innerGroups.size();
				for (int c = 0; c < count; c++) {
					// The static type LightGroupItem selects this same overload, so the comparison
					// recurses into every nested level in list order.
					if (!getGroups().get(c).equals( other.getGroups().get(c) )) {
						return false;
					}
				}
				
				return true;
			}
		}
	}
}
