/*
 * Carries one customer comment on a place, with its scores, text and times, as a Serializable bean
 * whose accessors store and return values unchanged.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;

public class PlaceCommentInfo implements Serializable {
    /**
     * The comment id is a string, and nothing here checks that it is present or unique.
     */
    private String placeCommentId;
    private String customerName;
    /**
     * The score fields are strings rather than numbers, as is avgscore, so nothing here checks
     * their range or format and callers must parse them before doing arithmetic.
     */
    private String manner;
    private String response;
    private String quality;
    private String generalSatisfaction;
    /**
     * comment and message are separate text fields, and commentTime and releaseTime are separate
     * time strings, and this class does not relate one to the other.
     */
    private String comment;
    private String commentTime;
    /**
     * The average is stored as given, not computed here from the individual scores, so it can
     * disagree with them.
     */
    private String avgscore;
    private String message;
    private String releaseTime;

    public String getPlaceCommentId() {
        return placeCommentId;
    }

    public void setPlaceCommentId(String placeCommentId) {
        this.placeCommentId = placeCommentId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getManner() {
        return manner;
    }

    public void setManner(String manner) {
        this.manner = manner;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getGeneralSatisfaction() {
        return generalSatisfaction;
    }

    public void setGeneralSatisfaction(String generalSatisfaction) {
        this.generalSatisfaction = generalSatisfaction;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getAvgscore() {
        return avgscore;
    }

    public void setAvgscore(String avgscore) {
        this.avgscore = avgscore;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

}
