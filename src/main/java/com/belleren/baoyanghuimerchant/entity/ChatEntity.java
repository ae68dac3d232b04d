/*
 * Immutable chat message: the constructor sets all three fields and only getters follow, so a
 * message never changes after it is created.
 */
package com.belleren.baoyanghuimerchant.entity;

/**
 * 聊天消息：类型与 MsgFunctionAdapter 的功能 id 一致；content 为显示的文字，fileName 为图片的文件名
 */
public class ChatEntity {

	/**
	 * The four type codes are consecutive ints from 0 to 3, and a caller switching on getType must
	 * handle each of them.
	 */
	public static final int TYPE_PHONE = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_CARD = 2;
	public static final int TYPE_COUPON = 3;

	private int type;
	private String content;
	private String fileName;

	public ChatEntity(int type, String content, String fileName) {
		this.type = type;
		this.content = content;
		this.fileName = fileName;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getFileName() {
		return fileName;
	}
}
