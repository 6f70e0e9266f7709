/*
 * Holds a card's text, fixed at construction since no setter exists.
 */
package net.galvelix.service.entity;

/**
 * 发送者名片, 保存服务器发来的 f-info 原文
 */
public class CardInfo {

	private String info;

	public CardInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}
}
