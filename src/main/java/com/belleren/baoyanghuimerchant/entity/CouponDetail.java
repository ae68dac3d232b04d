/*
 * Serializable holder for the full description of one coupon: name, prices, stock, usage rules and
 * times, plus its images and package lines. Java serialization of this object also writes both
 * lists, which works because CouponImageSet and CouponDetailSet are Serializable too. All values
 * are stored exactly as set, and no field is parsed or checked here.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券详情
 */
public class CouponDetail implements Serializable {

	private String couponName;
	private String subTitle;
	/**
	 * Both prices default to 0.0 when they are never set, so a zero price cannot be told apart
	 * from a missing one.
	 */
	private double originalPrice;
	private double discountPrice;
	/** 剩余数量，文字 "0" 表示已售完 */
	private String remainCount;
	/** 0 周末、法定节假日不可用，1 通用 */
	private int isHolidayUsable;
	/** 发布时间、到期时间，yyyy-MM-dd... */
	private String publicTime;
	/**
	 * Kept as text with no date parsing in this class, so any comparison with the current time
	 * must parse the string first.
	 */
	private String expirationTime;
	/**
	 * usablePeriod, orderNote, serviceRegulations and shareUrl are free text, returned unchanged.
	 */
	private String usablePeriod;
	private String orderNote;
	private String serviceRegulations;
	private String shareUrl;
	/**
	 * Both lists start empty, so a fresh detail returns empty lists rather than null; the setters
	 * replace the list reference, so passing null brings null back.
	 */
	private List<CouponImageSet> couponImageSet = new ArrayList<CouponImageSet>();
	private List<CouponDetailSet> couponDetailSet = new ArrayList<CouponDetailSet>();

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(String remainCount) {
		this.remainCount = remainCount;
	}

	/**
	 * The field defaults to 0, so a detail whose flag was never set reads as not usable on
	 * weekends and holidays.
	 */
	public int getIsHolidayUsable() {
		return isHolidayUsable;
	}

	public void setIsHolidayUsable(int isHolidayUsable) {
		this.isHolidayUsable = isHolidayUsable;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getUsablePeriod() {
		return usablePeriod;
	}

	public void setUsablePeriod(String usablePeriod) {
		this.usablePeriod = usablePeriod;
	}

	public String getOrderNote() {
		return orderNote;
	}

	public void setOrderNote(String orderNote) {
		this.orderNote = orderNote;
	}

	public String getServiceRegulations() {
		return serviceRegulations;
	}

	public void setServiceRegulations(String serviceRegulations) {
		this.serviceRegulations = serviceRegulations;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public List<CouponImageSet> getCouponImageSet() {
		return couponImageSet;
	}

	public void setCouponImageSet(List<CouponImageSet> couponImageSet) {
		this.couponImageSet = couponImageSet;
	}

	public List<CouponDetailSet> getCouponDetailSet() {
		return couponDetailSet;
	}

	public void setCouponDetailSet(List<CouponDetailSet> couponDetailSet) {
		this.couponDetailSet = couponDetailSet;
	}
}
