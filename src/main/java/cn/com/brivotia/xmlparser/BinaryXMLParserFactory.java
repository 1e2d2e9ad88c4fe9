package cn.com.brivotia.xmlparser;

/**
 * XML解析器的工厂类，根据名称创建对应的解析器
 * @version	1.0.0.1
 */
public class BinaryXMLParserFactory {

	/**
	 * 根据名称获取一个新的XML解析器。
	 * @param name 解析器名称，目前只支持&quot;Infosec&quot;
	 * @return 新的解析器；若名称不被支持，则返回null
	 */
	public static BinaryXMLParser getInstance(String name) {
		// Exact, case-sensitive match; a null name also falls through to null.
		if("Infosec".equals(name)) {
			return new InfosecBinaryXMLParserImpl();
		}
		return null;
	}
}
