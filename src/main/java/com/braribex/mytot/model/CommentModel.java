package com.braribex.mytot.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A comment on a media item. A new comment carries only the media id and the text; the server
 * answers with the id, the creator and the creation date filled in.
 */
public class CommentModel implements Serializable {
    private Integer id;
    private Integer mediaID;
    private String text;
    private UserModel creator;
    private DateTime creationDate;

    public CommentModel() {
    }

    public CommentModel(Integer mediaID, String text) {
        this.mediaID = mediaID;
        this.text = text;
    }

    public Integer getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public UserModel getCreator() {
        return creator;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }
}
