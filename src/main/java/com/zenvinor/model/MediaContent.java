/*
 * Data holder for one media content item: a title, a type and seven field_ strings for body text,
 * topic, video thumbnail, video source, author, publication date and source. The constructor takes
 * all nine values in declaration order. Because every parameter is a String, swapped arguments
 * still compile, so call sites must follow that order exactly. The getters and setters read and
 * write each field directly, with no checks, so null or empty values pass through unchanged.
 */
package com.zenvinor.model;

public class MediaContent {
	private String title;
	private String type;
	private String field_content;
	private String field_topic;
	private String field_video_thumbnail;
	private String field_video_src;
	private String field_author;
	/**
	 * Kept as text with no parsing or validation, so its format is whatever the supplier of the
	 * value provides.
	 */
	private String field_publication_date;
	private String field_source;
	
	/**
	 * Assigns each argument to the field of the same name; none are copied, trimmed or checked.
	 */
	public MediaContent(String title, String type, String field_content,
			String field_topic, String field_video_thumbnail,
			String field_video_src, String field_author,
			String field_publication_date, String field_source) {
		super();
		this.title = title;
		this.type = type;
		this.field_content = field_content;
		this.field_topic = field_topic;
		this.field_video_thumbnail = field_video_thumbnail;
		this.field_video_src = field_video_src;
		this.field_author = field_author;
		this.field_publication_date = field_publication_date;
		this.field_source = field_source;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getField_content() {
		return field_content;
	}
	public void setField_content(String field_content) {
		this.field_content = field_content;
	}
	public String getField_topic() {
		return field_topic;
	}
	public void setField_topic(String field_topic) {
		this.field_topic = field_topic;
	}
	public String getField_video_thumbnail() {
		return field_video_thumbnail;
	}
	public void setField_video_thumbnail(String field_video_thumbnail) {
		this.field_video_thumbnail = field_video_thumbnail;
	}
	public String getField_video_src() {
		return field_video_src;
	}
	public void setField_video_src(String field_video_src) {
		this.field_video_src = field_video_src;
	}
	public String getField_author() {
		return field_author;
	}
	public void setField_author(String field_author) {
		this.field_author = field_author;
	}
	public String getField_publication_date() {
		return field_publication_date;
	}
	public void setField_publication_date(String field_publication_date) {
		this.field_publication_date = field_publication_date;
	}
	public String getField_source() {
		return field_source;
	}
	public void setField_source(String field_source) {
		this.field_source = field_source;
	}
}
