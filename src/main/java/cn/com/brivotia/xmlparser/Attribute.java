/*
 * Holds one parsed attribute as raw bytes: its name and value.
 */
package cn.com.brivotia.xmlparser;

/**
 * Infosec自定义的属性数据结构，用于存储标签内属性的数据，其中name代表属性名（或者名空间），value代表属性值
 * @version 	1.0.0.1
 */
public class Attribute {
	public byte[] name;
	public byte[] value;
}
