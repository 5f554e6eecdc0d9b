package com.zenvinor.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析文章内容：mag、article元素的属性（如"title"）放入map，
 * 每个非空的p元素文本依次放入"content"列表
 */
public class MyHandler extends DefaultHandler {

	private Map<String, Object> content = new HashMap<String, Object>();
	private List<String> paragraphs = new ArrayList<String>();
	private StringBuilder builder;

	public Map<String, Object> getContent() {
		return content;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		String name = qName.length() > 0 ? qName : localName;
		if ("mag".equals(name) || "article".equals(name)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getQName(i).length() > 0 ? attributes.getQName(i) : attributes.getLocalName(i);
				content.put(attrName, attributes.getValue(i));
			}
		}
		if ("p".equals(name)) {
			builder = new StringBuilder();
		}
		content.put("content", paragraphs);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (builder != null) {
			builder.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = qName.length() > 0 ? qName : localName;
		if ("p".equals(name) && builder != null) {
			String p = builder.toString();
			if (!"".equals(p)) {
				paragraphs.add(p);
			}
			builder = null;
		}
	}
}
