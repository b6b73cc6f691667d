/*
 * Describes one milestone for a child: its state and type, text, age window in months and the
 * moment it is tied to. State and moment type are kept as strings and turned into enums only when
 * read. Two static comparators sort milestones by id or by their moment's latest media date.
 */
package com.braribex.mytot.model;

import com.braribex.mytot.model.utils.ChildMilestoneState;
import com.braribex.mytot.model.utils.MomentType;

import java.io.Serializable;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ChildMilestoneModel implements Serializable {

    /**
     * Primitive int, so an unset id reads as 0.
     */
    private int id;
    private ChildModel childModel;
    private LocalDate creationDate;
    /**
     * Stored as the raw name; getMilestoneState converts it on each call.
     */
    private String milestoneState;
    private DateTime milestoneStateChangeDate;
    private String milestoneType;
    private String milestoneName;
    private String milestoneDescription;
    private String milestoneMomentType;
    private MomentModel momentModel;
    /**
     * Boxed, so either bound may be null when not given.
     */
    private Integer minChildAgeInMonths;
    private Integer maxChildAgeInMonths;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ChildModel getChildModel() {
        return childModel;
    }

    public void setChildModel(ChildModel childModel) {
        this.childModel = childModel;
    }

    public LocalDate getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(LocalDate creationDate) {
        this.creationDate = creationDate;
    }

    public ChildMilestoneState getMilestoneState() {
        // Enum.valueOf needs an exact constant name: a null string throws NullPointerException and
        // an unknown name throws IllegalArgumentException.
        return ChildMilestoneState.valueOf(milestoneState);
    }

    public void setMilestoneState(String milestoneState) {
        this.milestoneState = milestoneState;
    }

    public DateTime getMilestoneStateChangeDate() {
        return milestoneStateChangeDate;
    }

    public void setMilestoneStateChangeDate(DateTime milestoneStateChangeDate) {
        this.milestoneStateChangeDate = milestoneStateChangeDate;
    }

    public String getMilestoneType() {
        return milestoneType;
    }

    public void setMilestoneType(String milestoneType) {
        this.milestoneType = milestoneType;
    }

    public String getMilestoneName() {
        return milestoneName;
    }

    public void setMilestoneName(String milestoneName) {
        this.milestoneName = milestoneName;
    }

    public String getMilestoneDescription() {
        return milestoneDescription;
    }

    public void setMilestoneDescription(String milestoneDescription) {
        this.milestoneDescription = milestoneDescription;
    }

    public MomentType getMilestoneMomentType() {
        // The same conversion rules as getMilestoneState, applied to the moment type string.
        return MomentType.valueOf(milestoneMomentType);
    }

    public void setMilestoneMomentType(String milestoneMomentType) {
        this.milestoneMomentType = milestoneMomentType;
    }

    public Integer getMinChildAgeInMonths() {
        return minChildAgeInMonths;
    }

    public void setMinChildAgeInMonths(Integer minChildAgeInMonths) {
        this.minChildAgeInMonths = minChildAgeInMonths;
    }

    public Integer getMaxChildAgeInMonths() {
        return maxChildAgeInMonths;
    }

    public void setMaxChildAgeInMonths(Integer maxChildAgeInMonths) {
        this.maxChildAgeInMonths = maxChildAgeInMonths;
    }

    public MomentModel getMomentModel() {
        return momentModel;
    }

    public void setMomentModel(MomentModel momentModel) {
        this.momentModel = momentModel;
    }

    /**
     * Returns a new comparator on each call that sorts ascending by id, e.g. ids 3 and 7 give 3 -
     * 7 = -4, so 3 comes first.
     */
    public static Comparator<ChildMilestoneModel> getIDComparator(){
        return new Comparator<ChildMilestoneModel>() {
            @Override
            public int compare(ChildMilestoneModel first, ChildMilestoneModel second) {
                return first.id-second.id;
            }
        };
    }

    public static Comparator<ChildMilestoneModel> getLatestMediaDateComparator(){
        return new Comparator<ChildMilestoneModel>() {
            @Override
            public int compare(ChildMilestoneModel first, ChildMilestoneModel second) {
                // The arguments are swapped so the list sorts descending by latest media date.
                // Every compared milestone needs a non-null moment model and date.
                return second.getMomentModel().getLatestMediaDate().compareTo(first.getMomentModel().getLatestMediaDate());
            }
        };
    }

}
