/*
 * Downloads and parses book data from HTTP URLs with the Android XmlPullParser and reports results
 * to callers, either by return value or through a Handler message. getBookContent fetches a zip
 * archive, parseInputStream walks its numbered XML entries, and parseXml turns each entry into a
 * Chapter holding its title, order and joined paragraph text. parseCategory fetches a plain XML
 * table of contents and builds one Chaptert per article element. The network calls block, and the
 * Handler overloads run the whole fetch and parse on the calling thread before posting the
 * message.
 */
package com.zenvinor.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.zenvinor.model.Chapter;
import com.zenvinor.model.Chaptert;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseFactory {

	private static final String TAG = "ParseFactory";

	/**
	 * Opens the URL, parses the body as a zip of chapters and posts what=1 with the chapter list,
	 * or what=0 with a fixed error string if anything throws. The connection is released in every
	 * case.
	 */
	public static void getBookContent(String bookUrl, Handler hadler) {
		URL url = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(bookUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();

			Log.d(TAG, conn.getResponseCode() + "");
			// A response code other than 200 posts no message at all, so the handler hears nothing
			// back.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				List<Chapter> cs = parseInputStream(inputStream);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = cs;
				hadler.sendMessage(msg);
			}

		} catch (Exception e) {
			// Any exception, including one from parsing, lands here. A partial parse never reaches
			// the handler, because parseInputStream catches its own errors and returns what it has
			// so far.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "出错";
			hadler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * Returns chapters in archive order, skipping directories and entries whose names fail the
	 * pattern. An I/O or zip error stops the walk and returns the chapters already collected, so
	 * the result may be empty but is never null.
	 */
	public static List<Chapter> parseInputStream(InputStream inputStream) {
		List<Chapter> chapters = new ArrayList<Chapter>();
		ZipInputStream zipInputStrream = new ZipInputStream(new BufferedInputStream(inputStream));
		ZipEntry entry = null;
		try {
			while ((entry = zipInputStrream.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					// matches() must cover the whole name: "book/ch12.xml" qualifies because it
					// ends in a digit before ".xml", while "index.xml" and "ch12.xml.bak" do not.
					Pattern pattern = Pattern.compile(".*[0-9]+\\.xml");
					Matcher matcher = pattern.matcher(entry.getName());
					if (matcher.matches()) {
						Log.d(TAG, entry.getName() + "");
						// The zip stream is passed directly: after getNextEntry it yields only the
						// current entry's bytes, so the parser reads one chapter and the loop then
						// moves to the next entry.
						Chapter chapter = parseXml(zipInputStrream);
						if (chapter != null) {
							chapters.add(chapter);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return chapters;
	}

	/**
	 * Fills a Chapter from the article element's title and order attributes and from every p
	 * element's text. The result is null if setInput fails; if parsing fails later, a Chapter
	 * without content or length is returned.
	 */
	public static Chapter parseXml(InputStream inputStream) {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		Chapter chapter = null;
		try {
			xmlPullParser.setInput(inputStream, "UTF-8");// 为Pull解释器设置要解析的XML数据
			int eventType = xmlPullParser.getEventType();
			String name = null;
			chapter = new Chapter();
			StringBuilder builder = new StringBuilder();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("article".equals(name)) {
						for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
							if ("title".equals(xmlPullParser.getAttributeName(i))) {
								chapter.setTitle(xmlPullParser.getAttributeValue(i));
							}
							if ("order".equals(xmlPullParser.getAttributeName(i))) {
								chapter.setPosition(xmlPullParser.getAttributeValue(i));
							}
						}
					}
					if ("p".equals(name)) {
						// nextText leaves the parser on the closing p tag, so nextTag normally
						// does not run. That closing tag is handled next, by the END_TAG case.
						String pText = xmlPullParser.nextText();
						builder.append(pText);
						if (xmlPullParser.getEventType() != XmlPullParser.END_TAG) {
							xmlPullParser.nextTag();
						}
						eventType = xmlPullParser.getEventType();
						continue;
					}
					break;
				case XmlPullParser.END_TAG:
					if ("p".equals(name)) {
						// The run of spaces is the only separator between paragraphs, and a
						// trailing run follows the last one, so two paragraphs "ab" and "c" give
						// "ab", the spaces, "c", the spaces.
						builder.append("                                             ");
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			chapter.setContent(builder.toString());
			// The length counts the separator spaces as well as the paragraph text.
			chapter.setStrLen(builder.toString().length());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chapter;
	}

	/**
	 * Runs the fetch synchronously and always posts what=1; on failure the list is empty or
	 * partial, never null.
	 */
	public static void parseCategory(String categoryUrl, Handler handler) {
		List<Chaptert> ct = parseCategory(categoryUrl);

		Message msg = new Message();
		msg.what = 1;
		msg.obj = ct;
		handler.sendMessage(msg);
	}

	/**
	 * Builds one Chaptert per article start tag, in document order, copying its lm, order and
	 * title attributes and ignoring all others. A non-200 response gives an empty list, and parse
	 * or I/O errors return the entries read so far.
	 */
	public static List<Chaptert> parseCategory(String m_url) {
		List<Chaptert> lChapterTs = null;
		HttpURLConnection conn = null;
		try {
			lChapterTs = new ArrayList<Chaptert>();
			URL url = new URL(m_url);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(inputStream, "UTF-8");
				int eventType = xmlPullParser.getEventType();
				String name = null;
				Chaptert chapterT = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					name = xmlPullParser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("article".equals(name)) {
							chapterT = new Chaptert();
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {

								if ("lm".equals(xmlPullParser.getAttributeName(i))) {
									chapterT.setLm(xmlPullParser.getAttributeValue(i));
								}
								if ("order".equals(xmlPullParser.getAttributeName(i))) {
									chapterT.setOrder(xmlPullParser.getAttributeValue(i));
								}
								if ("title".equals(xmlPullParser.getAttributeName(i))) {
									chapterT.setTitle(xmlPullParser.getAttributeValue(i));
								}
							}
							lChapterTs.add(chapterT);
						}
						break;
					}
					eventType = xmlPullParser.next();
				}
				inputStream.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return lChapterTs;
	}
}
