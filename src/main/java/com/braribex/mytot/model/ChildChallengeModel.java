/*
 * Holds one child challenge: its id, the ordered media IDs it needs and the media models loaded
 * for them so far. Loading is tracked by count: the first n IDs are taken as covered by the n
 * models, so models must be added in ID order. Both lists must be set before the download helpers
 * run, because those helpers read their sizes directly.
 */
package com.braribex.mytot.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChildChallengeModel implements Serializable {

    private Integer id;
    private String mediaServerSite;
    private ArrayList<Integer> mediaIDs;
    private ArrayList<ChildChallengeMediaModel> childChallengeMediaModels;
    private Integer mediaCountForResult;
    private String resultUrl;

    public ChildChallengeModel(){
        super();
    }

    public ChildChallengeModel(Integer id, String mediaServerSite) {
        this.id=id;
        this.mediaServerSite = mediaServerSite;
    }

    public ChildChallengeModel(Integer id, ArrayList<Integer> mediaIDs) {
        this.id = id;
        this.mediaIDs = mediaIDs;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public ArrayList<ChildChallengeMediaModel> getChildChallengeMediaModels() {
        return childChallengeMediaModels;
    }

    public void setChildChallengeMediaModels(ArrayList<ChildChallengeMediaModel> childChallengeMediaModels) {
        this.childChallengeMediaModels = childChallengeMediaModels;
    }

    public ChildChallengeMediaModel getChildChallengeMediaModel(int mediaPosition) {
        // Returns null for an unset or empty list or a negative position; a position at or past
        // the size still throws IndexOutOfBoundsException.
        if(childChallengeMediaModels==null || childChallengeMediaModels.size()==0 || mediaPosition<0){
            return null;
        }
        return childChallengeMediaModels.get(mediaPosition);
    }

    /**
     * Removes the model and its ID together so the two lists keep their count-based match.
     */
    public void deleteChildChallengeMediaModel(ChildChallengeMediaModel childChallengeMediaModel) {
        this.childChallengeMediaModels.remove(childChallengeMediaModel);
        this.mediaIDs.remove(childChallengeMediaModel.getId());
    }

    public boolean isAllMediaDownloaded(){
        // Reports done when the counts match, e.g. 5 IDs and 5 models.
        return childChallengeMediaModels.size()==mediaIDs.size();
    }

    public ArrayList<Integer> getNextMediaIDsForDownload(){
        // Example: 5 IDs and 2 models give a copy of the IDs at positions 2, 3 and 4. Being a
        // copy, it can be changed without touching mediaIDs. More models than IDs makes subList
        // throw.
        return new ArrayList<>(mediaIDs.subList(childChallengeMediaModels.size(), mediaIDs.size()));
    }

    public Integer getMediaCountForResult() {
        return mediaCountForResult;
    }

    public void setMediaCountForResult(Integer mediaCountForResult) {
        this.mediaCountForResult = mediaCountForResult;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

}
