/*
 * Immutable value holding one timeline entry's user, creation time, text, media and profile image
 * URL, all as strings fixed by the constructor.
 */
package net.bratalio.sns;

/**
 * One entry of a user's timeline or feed.
 */
public class SNSTimeLineItem {

	public final String user;
	public final String createdAt;
	public final String text;
	public final String media;
	public final String profileImageUrl;

	public SNSTimeLineItem(String user, String createdAt, String text, String media, String profileImageUrl) {
		this.user = user;
		this.createdAt = createdAt;
		this.text = text;
		this.media = media;
		this.profileImageUrl = profileImageUrl;
	}
}
