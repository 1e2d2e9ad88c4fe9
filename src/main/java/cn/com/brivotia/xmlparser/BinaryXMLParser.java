package cn.com.brivotia.xmlparser;

/**
 * 定义XML解析器的接口
 * @version	1.0.0.1
 */
public interface BinaryXMLParser {
	
	/**
	 * 移动游标到key所示的位置。
	 * @param key 欲查找的数据
	 * @return 若移动成功，返回true
	 */
	public abstract boolean moveto(byte[] key);
	
	/**
	 * 移动游标到key所示的标签位置。
	 * @param key 标签名称
	 * @return 若移动成功，返回true
	 */
	public abstract boolean movetoElement(byte[] key);
	
	/**
	 * 移动游标到key所示的标签位置，其中key的首尾不含&lt;和&gt;。
	 * @param key 标签名称
	 * @return 若移动成功，返回true
	 */
	public abstract boolean movetoElementByName(byte[] key);
	
	/**
	 * 设置游标的位置。
	 * @param i 新的游标位置
	 */
	public abstract void setLocation(int i);
	
	/**
	 * 获取游标位置。
	 * @return 游标位置
	 */
	public abstract int getLocation();
	
	/**
	 * 设置XML数据。
	 * @param xml XML数据
	 */
	public abstract void setXML(byte[] xml);
	
	/**
	 * 获取XML数据。
	 * @return XML数据
	 */
	public abstract byte[] getXML();
	
	/**
	 * 获取从当前游标位置开始的第一个标签，并且此标签被返回后，游标置于此标签的右尖括号&gt;的位置。
	 * @return 若当前位置后没有任何有效的标签，则返回null
	 */
	public abstract XMLTag next();
	
	/**
	 * 根据标签的&quot;id&quot;属性值，获取标签的text纯文本内容。常见用于XML签名时，被签内容的提取。标签的&quot;id&quot;属性名有几种变种，主要有：id，Id，iD，ID，只支持这几种属性名。
	 * @param xml 被提取纯文本内容的XML数据
	 * @param id 在标签属性中的值
	 * @return XML纯文本数据
	 */
	public abstract byte[] getPlainTextById(byte[] xml,byte[] id);
	
	/**
	 * 将xml数据插入到父标签parentTag中。此方法不修改解析器中的XML数据，若需对返回的数据继续解析，应调用<code>setXML(...)</code>重新设置XML数据。<br/>
	 * 假设原始的XML数据为&lt;a&gt;&lt;/a&gt;，执行<code>BinaryXMLParser parser =...;parser.setXML(a.xml);parser.insertXML(b.xml,"a");</code>后返回的XML数据为&lt;a&gt;b&lt;/a&gt;。变化如下：<br/>
	 * a.xml<br/>
	 * &lt;a&gt;&lt;/a&gt;<br/>
	 * b.xml<br/>
	 * b
	 * @param xml 欲插入的xml数据
	 * @param parentTag 父标签
	 * @return 插入后的新XML数据
	 */
	public abstract byte[] insertXML(byte[] xml,String parentTag);
	
	/**
	 * 删除某个标签。删除的范围包含左尖括号和右尖括号，以及中间的所有文字。若此标签为多级内嵌标签，则与此标签同名的各级子标签也会一并被删除。
	 * @param startTag 标签开始部分，即“&lt;”和“&gt;”间的数据。如“a attr=&quot;123&quot;”
	 * @param endTag 标签结束部分，如“a”
	 * @return 返回新的XML数据，若未找到标签，则返回原始XML数据的副本
	 */
	public abstract byte[] deleteElement(byte[] startTag,byte[] endTag);
	
	/**
	 * 从当前游标位置开始，返回此标签名称对应的第一个起始标签（或单一标签），并且游标置于此标签的右尖括号处
	 * @param tagName 标签名称，不包含左尖括号&lt;和右尖括号&gt;
	 * @return 若当前位置后没有指定名称的标签，则返回null；否则返回标签类型为{@link XMLTag}的数据。
	 */
	public abstract XMLTag getStartElement(byte[] tagName);
	
	/**
	 * 从当前游标位置开始，返回此标签名称对应的匹配的结束标签，并且游标置于结束标签的右尖括号处
	 * @param tagName 标签名称，不包含左尖括号&lt;和右尖括号&gt;
	 * @return 若当前位置后没有指定名称的标签，则返回null；否则返回标签类型为{@link XMLTag}的数据。
	 */
	public abstract XMLTag getEndElement(byte[] tagName);
}
