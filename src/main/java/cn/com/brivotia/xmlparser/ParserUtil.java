package cn.com.brivotia.xmlparser;

import java.io.EOFException;
import java.io.FileInputStream;
import java.util.Arrays;

/**
 * 用于解析XML数据的工具类。
 */
public class ParserUtil {

    /**
     * 根据数据初始化一个默认的XML解析器
     * @param data xml数据
     * @return 初始化好的XML解析器
     */
    public static BinaryXMLParser initDefaultParser(byte[] data) {
        BinaryXMLParser parser = new InfosecBinaryXMLParserImpl();
        // setXML resets the cursor and level to 0, so the parser is ready for searching from the
        // beginning.
        parser.setXML(data);

        return parser;
    }

    /**
     * 根据XML文件初始化默认的解析器
     * @param filePath XML全路径
     * @return 初始化好的解析器
     */
    public static BinaryXMLParser initDefaultParser(String filePath) throws Exception {

        FileInputStream in = null;

        try {
            BinaryXMLParser parser = new InfosecBinaryXMLParserImpl();
            in = new FileInputStream(filePath);
            // available() is used as the file length, and a single read() fills the buffer. The
            // whole file is assumed to arrive in one call.
            byte[] bs = new byte[in.available()];
            in.read(bs);
            parser.setXML(bs);

            return parser;
        }
        finally {

            try {

                if(in != null) {
                    in.close();
                }

            }
            catch(Exception e) {}

        }
    }

    /**
     * 获取指定标签的纯文本
     * @param parser 解析器
     * @param key 查找的标签，key必须为标签名称，如&lt;a&gt;的名称为a，注意，key中不包含&quot;&lt;&quot;和&quot;&gt;&quot;字符
     * @return 标签key内部的信息。如：<textarea>
     * <a>
     * 	<b></b>
     * </a>
     * </textarea>
     * 返回的纯文本即为：
     * <textarea>
     * 	<b></b>
     * </textarea>
     * @exception EOFException 游标已经无法移动。原因可能是没有找到标签内容，即指定XML数据中不存在key标签
     */
    public static byte[] getInnerText(BinaryXMLParser parser,byte[] key) throws java.io.EOFException {
        // The search starts from the parser's current cursor. Repeated calls therefore return
        // later occurrences, and a miss leaves the cursor unchanged and raises EOFException.
        boolean isOK = parser.movetoElement(key);
        if(isOK) {
            XMLTag startT = parser.next();
            // A single tag, or an end tag hit first by a partial name match, has no inner text, so
            // null is returned.
            if(startT.type != XMLTag.TYPE_TAGSTART) {
                return null;
            }
            XMLTag endT = getEndXMLTag(parser,startT);
            if(endT == null) {
                return null;
            }
            // The inner text lies strictly between the start tag's '>' and the end tag's '<'.
            // Example: "<a>xy</a>" gives start end 2 and end tag start 5, so the length is 5 - 2 -
            // 1 = 2.
            byte[] bs = new byte[endT.start - startT.end - 1];
            if(bs.length == 0) {
                return bs;
            }
            System.arraycopy(parser.getXML(),startT.end + 1, bs, 0, bs.length);
            return bs;
        }
        throw new java.io.EOFException("No more element");
    }

    /**
     * 根据起始标签，获取与之匹配的结束标签（同名的内嵌标签会被计数跳过）。如果需要获取两个一样的标签中的数据，
     * 就需要每次都设置parser的起始游标。
     * @param parser 解析器
     * @param readTag 起始标签
     * @return 返回匹配的结束标签，若未找到或readTag不是起始标签则返回null
     */
    public static XMLTag getEndXMLTag(BinaryXMLParser parser,XMLTag readTag) {
        if(readTag.type != XMLTag.TYPE_TAGSTART) {
            return null;
        }
        int count = 1;
        // Begins searching just after the start tag, so the start tag itself is not counted twice.
        parser.setLocation(readTag.end + 1);
        XMLTag tmp = null;
        do {
            // Searching by name also hits other tags that hold it, such as "ab" for "a". Only tags
            // of exactly that name change the count.
            boolean isOK = parser.movetoElement(readTag.name);
            if(!isOK) {
                return null;
            }
            tmp = parser.next();
            if(tmp.type == XMLTag.TYPE_TAGSTART && Arrays.equals(tmp.name, readTag.name)) {
                count ++;
            }else if(tmp.type == XMLTag.TYPE_TAGEND && Arrays.equals(tmp.name, readTag.name)) {
                count --;
            }
        }while(count != 0);
        return tmp;
    }

}
