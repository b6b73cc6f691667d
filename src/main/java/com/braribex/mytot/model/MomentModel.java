/*
 * Serializable model of a single moment for a child: its caption, type, privacy string, the full
 * ordered list of media IDs it owns and the MediaModel objects loaded so far. mediaIDs and
 * mediaModels work as a pair: mediaModels is treated as the already-downloaded prefix of mediaIDs,
 * so the download helpers compare their sizes and slice the remaining IDs by index. Both lists
 * must be set before calling the count, download or date helpers, because those dereference them
 * without null checks.
 */
package com.braribex.mytot.model;

import android.content.Context;

import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.utils.MomentType;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class MomentModel implements Serializable {
    private Integer id;
    private Integer childID;
    private Integer childMilestoneID;
    private String privacyAccess;
    /**
     * Kept as a raw string and turned into a MomentType only in getMomentType.
     */
    private String momentType;
    private String mediaServerSite;
    private String caption;
    private ArrayList<Integer> mediaIDs;
    private DateTime firstListServerResponseTime;
    private ArrayList<MediaModel> mediaModels;
    private Integer mediaTagID;
    private Boolean admin;

    public MomentModel() {
    }

    public MomentModel(Integer id, ArrayList<Integer> mediaIDs) {
        this.id = id;
        this.mediaIDs = mediaIDs;
    }

    public MomentModel(Integer id, String caption) {
        this.id = id;
        this.caption = caption;
    }

    public MomentModel(ArrayList<Integer> mediaIDs, Integer mediaTagID) {
        this.mediaIDs = mediaIDs;
        this.mediaTagID = mediaTagID;
    }

    public MomentModel(String momentType, String caption, Integer childID) {
        this.momentType = momentType;
        this.caption = caption;
        this.childID = childID;
    }

    public MomentModel(Integer id, Integer childID, String caption) {
        this.id = id;
        this.childID = childID;
        this.caption = caption;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public MomentType getMomentType() {
        // Enum.valueOf throws NullPointerException when momentType is unset, and
        // IllegalArgumentException when the string matches no MomentType constant name exactly.
        return MomentType.valueOf(momentType);
    }

    public void setMomentType(String momentType) {
        this.momentType = momentType;
    }

    public String getMediaServerSite() {
        return mediaServerSite;
    }

    public void setMediaServerSite(String mediaServerSite) {
        this.mediaServerSite = mediaServerSite;
    }

    public ArrayList<Integer> getMediaIDs() {
        return mediaIDs;
    }

    public void setMediaIDs(ArrayList<Integer> mediaIDs) {
        this.mediaIDs = mediaIDs;
    }

    public int getAllMediaCount() {
        return mediaIDs.size();
    }

    public ArrayList<MediaModel> getMediaModels() {
        return mediaModels;
    }

    public void setMediaModels(ArrayList<MediaModel> mediaModels) {
        this.mediaModels = mediaModels;
    }

    public Integer getMediaTagID() {
        return mediaTagID;
    }

    public void setMediaTagID(Integer mediaTagID) {
        this.mediaTagID = mediaTagID;
    }

    public Integer getChildMilestoneID() {
        return childMilestoneID;
    }

    public void setChildMilestoneID(Integer childMilestoneID) {
        this.childMilestoneID = childMilestoneID;
    }

    public boolean isAllMediaDownloaded() {
        return mediaModels.size() == mediaIDs.size();
    }

    /**
     * Returns the IDs after the first mediaModels.size() entries, copied into a new list so later
     * edits do not touch mediaIDs. For example, 5 IDs with 2 loaded models give the IDs at indexes
     * 2, 3 and 4, and equal sizes give an empty list. Having more models than IDs makes subList
     * throw IndexOutOfBoundsException.
     */
    public ArrayList<Integer> getNextMediaIDsForDownload(Context context) {
        return new ArrayList<>(mediaIDs.subList(mediaModels.size(), mediaIDs.size()));
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public DateTime getFirstListServerResponseTime() {
        return firstListServerResponseTime;
    }

    public void setFirstListServerResponseTime(DateTime firstListServerResponseTime) {
        this.firstListServerResponseTime = firstListServerResponseTime;
    }

    public Integer getChildID() {
        return childID;
    }

    public void setChildID(Integer childID) {
        this.childID = childID;
    }

    public String getPrivacyAccess() {
        return privacyAccess;
    }

    public void setPrivacyAccess(String privacyAccess) {
        this.privacyAccess = privacyAccess;
    }

    /**
     * Reads the last loaded media item, which is the earliest only if mediaModels is ordered
     * newest first, as getLatestMediaDate's use of index 0 also expects. An empty list throws
     * IndexOutOfBoundsException.
     */
    public DateTime getEarliestMediaDate() {
        return mediaModels.get(mediaModels.size() - 1).getCreationDate();
    }

    public DateTime getLatestMediaDate() {
        return mediaModels.get(0).getCreationDate();
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }
}
