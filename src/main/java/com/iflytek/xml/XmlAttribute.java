package com.iflytek.xml;

/**
 * 
 * xml属性
 *
 */
public final class XmlAttribute {
	
	/** 属性名 */
	private String name;
	/** 属性值 */
	private String value;
	
	/**
	 * 构造属性
	 * 
	 * @param name 属性名
	 * 
	 * @param value 属性值
	 * 
	 */
	public XmlAttribute(String name, String value) {
		// Name and value are stored as given; XmlWriter skips the attribute if either is null.
		this.name = name;
		this.value = value;
	}
	
	/**
	 * 获取属性值
	 * 
	 * @return 属性值
	 * 
	 */
	public final String getValue() {
		return this.value;
	}
	
	/**
	 * 获取属性索引名
	 * 
	 * @return 属性索引名
	 * 
	 */
	public final String getName() {
		return this.name;
	}
	
}
