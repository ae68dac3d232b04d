/*
 * Holds one merchant's listing data as a plain Serializable bean: names, ids, contact numbers,
 * location text, discount markers, rating and counts. Every field has just a getter and a setter,
 * with no checks or conversion, so whatever a caller stores is returned unchanged. The class has
 * no behaviour beyond carrying these values between parts of the app.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;

/**
 * 商家信息
 */

public class MerchantInfo2 implements Serializable {

    /**商家单位名称*/
    private String placeName;
    /**
     * The place id is stored apart from merchantId, and nothing here checks that the two agree.
     */
    private String merchantPlaceId;
    /**商家id*/
    private String merchantId;
    private String address;
    /**
     * The mobile number here and officePhone, declared further down, are separate free-text
     * strings, and neither is validated or formatted.
     */
    private String mobile;
    /**授权等级**/
    private String authLevel;
    /**
     * This is an int, so a count that was never set reads 0 rather than null, unlike the String
     * fields.
     */
    private int couponsNum;
    /**是否有优惠码*/
    private String hasDiscountCode;
    /**是否有优惠时间*/
    private String hasDiscountTime;
    /**商家评分*/
    private double evaluation;

    /**
     * Held as a string, and this class does no lookup to turn it into a readable name.
     */
    private String businessItem;

    /**是否验证过商家*/
    private int authenticationFlg;

    /**GPS地址*/
    private String gpsLocation;

    private String roadNearby;

    private String areaNum;

    /**
     * Only a name string is stored here, not image data.
     */
    private String imageName;


    /**
     * Both counters are ints that default to 0, so a zero can mean either that there are none or
     * that the value was never set.
     */
    private int commentCount;
    private int praiseCount;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * The discount markers are strings rather than booleans, so this class does not interpret them
     * and any comparison is left to the caller.
     */
    public String getHasDiscountCode() {
        return hasDiscountCode;
    }

    public void setHasDiscountCode(String hasDiscountCode) {
        this.hasDiscountCode = hasDiscountCode;
    }

    /**
     * The rating is a double that defaults to 0.0, which cannot be told apart from a real rating
     * of zero.
     */
    public double getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(double evaluation) {
        this.evaluation = evaluation;
    }

    public String getBusinessItem() {
        return businessItem;
    }

    public void setBusinessItem(String businessItem) {
        this.businessItem = businessItem;
    }

    /**
     * This is an int flag rather than a boolean, and no range is enforced, so any int set here
     * comes back unchanged.
     */
    public int getAuthenticationFlg() {
        return authenticationFlg;
    }

    public void setAuthenticationFlg(int authenticationFlg) {
        this.authenticationFlg = authenticationFlg;
    }

    public String getHasDiscountTime() {
        return hasDiscountTime;
    }

    public void setHasDiscountTime(String hasDiscountTime) {
        this.hasDiscountTime = hasDiscountTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMerchantPlaceId() {
        return merchantPlaceId;
    }

    public void setMerchantPlaceId(String merchantPlaceId) {
        this.merchantPlaceId = merchantPlaceId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * The GPS location is a single string, and this class does not split it into coordinates.
     */
    public String getGpsLocation() {
        return gpsLocation;
    }

    public void setGpsLocation(String gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public String getRoadNearby() {
        return roadNearby;
    }

    public void setRoadNearby(String roadNearby) {
        this.roadNearby = roadNearby;
    }

    public String getAreaNum() {
        return areaNum;
    }

    public void setAreaNum(String areaNum) {
        this.areaNum = areaNum;
    }

    /**
     * 办公电话
     */
    private String officePhone;

    public String getOfficePhone() {
        return officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public int getCouponsNum() {
        return couponsNum;
    }

    public void setCouponsNum(int couponsNum) {
        this.couponsNum = couponsNum;
    }

    public String getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(String authLevel) {
        this.authLevel = authLevel;
    }
}
