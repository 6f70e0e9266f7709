/*
 * A type code paired with its text; how the text is read depends on the type.
 */
package net.galvelix.service.entity;

/**
 * 富文本消息的一项: type 1 文字, 2 表情(资源串), 3 图片(文件路径), 4 语音(文件路径)
 */
public class ChatRoomRichMsgItem {

	private int type;
	private String text;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
