/*
 * Builds an XmlDocument tree from an XML string using an Android pull parser. fromXml walks events
 * until the end of the document. At a start tag it makes that element the root and hands the
 * parser to readElement, which copies the attributes, stores the text and recurses into child
 * elements until the matching end tag. Parse and I/O errors are printed, and the document is still
 * returned, possibly partial.
 */
package com.iflytek.xml;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * xml解析类
 * 
 */
public final class XmlReader {
	
	/**
	 * 解析xml字符串为xml对象
	 * 
	 * @param xml xml字符串
	 * 
	 * @return xml对象
	 * 
	 */
	public static XmlDocument fromXml(String xml) {
		XmlDocument document;
		XmlPullParser p;
		ByteArrayInputStream b;
		int type;
		document = new XmlDocument();
		p = Xml.newPullParser();
		b = new ByteArrayInputStream(xml.getBytes());
		try {
			p.setInput(b, "utf-8");
			type = p.getEventType();
			// 开始解析xml文档
			while (type != XmlPullParser.END_DOCUMENT) {
				// 如果遇到根结点
				if (type == XmlPullParser.START_TAG) {
					// A later top-level start tag replaces the root built so far.
					document.createRoot(p.getName());
					XmlReader.readElement(p, document.getRoot());
				}
				type = p.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return document;
	}
	
	/**
	 * 解析xml结点
	 * 
	 * @param p 解析对象
	 * 
	 * @param node 当前解析结点
	 * 
	 * @throws IOException
	 * 
	 * @throws XmlPullParserException 
	 * 
	 */
	private static void readElement(XmlPullParser p, XmlElement node) throws IOException, XmlPullParserException {
		int type;
		String tagName;
		int attributeCount;
		XmlElement childNode;
		// 读取属性
		attributeCount = p.getAttributeCount();
		for (int i = 0; i < attributeCount; i++) {
			node.addAttribute(p.getAttributeName(i), p.getAttributeValue(i));
		}
		// 读取值
		type = p.next();
		// 直到遇到结束标签
		while (type != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.TEXT) {
				// Each TEXT event overwrites the previous one, so only the last text run between
				// child elements is kept.
				node.setText(p.getText());
			} else if (type == XmlPullParser.START_TAG) {
				tagName = p.getName();
				childNode = node.addChild(tagName);
				XmlReader.readElement(p, childNode);
			}
			type = p.next();
		}
	}

}
