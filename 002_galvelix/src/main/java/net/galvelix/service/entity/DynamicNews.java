/*
 * Keeps one conversation entry: init or update replace its latest tip, and noRead, update and
 * readAll move the unread count.
 */
package net.galvelix.service.entity;

/**
 * 动态消息(会话历史): 每个会话对象(用户或群组 sender)一条, 记最后一条消息的提示与未读数
 */
public class DynamicNews {

	private int id;
	private Long sender;
	private String name;
	private String content;
	private long time;
	/**
	 * 0 个人会话, 1 群组会话
	 */
	private int type;
	private int noReadNum;

	public DynamicNews() {
	}

	public DynamicNews(Long sender) {
		this.sender = sender;
	}

	/**
	 * Leaves sender and noReadNum unchanged, so it resets only the shown tip.
	 */
	public void init(String name, String content, long time, int type) {
		this.name = name;
		this.content = content;
		this.time = time;
		this.type = type;
	}

	/**
	 * 同一会话的新动态: 换成新消息的提示, 未读数累加
	 */
	public void update(DynamicNews news) {
		init(news.name, news.content, news.time, news.type);
		// Counts add rather than replace: 3 unread plus an update carrying 1 gives 4; the incoming
		// sender is ignored.
		noReadNum += news.noReadNum;
	}

	public void noRead() {
		noReadNum++;
	}

	public void readAll() {
		noReadNum = 0;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Long getSender() {
		return sender;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	public long getTime() {
		return time;
	}
	public int getType() {
		return type;
	}
	public int getNoReadNum() {
		return noReadNum;
	}
}
