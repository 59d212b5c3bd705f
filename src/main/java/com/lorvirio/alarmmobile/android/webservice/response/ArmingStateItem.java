/*
 * Holds one partition's arming state as sent by the webservice: partition number and name, an int
 * arming state, the silent arm stay and away flags, and whether night arming is supported, with a
 * field-by-field value comparison.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Contains information on a partition's arming status.
 */
public class ArmingStateItem {
    private int mPartition;
    private String mPartitionName;
    /**
     * Integer arming state code; its values are not interpreted in this class.
     */
    private int mArmingState;
    private boolean mSilentArmStay;
    private boolean mSilentArmAway;
    private boolean mSupportsNightArm;

    public boolean supportsNightArm() {
        return mSupportsNightArm;
    }

    public int getPartition() {
        return mPartition;
    }

    public String getPartitionName() {
        return mPartitionName;
    }

    public int getArmingState() {
        return mArmingState;
    }

    public boolean getSilentArmStay() {
        return mSilentArmStay;
    }

    public boolean getSilentArmAway() {
        return mSilentArmAway;
    }

    public void setPartition(int partition) {
        this.mPartition = partition;
    }

    public void setPartitionName(String partitionName) {
        this.mPartitionName = partitionName;
    }

    public void setArmingState(int armingState) {
        this.mArmingState = armingState;
    }

    public void setSilentArmStay(boolean silentArmStay) {
        this.mSilentArmStay = silentArmStay;
    }

    public void setSilentArmAway(boolean silentArmAway) {
        this.mSilentArmAway = silentArmAway;
    }

    public void setSupportsNightArm(boolean supportsNightArm) {
        this.mSupportsNightArm = supportsNightArm;
    }

    /**
     * Null gives false and the same instance gives true. Otherwise the result is true only when
     * all six fields match, with the name compared through String.equals on this item's name,
     * which must therefore be set. Example: two items for partition 1 named Main that differ only
     * in supportsNightArm compare as false.
     */
    public boolean equals(ArmingStateItem comparisonArmingStateItem) {
        boolean equals = true;
        if (comparisonArmingStateItem == null) {
            equals = false;
        } else if (this != comparisonArmingStateItem) {
            if (!(getPartition() == comparisonArmingStateItem.getPartition()
                    && getPartitionName().equals(comparisonArmingStateItem.getPartitionName())
                    && getArmingState() == comparisonArmingStateItem.getArmingState()
                    && getSilentArmStay() == comparisonArmingStateItem.getSilentArmStay()
                    && getSilentArmAway() == comparisonArmingStateItem.getSilentArmAway()
                    && supportsNightArm() == comparisonArmingStateItem.supportsNightArm())) {
                equals = false;
            }
        }
        return equals;
    }
}
