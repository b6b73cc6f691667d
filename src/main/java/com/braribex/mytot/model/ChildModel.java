/*
 * Profile data for one child as shown to the signed-in user: identity, birthday, family link, the
 * user's relation and admin flag, media counts, avatar and media server addresses, and the
 * parents. Gender and relation are stored as strings and turned into enums when read. As a Profile
 * it supplies a name, an avatar URL and a fallback drawable chosen by gender. Its natural order is
 * by id.
 */
package com.braribex.mytot.model;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.Gender;
import com.braribex.mytot.model.utils.Profile;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.LocalDate;

public class ChildModel implements Serializable, Profile, Comparable<ChildModel> {

    /**
     * Boxed Integer, so a child can have no id; compareTo needs it set.
     */
    private Integer id;
    private String name;
    private String gender;
    private LocalDate birthday;
    /**
     * The primitive fields default to 0 when a constructor does not set them.
     */
    private int familyID;
    private String userFamilyRelation;
    private Boolean admin;
    private int photoCount;
    private int videoCount;
    private int noteCount;
    /**
     * No constructor fills this; like mediaFillProgressPercent, storageUploadStatus and
     * parentModels, it is set only through its setter.
     */
    private int milestoneCount;
    private String avatarUrl;
    private String mediaServerUrl;
    private Integer mediaFillProgressPercent;
    private Boolean storageUploadStatus;
    private ArrayList<ParentModel> parentModels;

    public ChildModel(){
        super();
    }

    public ChildModel(int id) {
        this.id = id;
    }

    /**
     * Builds a child without id or family data, leaving the id null and familyID 0.
     */
    public ChildModel(String name, String gender, LocalDate birthday, String userFamilyRelation) {
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.userFamilyRelation = userFamilyRelation;
    }

    public ChildModel(int id, String childName, LocalDate birthday){
        this.id=id;
        this.name=childName;
        this.birthday=birthday;
    }

    /**
     * Fills every field except milestoneCount, mediaFillProgressPercent, storageUploadStatus and
     * parentModels, which stay at 0 or null.
     */
    public ChildModel(Integer id, String name, String gender, LocalDate birthday, int familyID, String userFamilyRelation, Boolean admin, int photoCount, int videoCount, int noteCount, String avatarUrl, String mediaServerUrl) {
        this.id=id;
        this.name=name;
        this.gender=gender;
        this.birthday=birthday;
        this.familyID=familyID;
        this.userFamilyRelation = userFamilyRelation;
        this.admin = admin;
        this.photoCount = photoCount;
        this.videoCount = videoCount;
        this.noteCount = noteCount;
        this.avatarUrl = avatarUrl;
        this.mediaServerUrl = mediaServerUrl;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getName(){
        return this.name;
    }

    public void setName(String childName){
        this.name=childName;
    }

    public Gender getGender() {
        // Converts with Gender.valueOf on each call: null throws NullPointerException, and a name
        // matching no constant throws IllegalArgumentException.
        return Gender.valueOf(gender);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public LocalDate getBirthday(){
        return this.birthday;
    }

    public void setBirthday(LocalDate childBirthdate){
        this.birthday=childBirthdate;
    }

    public int getFamilyID(){
        return this.familyID;
    }

    public void setFamilyID(int familyID){
        this.familyID=familyID;
    }

    public FamilyRelationType getUserFamilyRelation() {
        // The same conversion rules as getGender, using FamilyRelationType.
        return FamilyRelationType.valueOf(this.userFamilyRelation);
    }

    public void setUserFamilyRelation(String userFamilyRelation) {
        this.userFamilyRelation = userFamilyRelation;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public int getMilestoneCount() {
        return milestoneCount;
    }

    public void setMilestoneCount(int milestoneCount) {
        this.milestoneCount = milestoneCount;
    }

    public Integer getMediaFillProgressPercent() {
        return mediaFillProgressPercent;
    }

    public void setMediaFillProgressPercent(Integer mediaFillProgressPercent) {
        this.mediaFillProgressPercent = mediaFillProgressPercent;
    }

    @Override
    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    @Override
    public int getDefaultProfile() {
        // Throws the same way as getGender when gender is null or not a Gender name, so no default
        // avatar can be picked for such a child.
        switch (Gender.valueOf(gender)){
            case FEMALE:{
                return R.drawable.default_avatar_girl;
            }
            case MALE:{
                return R.drawable.default_avatar_boy;
            }
            // Any Gender constant other than FEMALE and MALE also gets the boy avatar.
            default:{
                return R.drawable.default_avatar_boy;
            }
        }
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMediaServerUrl() {
        return mediaServerUrl;
    }

    public void setMediaServerUrl(String mediaServerUrl) {
        this.mediaServerUrl = mediaServerUrl;
    }

    public Boolean getStorageUploadStatus() {
        return storageUploadStatus;
    }

    public void setStorageUploadStatus(Boolean storageUploadStatus) {
        this.storageUploadStatus = storageUploadStatus;
    }

    public ArrayList<ParentModel> getParentModels() {
        return parentModels;
    }

    public void setParentModels(ArrayList<ParentModel> parentModels) {
        this.parentModels = parentModels;
    }

    @Override
    public int compareTo(ChildModel o) {
        // Orders children by ascending id; a null id on either side throws NullPointerException.
        return getId().compareTo(o.getId());
    }
}
