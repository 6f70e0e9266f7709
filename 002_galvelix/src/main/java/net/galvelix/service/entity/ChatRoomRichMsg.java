/*
 * Models one chat message as an ordered list of text, emotion, picture and voice items, and turns
 * it into and out of a length-prefixed byte format. The setters for text, picture and voice each
 * add items and set the message type. getFormatSend packs the items into bytes for sending, and
 * initContents parses received bytes back into items and saved media files. setStatus pushes each
 * status change to the IM listeners held in EbCache.
 */
package net.galvelix.service.entity;

import android.annotation.SuppressLint;

import com.misavia.ui.utils.AbBitmapUtils;
import com.misavia.ui.utils.ImageLoader;
import com.misavia.utils.FileUtils;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galvelix.eb.constants.EBConstants;
import net.galvelix.eb.signlistener.MisaviaIMListenerInterface;
import net.galvelix.service.api.UserCenter;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.cache.FileCacheUtils;
import net.galvelix.service.constants.ApiConstants;

import org.apache.commons.lang.StringUtils;

@SuppressLint("NewApi")
public class ChatRoomRichMsg {
	
	private int id;
	private Long msgid; 
	private Long chatid; 
	private long msgTime; 
	private Long sender; 
	private Long toUid;

	/**
	 * Mirrors the message's text. initContents builds it by appending text pieces and emotion
	 * codes in brackets.
	 */
	private String text;
    private String picPath;
    private String voicePath;
    /**
     * Flags a message created locally; only in memory.
     */
    @Transient
    private boolean newMsg=false;
    private int type;
    private int chatType;

	@Transient
	public static final int CHATTYPE_PERSON=0;
	@Transient
	public static final int CHATTYPE_GROUP=1;
	@Transient
	public static final int CHATROOMRICHMSG_TYPE_RICH = 12;
	@Transient
	public static final int CHATROOMRICHMSG_TYPE_PIC = 0;
	@Transient
	public static final int CHATROOMRICHMSG_TYPE_VOICE = 11;
    /**
     * Ordered parts of the message. Both getFormatSend and getTipHtml walk this list in insertion
     * order, so the order in which items are added is the order in which they are sent and shown.
     */
    @Transient
    private Vector<ChatRoomRichMsgItem> items=new Vector<ChatRoomRichMsgItem>();
    @Transient
    private int status;
    
	public boolean isNewMsg() {
		return newMsg;
	}

	public void setNewMsg(boolean newMsg) {
		this.newMsg = newMsg;
	}
    
	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}
	
	/**
	 * Empty constructor, so these fields must be filled through the setters.
	 */
	public ChatRoomRichMsg(){
		
	}

	/**
	 * Sets the status field directly instead of calling setStatus, so no listener is notified at
	 * construction time.
	 */
	public ChatRoomRichMsg(Long msgid, Long chatid, Long sender, Long to) {
		this.msgid=msgid;
		this.chatid=chatid;
		this.sender=sender;
		this.toUid = to;
		this.msgTime = System.currentTimeMillis();
		this.status = 1;
		this.newMsg=true;
	}

	/**
	 * Sets the sender to the current user from UserCenter and marks the message as being sent.
	 * Like the other constructor, it does not notify listeners.
	 */
	public ChatRoomRichMsg(Long to) {
		this.toUid = to;
		this.sender=UserCenter.getInstance().getUserid();
		this.msgTime = System.currentTimeMillis();
		this.status = EBConstants.SEND_STATUS_ING;
		this.newMsg=true;
	}
	public String getText() {
		return text;
	}

	/**
	 * Splits the text into text and emotion items. The items accumulate, so calling this twice
	 * appends both texts; whichever of the text, picture or voice setters runs last decides the
	 * type.
	 */
	public void setText(String text) {
		this.text = text;
		addMsg(text);
		type = CHATROOMRICHMSG_TYPE_RICH;
	}
	
	public void setPicPath(String picPath) {
		this.picPath = picPath;
		addPic(picPath);
		type = CHATROOMRICHMSG_TYPE_PIC;
	}

	public String getPicPath() {
		return picPath;
	}
	
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
		addVoice(voicePath);
		type = CHATROOMRICHMSG_TYPE_VOICE;
	}
	
	public String getVoicePath() {
		return voicePath;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Walks the regex matches from left to right. Any stretch before a match becomes a text item,
	 * and each match, minus its first and last character, becomes an emotion item. For example,
	 * "ab" + match + "c" yields text "ab", one emotion and text "c". Blank or null input adds
	 * nothing.
	 */
	private void addMsg(String text) {
		if (StringUtils.isNotBlank(text)) {
			Pattern pat = Pattern.compile(EBConstants.RESOURCE_SPLIT_REG);// 1358;1:26;1396322878725_9490.gif;
			Matcher mat = pat.matcher(text);
			int startIndex = 0;
			while (mat.find()) {
				if (startIndex != mat.start()) {
					addText(text.substring(startIndex, mat.start()));
				}
				String resCode = mat.group().substring(1,
						mat.group().length() - 1);
				addEmotion(resCode);
				startIndex = mat.end();

			}
			if (startIndex != text.length()) {
				addText(text.substring(startIndex, text.length()));
			}
		}
	}
	
	/**
	 * Builds a short preview. Text is appended as is, and an emotion becomes an img tag naming the
	 * resource id looked up from the id before the first ";". If that lookup returns null, nothing
	 * is added for the emotion. Pictures and voice become fixed placeholder phrases.
	 */
	public String getTipHtml(){
		StringBuffer html = new StringBuffer();
		Enumeration<ChatRoomRichMsgItem> itemEnum = items.elements();
		while (itemEnum.hasMoreElements()) {
			ChatRoomRichMsgItem item = itemEnum.nextElement();
			if(item.getType()==EBConstants.CHATROOMRICHMSGITEM_TYPE_TEXT){
				html.append(item.getText());
			}else if(item.getType()==EBConstants.CHATROOMRICHMSGITEM_TYPE_EMOTION){
				String resCode = item.getText();
				String[] ress = resCode.split(";");
				Resource res = EbCache.getInstance().getSysDataCache().getEmotions(Long.valueOf(ress[0]));
				if(res!=null){
					html.append("<img src='"+res.getRes_id()+"'/>");
				}
			}else if(item.getType()==EBConstants.CHATROOMRICHMSGITEM_TYPE_PIC){
				html.append("发送了一张图片");
			}else if(item.getType()==EBConstants.CHATROOMRICHMSGITEM_TYPE_VOICE){
				html.append("一段语音");
			}
		}
		return html.toString();
		
	}

	private void addEmotion(String resourseCode) {
		ChatRoomRichMsgItem item = new ChatRoomRichMsgItem();
		item.setText(resourseCode);
		item.setType(EBConstants.CHATROOMRICHMSGITEM_TYPE_EMOTION);
		items.add(item);
	}

	private void addText(String text) {
		ChatRoomRichMsgItem item = new ChatRoomRichMsgItem();
		item.setText(text);
		item.setType(EBConstants.CHATROOMRICHMSGITEM_TYPE_TEXT);
		items.add(item);
	}

	private void addPic(String filePathName) {
		ChatRoomRichMsgItem item = new ChatRoomRichMsgItem();
		item.setText(filePathName);
		item.setType(EBConstants.CHATROOMRICHMSGITEM_TYPE_PIC);
		items.add(item);
	}
	
	private void addVoice(String filePathName) {
		ChatRoomRichMsgItem item = new ChatRoomRichMsgItem();
		item.setText(filePathName);
		item.setType(EBConstants.CHATROOMRICHMSGITEM_TYPE_VOICE);
		items.add(item);
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Each call notifies every listener currently in the listener cache, passing this message,
	 * even if the status has not changed.
	 */
	public void setStatus(int status) {
		this.status = status;
		Collection<MisaviaIMListenerInterface> listeners = EbCache.getInstance()
				.getListenerCache().getImlistener();
		for (MisaviaIMListenerInterface listener : listeners) {
			listener.onSendStatusChanged(this);
		}
	} 
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Long getToUid() {
		return toUid;
	}

	public void setToUid(Long toUid) {
		this.toUid = toUid;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public Long getMsgid() {
		return msgid;
	}

	public void setMsgid(Long msgid) {
		this.msgid = msgid;
	}

	public Long getChatid() {
		return chatid;
	}

	public void setChatid(Long chatid) {
		this.chatid = chatid;
	}

	public Long getSender() {
		return sender;
	}

	public void setSender(Long sender) {
		this.sender = sender;
	}

	/**
	 * Parses the layout that getFormatSend writes: "<n>," then n bytes of segments, then the raw
	 * object bytes. Segments are "t,<len>,<text>", "r,<len>,<code>" or "o,<len>,". For example,
	 * "6,t,2,hi" gives n=6 and a single text item "hi".
	 */
	public void initContents(byte[] fileBytes) {
		if (fileBytes == null || fileBytes.length == 0)
			return;
		byte splipByte = ",".getBytes()[0];
		int textSize = 0;
		int startIndex = 0;
		// The header is the digits before the first comma. If there is no comma, textSize stays 0,
		// startIndex stays 0, and the whole input is treated as object bytes.
		for (int i = 0; i < fileBytes.length; i++) {
			if (fileBytes[i] == splipByte) {
				textSize = Integer.valueOf(new String(Arrays.copyOfRange(
						fileBytes, 0, i)));
				startIndex = i + 1;
				break;
			}
		}
		byte[] textBytes = Arrays.copyOfRange(fileBytes, startIndex,
				startIndex + textSize);
		byte[] oBytes = Arrays.copyOfRange(fileBytes, startIndex + textSize,
				fileBytes.length);
		// 切割text
		List<Integer> pics = new ArrayList<Integer>();
		for (int i = 0; i < textBytes.length; i++) {
			if (textBytes[i] == "t".getBytes()[0]) {// 文字
				// Segment lengths start at i+2, which skips the tag byte and its comma. Setting i
				// to j+size, followed by the loop's i++, puts the scan on the first byte after the
				// payload.
				for (int j = i + 2; j < textBytes.length; j++) {
					if (textBytes[j] == splipByte) {
						int size = Integer.valueOf(new String(Arrays
								.copyOfRange(textBytes, i + 2, j)));
						String temp = new String(Arrays.copyOfRange(textBytes,
								j + 1, j + 1 + size));
						addText(temp);
						if (this.text == null) {
							this.text = temp;
						} else {
							this.text += temp;
						}
						i = j + size;
						break;
					}
				}
			} else if (textBytes[i] == "r".getBytes()[0]) {// 资源
				for (int j = i + 2; j < textBytes.length; j++) {
					if (textBytes[j] == splipByte) {
						int size = Integer.valueOf(new String(Arrays
								.copyOfRange(textBytes, i + 2, j)));
						String resCode = new String(Arrays.copyOfRange(
								textBytes, j + 1, j + 1 + size));
						String[] ress = resCode.split(";");
						// Emotion codes are split on ";". The first field is the numeric resource
						// id, and when no cached file exists for it, the second field is passed to
						// UserCenter.loadResource.
						if(!FileCacheUtils.hasEmotionFile(Long.valueOf(ress[0]))){
							UserCenter.getInstance().loadResource(Long.valueOf(ress[0]), ress[1]);							
						}
						addEmotion(resCode);
						if (this.text == null) {
							this.text = "["+resCode+"]";
						} else {
							this.text += "["+resCode+"]";
						}
						i = j + size;
						break;
					}
				}
			} else if (textBytes[i] == "o".getBytes()[0]) {// 文件
				for (int j = i + 2; j < textBytes.length; j++) {
					if (textBytes[j] == splipByte) {
						int size = Integer.valueOf(new String(Arrays
								.copyOfRange(textBytes, i + 2, j)));
						pics.add(size);
						// Object segments carry no payload inside the text block; only their
						// length is recorded here, and the bytes are cut from oBytes below.
						i = j;
						break;
					}
				}
			}
		}
		// 切割obj
		int sindex = 0;
		// Objects are taken from oBytes in the same order as their "o" segments. Whether an object
		// is saved as a picture or as a voice depends on the type field as it stands before this
		// call, so type must already be set. With any other type, the bytes are skipped and
		// nothing is saved.
		for (int i = 0; i < pics.size(); i++) {
			int olen = pics.get(i);
			byte[] picBytes = Arrays.copyOfRange(oBytes, sindex, sindex + olen);
			// The file name is the msgid followed by the current time in milliseconds.
			String name = msgid+""+System.currentTimeMillis();
			if(type==CHATROOMRICHMSG_TYPE_PIC){
				FileUtils.save(picBytes, FileCacheUtils.getChatImgPath(), name);
				addPic(FileCacheUtils.getChatImgPath()+name);
				picPath = FileCacheUtils.getChatImgPath()+name;
			}else if(type==CHATROOMRICHMSG_TYPE_VOICE){
				FileUtils.save(picBytes, FileCacheUtils.getChatVoicePath(), name);
				addVoice(FileCacheUtils.getChatVoicePath()+name);
				voicePath = FileCacheUtils.getChatVoicePath()+name;
			}
			sindex += olen;
		}
		// With no object segments, the message is marked as a rich text message.
		if(pics.size()==0){
			type = CHATROOMRICHMSG_TYPE_RICH;			
		}
	}

	/**
	 * Packs the items into the format that initContents reads. Text lengths count UTF-8 bytes,
	 * emotion lengths count the code's characters, and each picture or voice adds an "o,<len>,"
	 * marker while its bytes are queued. The body is then prefixed with its own byte length and a
	 * comma, and the object bytes are appended in item order.
	 */
	public byte[] getFormatSend() {
		StringBuffer buf = new StringBuffer();
		int oLength = 0;
		List<byte[]> objectList = new ArrayList<byte[]>();
		Enumeration<ChatRoomRichMsgItem> itemEnum = items.elements();
		while (itemEnum.hasMoreElements()) {
			ChatRoomRichMsgItem item = itemEnum.nextElement();
			if (item.getType() == EBConstants.CHATROOMRICHMSGITEM_TYPE_TEXT) {
				buf.append("t,");
				try {
					buf.append(item.getText().getBytes("utf-8").length + ",");
				} catch (UnsupportedEncodingException e) {
					buf.append(item.getText().length() + ",");
				}
				buf.append(item.getText());
			} else if (item.getType() == EBConstants.CHATROOMRICHMSGITEM_TYPE_EMOTION) {
				buf.append("r,");
				buf.append(item.getText().length() + ",");
				buf.append(item.getText());
			} else if (item.getType() == EBConstants.CHATROOMRICHMSGITEM_TYPE_PIC) {
				// Pictures are loaded at ApiConstants.CHAT_IMG_WIDTH and compressed before
				// packing, so the sent bytes are not the original file.
				byte[] objbyte = AbBitmapUtils.compressImage(ImageLoader.getInstance().getBitmap(item.getText(), ApiConstants.CHAT_IMG_WIDTH));
				objectList.add(objbyte);
				buf.append("o,");
				buf.append(objbyte.length + ",");
				oLength += objbyte.length;
			}else if (item.getType() == EBConstants.CHATROOMRICHMSGITEM_TYPE_VOICE){
				// If a voice file cannot be read, the exception is swallowed, and that item adds
				// neither a marker nor bytes.
				try {
					byte[] objbyte = FileUtils.getBytesFromFile(new File(item.getText()));
					objectList.add(objbyte);
					buf.append("o,");
					buf.append(objbyte.length + ",");
					oLength += objbyte.length;
				} catch (Exception e) {	}
			}
		}
		byte[] bufBytes;
		try {
			bufBytes = buf.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			bufBytes = buf.toString().getBytes();
		}
		// The header holds only ASCII digits and a comma, so top.length() equals its byte count,
		// which the copies below rely on.
		String top = bufBytes.length + ",";
		byte[] packed = new byte[top.length() + bufBytes.length + oLength];
		System.arraycopy(top.getBytes(), 0, packed, 0, top.length());
		System.arraycopy(bufBytes, 0, packed, top.length(), bufBytes.length);
		int index = top.length() + bufBytes.length;
		for (byte[] objbyte : objectList) {
			System.arraycopy(objbyte, 0, packed, index, objbyte.length);
			index += objbyte.length;
		}
		return packed;
	}

}
