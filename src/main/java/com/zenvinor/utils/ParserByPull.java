/*
 * Fetches XML from a URL and flattens it into a string-keyed map that callers read by attribute
 * name. URLReadXmlByPull handles a listing document with book-level info attributes and a list of
 * Article entries. ContentXmlByPull handles one content document, mixing header attributes with a
 * list of paragraph strings. getXMLContentBySAX parses the same kind of URL with SAX through
 * MyHandler, and formURL derives a content-path template from a listing URL.
 */
package com.zenvinor.utils;

import android.util.Log;

import com.zenvinor.model.Article;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserByPull {
	private static String TAG = "pullxml";

	/**
	 * Copies each info attribute into the map under its own name and gathers one Article per
	 * article tag. Any network or parse error is thrown to the caller rather than caught.
	 */
	public static Map<String, Object> URLReadXmlByPull(String xmlUrlPath)
			throws Exception {
		URL xmlUrl = new URL(xmlUrlPath);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(xmlUrl.openConnection().getInputStream(), "UTF-8");
		int event = parser.getEventType();
		Map<String, Object> map = new HashMap<String, Object>();
		List<Article> list = new ArrayList<Article>();
		while (event != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("info".equals(name)) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						map.put(parser.getAttributeName(i),
								parser.getAttributeValue(i));
					}
				}
				if ("mllnk".equals(name)) {
				}
				if ("pylnk".equals(name)) {
				}
				if ("article".equals(name)) {
					Article article = new Article();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("lm".equals(parser.getAttributeName(i))) {
							article.setLm(parser.getAttributeValue(i));
						}
						if ("order".equals(parser.getAttributeName(i))) {
							article.setOrder(parser.getAttributeValue(i));
						}
						if ("title".equals(parser.getAttributeName(i))) {
							article.setTitle(parser.getAttributeValue(i));
						}
						if ("author".equals(parser.getAttributeName(i))) {
							article.setAuthor(parser.getAttributeValue(i));
						}
						if ("size".equals(parser.getAttributeName(i))) {
							article.setSize(parser.getAttributeValue(i));
						}
						if ("page".equals(parser.getAttributeName(i))) {
							article.setPage(parser.getAttributeValue(i));
						}
						if ("menuid".equals(parser.getAttributeName(i))) {
							article.setMenuid(parser.getAttributeValue(i));
						}
						if ("ifVoice".equals(parser.getAttributeName(i))) {
							// The attribute is matched as "ifVoice" with a capital V; any other
							// spelling is ignored.
							article.setIfvoice(parser.getAttributeValue(i));
						}
						if ("iftop".equals(parser.getAttributeName(i))) {
							article.setIftop(parser.getAttributeValue(i));
						}
					}
					list.add(article);
				}
				if ("CutParam".equals(name)) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
					}
				}
				// This runs on every start tag, so the key exists once any element is seen, and it
				// replaces any info attribute that was also named "article".
				map.put("article", list);
				break;
			case XmlPullParser.END_TAG:
				if ("item".equals(name)) {
				}
				break;
			}
			event = parser.next();
		}
		return map;
	}

	/**
	 * Header attributes from both mag and article tags share one map, so a name that appears on
	 * both keeps the value from the later tag.
	 */
	public static Map<String, Object> ContentXmlByPull(String xmlUrlPath)
			throws Exception {
		URL xmlUrl = new URL(xmlUrlPath);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(xmlUrl.openConnection().getInputStream(), "UTF-8");
		int event = parser.getEventType();
		Map<String, Object> map = new HashMap<String, Object>();
		List<Object> chapter = new ArrayList<Object>();
		while (event != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("mag".equals(name) || "article".equals(name)) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						map.put(parser.getAttributeName(i),
								parser.getAttributeValue(i));
					}
				}
				if ("p".equals(name)) {
					String p;
					p = parser.nextText();
					Log.i(TAG, name + "----" + p);
					// nextText returns "" for an empty p, which is dropped, so the list holds only
					// paragraphs with text.
					if (!"".equals(p)) {
						chapter.add(p);
					}
				}
				// Put on every start tag; the value is the same list object, which keeps growing
				// as later p tags are read.
				map.put("content", chapter);
				break;
			}
			event = parser.next();
		}
		return map;
	}

	/**
	 * Any caught exception before getContent leaves the map returned empty, so callers cannot tell
	 * a failure from a document without data.
	 */
	public static Map<String, Object> getXMLContentBySAX(String spec) {
		Map<String, Object> content = new HashMap<String, Object>();
		try {
			URL url = new URL(spec);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();// 得到事件驱动解析器XMLReader
			MyHandler handler = new MyHandler();// 用自己的Handler类处理响应事件
			reader.setContentHandler(handler);
			InputSource is = new InputSource(url.openConnection()
					.getInputStream());
			reader.parse(is);// 解析XML,调用MyHandler中的回调方法
			content = handler.getContent();// 获取结果
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	public static String formURL(String spec) {
		int i = spec.lastIndexOf("/") + 1;
		StringBuffer buffer = new StringBuffer(spec.subSequence(0, i));
		buffer.append("content/{$}.xml");
		return buffer.toString();
	}
}
