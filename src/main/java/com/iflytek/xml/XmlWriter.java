/*
 * Serializes an XmlDocument to a string with an Android XmlSerializer and declares the document as
 * UTF-8 and standalone. toXml sets up the output and calls writeElement on the root. writeElement
 * emits the start tag, then the attributes, then the text, then each child list in insertion
 * order, recursing depth-first before it closes the tag. Exceptions are printed, and whatever was
 * written so far is returned.
 */
package com.iflytek.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public final class XmlWriter {
	
	/**
	 * 转换xml对象到字符串
	 * 
	 * @param document xml对象
	 * 
	 * @return xml字符串
	 * 
	 */
	public static String toXml(XmlDocument document) {
		StringWriter w;
		XmlSerializer s;
		w = new StringWriter();
		s = Xml.newSerializer();
		try {
			s.setOutput(w);
			s.startDocument("utf-8", true);
			XmlWriter.writeElement(s, document.getRoot());
			s.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// If an exception stopped serialization, this returns the partial output, which may be
		// empty; a null root ends up here through the NullPointerException catch.
		return w.toString();
	}
	
	/**
	 * 写入xml结点
	 * 
	 * @param s 写入流
	 * 
	 * @param node 当前结点
	 * 
	 * @throws IOException
	 * 
	 */
	private static void writeElement(XmlSerializer s, XmlElement node) throws IOException {
		String value;
		String tagName;
		LinkedHashMap attribs;
		LinkedHashMap children;
		XmlElement childNode;
		List childrenList;
		XmlAttribute attribute;
		tagName = node.getTagName();
		value = node.getText();
		attribs = node.getAttributes();
		children = node.getChildren();
		s.startTag(null, tagName);
		// 写属性（必须紧跟在开始标签之后）
		if ((attribs != null) && (attribs.size() > 0)) {
			Iterator i = attribs.keySet().iterator();
			while (i.hasNext()) {
				attribute = (XmlAttribute) attribs.get(i.next());
				// An attribute with a null name or value is skipped without notice.
				if ((attribute != null) && (attribute.getValue() != null) && (attribute.getName() != null)) {
					s.attribute(null, attribute.getName(), attribute.getValue());
				}
			}
		}
		// 写值
		if (value != null) {
			s.text(value);
		}
		// 写子结点
		if ((children != null) && (children.size() > 0)) {
			// Children are grouped by tag name, so output order follows the first use of each
			// name; adding b, c, b writes both b elements before c.
			Iterator j = children.keySet().iterator();
			while (j.hasNext()) {
				childrenList = (List) children.get(j.next());
				if ((childrenList != null) && (childrenList.size() > 0)) {
					Iterator k = childrenList.iterator();
					while (k.hasNext()) {
						childNode = (XmlElement) k.next();
						XmlWriter.writeElement(s, childNode);
					}
				}
			}
		}
		s.endTag(null, tagName);
	}

}
