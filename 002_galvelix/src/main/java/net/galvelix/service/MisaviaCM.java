/*
 * Static shortcuts that forward chat actions to the ChatCenter singleton unchanged. Each send
 * method takes the target id and a text, picture or voice string. startRecording hands back
 * ChatCenter's recorder, and the load methods fill the chat cache for one conversation.
 */
package net.galvelix.service;

import com.misavia.voice.ExtAudioRecorder;

import net.galvelix.service.api.ChatCenter;

public class MisaviaCM {
	public static void sendPic(Long sTo, String pic){
		ChatCenter.getInstance().sendPic(sTo,pic);
	}
	public static void sendVoice(Long sTo, String voice){
		ChatCenter.getInstance().sendVoice(sTo,voice);
	}
	public static void sendText(Long sTo, String text){
		ChatCenter.getInstance().sendText(sTo,text);
	}
	
	
	/**
	 * The group variants take the same Long parameter sTo, but it holds a group id rather than a
	 * user id.
	 */
	public static void sendGroupPic(Long sTo, String pic){
		ChatCenter.getInstance().sendGroupPic(sTo,pic);
	}
	public static void sendGroupVoice(Long sTo, String voice){
		ChatCenter.getInstance().sendGroupVoice(sTo,voice);
	}
	public static void sendGroupText(Long sTo, String text){
		ChatCenter.getInstance().sendGroupText(sTo,text);
	}
	public static ExtAudioRecorder startRecording(){
		return ChatCenter.getInstance().startRecording();
	}
	/**
	 * The group and person loaders take the group id and the user id respectively.
	 */
	public static void loadGroupChatDiscCache(Long groupid){
		ChatCenter.getInstance().loadGroupChatDiscCache(groupid);
	}
	public static void loadPersonChatDiscCache(Long uid){
		ChatCenter.getInstance().loadPersonChatDiscCache(uid);
	}
}
