/*
 * Describes one tag read by the parser: a type code, the byte offsets of its first and last
 * characters in the XML, its nesting level, its name bytes and an untyped list of Attribute
 * objects. Lookups walk that list in order and return the value of the first attribute whose name
 * matches, either byte for byte or with ASCII letters folded to upper case. The String overloads
 * convert through the platform default charset, and toString decodes names and values in a charset
 * the caller chooses.
 */
package cn.com.brivotia.xmlparser;

import java.util.ArrayList;

/**
 * Infosec自定义的标签数据结构，用于存储标签的各个值。
 * @version 	1.0.0.1
 */
public class XMLTag {
	/**
	 * 起始标签，即<标签名>
	 */
	public static final int TYPE_TAGSTART = 0;
	
	/**
	 * 终止标签，即</标签名>
	 */
	public static final int TYPE_TAGEND = 1;
	
	/**
	 * 单独起终止标签，即<标签名 / >
	 */
	public static final int TYPE_TAGSINGLE = 2;
	
	/**
	 * 注释，即<!-- -->
	 */
	public static final int TYPE_COMMENT = 4;
	
	/**
	 * 控制符，即<?标签名...?>
	 */
	public static final int TYPE_CONTROL = 3;
	
	/**
	 * DTD，即<!DOCTYPE...>
	 */
	public static final int TYPE_DTD = 5;
	
	/**
	 * CDATA，即<![CDATA...]>
	 */
	public static final int TYPE_CDATA = 6;
	
	/**
	 * 标签类型（{@link #TYPE_TAGEND}为标签结束、{@link #TYPE_TAGSTART}为标签开始、{@link #TYPE_TAGSINGLE}为单一标签、{@link #TYPE_COMMENT}为注释、{@link #TYPE_CONTROL}为控制符）
	 */
	public int type = TYPE_TAGSTART;
	
	/**
	 * 起始助记符在XML中的位置
	 */
	public int start;
	
	/**
	 * 结束助记符在XML中的位置
	 */
	public int end;
	
	/**
	 * 标签级别（嵌套深度）。如&lt;book&gt;Something&lt;author&gt;Somebody&lt;/author&gt;&lt;/book&gt;中，book tag的level为0,author tag的level为1.
	 * The tag's level,if there have tag's like &lt;book&gt;Something&lt;author&gt;Somebody&lt;/author&gt;&lt;/book&gt;,then book tag's level is 0,author tag's level is 1.
	 */
	public int level;
	
	/**
	 * 标签名称
	 */
	public byte[] name;
	
	/**
	 * 标签中的属性。若此tag没有属性，则此值为空列表。
	 */
	public ArrayList attrs  = new ArrayList(0);
	
	/**
	 * 根据属性名，获取对应的值。属性名必须大小写完全一致。
	 * @param key 属性名称
	 * @return 属性值
	 */
	public byte[] getAttributeValue(byte[] key) {
		// This is a linear scan: when names repeat, the earliest attribute in the list wins, and
		// an absent name gives null.
		int size = attrs.size();
		Attribute attr;
		for(int i = 0 ; i < size ; i ++) {
			attr = (Attribute)attrs.get(i);
			if(byteEquals(attr.name,key)) {
				return attr.value;
			}
		}
		return null;
	}
	
	/**
	 * 根据属性名，获取对应的值。属性名称忽略大小写。
	 * @param key 属性名称
	 * @return 属性值
	 */
	public byte[] getAttributeValueIgnoreCase(byte[] key) {
		int size = attrs.size();
		Attribute attr;
		for(int i = 0 ; i < size ; i ++) {
			attr = (Attribute)attrs.get(i);
			if(byteEqualsIgnoreCase(attr.name,key)) {
				return attr.value;
			}
		}
		return null;
	}
	
	/**
	 * 根据属性名，获取对应的值。属性名称忽略大小写。
	 * @param key 属性名称
	 * @return 属性值
	 */
	public String getAttributeValueIgnoreCase(String key) {
		try {
			// getBytes() uses the platform default charset, so a non-ASCII key matches only if the
			// XML bytes were written in that same encoding.
			byte[] keyB = key.getBytes();
			byte[] tmp = getAttributeValueIgnoreCase(keyB);
			if(tmp == null) {
				return null;
			}
			// The value is decoded with the default charset too. Any exception is printed and
			// turns into null, just like a missing attribute.
			return new String(tmp);
 		}catch(Exception e) {
 			e.printStackTrace();
 		}
		return null;
	}
	
	/**
	 * 根据属性名，获取对应的值。属性名必须大小写完全一致。
	 * @param key 属性名称
	 * @return 属性值
	 */
	public String getAttributeValue(String key) {
		try {
			byte[] keyB = key.getBytes();
			byte[] tmp = getAttributeValue(keyB);
			if(tmp == null) {
				return null;
			}
			return new String(tmp);
 		}catch(Exception e) {
 			e.printStackTrace();
 		}
		return null;
	}
	
	/**
	 * 比较两个byte数组的数值是否完全相等。
	 * @param src 源byte数组
	 * @param dest 目标byte数组
	 * @return 返回比较后的结果。如果相等，则返回true；不相等返回false.
	 */
	private boolean byteEquals(byte[] src,byte[] dest) {
		// Identical references, including two nulls, count as equal before any null check runs.
		if(src == dest) {
			return true;
		}
		// When exactly one side is null the result is false, so the length check below never sees
		// a null array.
		if(src == null && dest != null || src != null && dest == null) {
			return false;
		}
		if(src.length != dest.length) {
			return false;
		}
		int length = src.length;
		for(int i = 0 ; i < length ; i ++) {
			if(src[i] != dest[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 比较两个byte数组的数值是否相等，忽略大小写比较。
	 * @param src 源byte数组
	 * @param dest 目标byte数组
	 * @return 返回比较后的结果。如果相等，则返回true；不相等返回false.
	 */
	private boolean byteEqualsIgnoreCase(byte[] src,byte[] dest) {
		if(src == dest) {
			return true;
		}
		if(src == null && dest != null || src != null && dest == null) {
			return false;
		}
		if(src.length != dest.length) {
			return false;
		}
		byte tmpA;
		byte tmpB;
		final int length = src.length;
		for(int i = 0 ; i < length ; i ++) {
			tmpA = src[i];
			tmpB = dest[i];
			// Only bytes 'a' to 'z' are shifted down by 32 to upper case; every other byte,
			// non-ASCII included, is compared as it stands. For example, 'i' (105) becomes 'I'
			// (73) and then equals 'I'.
			if(tmpA >= 'a' && tmpA <= 'z') {
				tmpA -= 32;
			}
			if(tmpB >= 'a' && tmpB <= 'z') {
				tmpB -= 32;
			}
			
			if(tmpA != tmpB) {
				return false;
			}
		}
		return true;
	}
	
	public String toString() {
		// GBK is fixed here. If the runtime lacks it, the exception is printed and null is
		// returned.
		return toString("GBK");
	}
	
	public String toString(String encode) {
		try {
			StringBuffer buf = new StringBuffer();
			if(name != null) {
				buf.append("name:").append(new String(name,encode)).append(" ");
			}else {
				buf.append("name:null ");
			}
			buf.append("level:").append(level).append(" ");
			buf.append("type:").append(type).append(" attributes:");
			Attribute attr;
			int length = attrs.size();
			for(int i = 0 ; i < length ; i ++) {
				attr = (Attribute)attrs.get(i);
				// A null attribute name or value throws here, and the catch then turns the whole
				// result into null.
				buf.append(new String(attr.name,encode))
						.append("=")
						.append(new String(attr.value,encode))
						.append(" ");
			}
			return buf.toString();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
