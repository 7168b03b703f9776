package com.iflytek.xml;

/**
 * 
 * xml文档
 * 
 */
public final class XmlDocument {
	
	/** 根结点 */
	private XmlElement root;
	
	/**
	 * 获取根结点
	 * 
	 * @return 根结点
	 *  
	 */
	public final XmlElement getRoot() {
		return this.root;
	}
	
	/**
	 * 创建根结点
	 * 
	 * @param name 结点名
	 * 
	 * @return 根结点
	 * 
	 */
	public final XmlElement createRoot(String name) {
		// Replaces any earlier root, so a document holds at most one root element.
		this.root = new XmlElement(name);
		return this.root;
	}

}
