package com.iflytek.xml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Children are grouped by tag name in first-seen order, so siblings are written grouped by name:
 * <a/><b/><a/> becomes <a/><a/><b/>.
 */
public final class XmlElement {
	
	/** 结点名 */
	private String tagName;
	/** 结点值 */
	private String text;
	/** 属性集合 */
	private LinkedHashMap attributes;
	/** 子结点集合 */
	private LinkedHashMap children;
	
	/**
	 * 构造结点
	 * 
	 * @param tagName 结点名
	 * 
	 */
	public XmlElement(String tagName) {
		this.attributes = new LinkedHashMap();
		this.children = new LinkedHashMap();
		this.tagName = tagName;
	}
	
	/**
	 * 结点添加属性
	 * 
	 * @param attributeName 属性名
	 * 
	 * @param attributeValue 属性值
	 * 
	 * @return 属性对象
	 * 
	 */
	public final XmlAttribute addAttribute(String attributeName, String attributeValue) {
		XmlAttribute attribute = new XmlAttribute(attributeName, attributeValue);
		// A repeated attribute name replaces the earlier attribute but keeps its original position
		// in the LinkedHashMap.
		this.attributes.put(attributeName, attribute);
		return attribute;
	}
	
	/**
	 * 获取结点名
	 * 
	 * @return 结点名
	 * 
	 */
	public final String getTagName() {
		return this.tagName;
	}
	
	/**
	 * 设置当前结点值
	 * 
	 * @param text 结点值
	 * 
	 */
	public final void setText(String text) {
		this.text = text;
	}
	
	/**
	 * 给当前结点添加子结点
	 * 
	 * @param name 子结点名
	 * 
	 * @return 子结点
	 * 
	 */
	@SuppressWarnings("unchecked")
	public final XmlElement addChild(String name) {
		XmlElement node;
		List nodeList;
		node = new XmlElement(name);
		nodeList = (List) this.children.get(name);
		if (nodeList == null) {
			nodeList = new CopyOnWriteArrayList();
			nodeList.add(node);
		} else {
			nodeList.add(node);
		}
		// Putting back an existing key does not move it, since LinkedHashMap keeps first-insertion
		// order.
		this.children.put(name, nodeList);
		return node;
	}
	
	/**
	 * 获取当前结点值
	 * 
	 * @return 结点值
	 * 
	 */
	public final String getText() {
		return this.text;
	}
	
	/**
	 * 获取当前结点属性集合
	 * 
	 * @return 属性集合
	 * 
	 */
	public final LinkedHashMap getAttributes() {
		return this.attributes;
	}
	
	/**
	 * 获取当前结点的子结点集合
	 * 
	 * @return 结点集合
	 * 
	 */
	public final LinkedHashMap getChildren() {
		return this.children;
	}

}
