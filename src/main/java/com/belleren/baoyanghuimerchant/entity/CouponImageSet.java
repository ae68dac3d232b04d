/*
 * Serializable wrapper for one image name, kept in CouponDetail's couponImageSet so that the whole
 * detail can be serialized.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;

/**
 * 优惠券的一张图片（文件名或完整地址）
 */
public class CouponImageSet implements Serializable {

	private String imageName;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
