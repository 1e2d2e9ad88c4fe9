package cn.com.brivotia.xmlparser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 非标准的XML解析器。此类仅适用于结构正确的XML数据，对结构不正确的XML数据不保证有较好的解析结果，而且有可能跳过数据无法返回。测试用的xml格式：<br/>
 * <textarea>
	<?xml version="1.0" encoding="GBK" ?>
	<resume maxPassword="5" applicationRole="jobHunter" version="1.0">
	<!-- xml comment word -->
		<baseInfo>
			<name type="name">我的名字</name>
			<sex type="sex">男</sex>
			<age type="age">29</age>
			<cert type="id" certname="身份证">这里是身份证号码正文</cert>
			<cert type="otherid" certname="执业证书">这里是执业证书号码正文</cert>
		</baseInfo>
		<commentTag></commentTag>
		<company artID = "123">
			<location>这是坐落</location>
			<name>这是企业名称</name>
		</company>
		<doubleTag>
			<!-- doubleTag comment2 -->
			<singleTag1 name="aa"/>
			<singleTag2 name="bb"/>
			<singleTag3 name="cc" id="ffff"/>
		</doubleTag>
		<signaturetimeTag></signaturetimeTag>
		<signedData id="123">
			<licensingDocument>这里是压缩打包数据</licensingDocument>
		</signedData>
		<signedTag></signedTag>
	</resume>
* </textarea>
 * @see BinaryXMLParser
 * @version	1.0.0.1
 */
public class InfosecBinaryXMLParserImpl implements BinaryXMLParser {
	public static final String version = "Infosec Binary XML Parser v1.0.0.1 build20130609";
	
	/**
	 * 右尖括号&gt;
	 */
	byte gt = '>';
	
	/**
	 * 左尖括号&lt;
	 */
	byte lt = '<';
	
	/**
	 * 正斜杠/
	 */
	byte line = '/';
	
	/**
	 * 空白字符（ASCII码小于32的字符）。如：空格、回车等。
	 */
	byte blank = 31;
	
	/**
	 * 叹号!
	 */
	byte exclamation = '!';
	
	/**
	 * 问号?
	 */
	byte question = '?';
	
	/**
	 * 双引号&quot;
	 */
	byte dqm = '\"';
	
	/**
	 * 单引号&apos;
	 */
	byte sqm = '\'';
	
	/**
	 * 等号=
	 */
	byte eq = '=';
	
	/**
	 * 减号-
	 */
	byte minus = '-';
	
	/**
	 * 左中括号[
	 */
	byte lsqb = '[';
	
	/**
	 * 右中括号]
	 */
	byte rsqb = ']';
	
	/**
	 * 记录游标位置。
	 */
	int i = 0;
	
	/**
	 * XML的字节数组。
	 */
	byte[] bs;
	
	/**
	 * 标签的级别（相对游标位置）。在执行next()操作后，此值即为被遍历的标签级别，同时也等同于[XMLTag].level。
	 */
	int level = 0;
	
	/**
	 * Skips end tags that share the key's bytes and stops at the first start or single tag. The
	 * cursor stays on that tag's '>'. Returns null when the key is not found again.
	 */
	public XMLTag getStartElement(byte[] key) {
		XMLTag t = null;
		// movetoElement matches the key anywhere inside a tag, so a key "b" also lands on "</b>".
		// The loop keeps searching until the tag type fits.
		while((t == null || t.type != XMLTag.TYPE_TAGSTART && t.type != XMLTag.TYPE_TAGSINGLE) && movetoElement(key)) {
			t = next();
		}
		if(t == null) {
			return null;
		}
		
		if(t.type == XMLTag.TYPE_TAGSTART || t.type == XMLTag.TYPE_TAGSINGLE) {
			return t;
		}
		return null;
	}
	
	
	/**
	 * Nesting is counted from 1, assuming the cursor sits just after the matching start tag. Each
	 * nested start of the same name adds one and each end subtracts one, so the answer is the end
	 * tag that brings the count to 0.
	 */
	public XMLTag getEndElement(byte[] key) {
		int count = 1;
		XMLTag tmp = null;
		do {
			boolean isMove = movetoElement(key);
			if(!isMove) {
				break;
			}
			tmp = next();
			if(tmp.type == XMLTag.TYPE_TAGSTART && Arrays.equals(tmp.name, key)) {
				count ++;
			}
			
			if(tmp.type == XMLTag.TYPE_TAGEND && Arrays.equals(tmp.name, key)) {
				count --;
			}
				
		}while(count != 0);
		// count is nonzero only when the loop broke because the key could not be found again.
		if(count == 0) {
			return tmp;
		}
		return null;
	}
	
	
	/**
	 * Works from the current cursor. startTag is searched as raw bytes, so its attribute text must
	 * match the source exactly.
	 */
	public byte[] deleteElement(byte[] startTag, byte[] endTag) {
		int start = 0;
		int end = 0;
		XMLTag startT = getStartElement(startTag);
		if(startT != null) {
			if(startT.type == XMLTag.TYPE_TAGSINGLE) {
				start = startT.start;
				end = startT.end;
			}else {
				XMLTag endT = getEndElement(endTag);
				if(endT != null) {
					start = startT.start;
					end = endT.end;
				}
			}
		}
		
		byte[] tmp = null;
		// start == 0 && end == 0 serves as "not found". A hit is never (0,0), because a tag spans
		// at least two bytes.
		if(start == 0 && end == 0) {
			tmp = new byte[bs.length];
			System.arraycopy(bs, 0, tmp, 0, bs.length);
		}else {
			// The removed range is inclusive of both brackets. Example: bs length 20, tag 5..9
			// leaves 20 - 5 = 15 bytes.
			tmp = new byte[bs.length - (end - start + 1)];
			if(tmp.length != 0) {
				if(start == 0) {
					System.arraycopy(bs, end + 1, tmp, 0, tmp.length);
				}else if(end == bs.length - 1) {
					System.arraycopy(bs, 0, tmp, 0, tmp.length);
				}else {
					System.arraycopy(bs, 0, tmp, 0, start);
					System.arraycopy(bs, end + 1, tmp, start, tmp.length - start);
				}
			}
		}
		return tmp;
	}
	
	
	public byte[] insertXML(byte[] xml, String tagName) {
		byte[] tmp = new byte[bs.length];
		System.arraycopy(bs, 0, tmp, 0, tmp.length);
		
		// Looks for "/tagName" and passes over other tags that hold it, such as "</ab>" for "a", so
		// the insertion point is the '<' of the first closing tag of that name after the cursor.
		// The cursor is not reset first.
		byte[] key = ("/" + tagName).getBytes();
		boolean isMove = movetoElement(key);
		XMLTag t = null;
		while(isMove && ((t = next()).type != XMLTag.TYPE_TAGEND || !Arrays.equals(t.name, tagName.getBytes()))) {
			isMove = movetoElement(key);
		}
		if(isMove) {
			tmp = new byte[xml.length + bs.length];
			System.arraycopy(bs, 0, tmp, 0, t.start);
			System.arraycopy(xml, 0, tmp, t.start, xml.length);
			// The closing tag and everything after it shift right by xml.length. Example:
			// "<a></a>" with "b" gives "<a>b</a>".
			System.arraycopy(bs, t.start, tmp, t.start + xml.length, bs.length - t.start);
		}
		return tmp;
	}

	/**
	 * Plain byte search from the cursor. On success the cursor is on the first byte of the match.
	 * On failure the cursor is restored to where it started.
	 */
	public boolean moveto(byte[] key) {
		boolean isMove = false;
		int l = getLocation();
		int length = bs.length;
		while(i < length) {
			int lengthj = key.length;
			for(int j = 0 ; j < lengthj ; j ++) {
				if(i + j >= length) {
					isMove = false;
					i = length - 1;
					break;
				}
				if(bs[i + j] != key[j]) {
					isMove = false;
					break;
				}
				isMove = true;
			}
			if(isMove) {
				break;
			}
			i ++;
		}
		if(!isMove) {
			setLocation(l);
		}
		return isMove;
	}
	
	
	/**
	 * Accepts only tags whose parsed name equals key exactly, which filters out partial matches
	 * such as "ab" for "a". The cursor ends on the tag's '<' so that next() reads it again.
	 */
	public boolean movetoElementByName(byte[] key) {
		boolean isMove = false;
		int l = getLocation();
		XMLTag tag = null;
		while(true) {
			isMove = movetoElement(key);
			if(!isMove) {
				break;
			}
			tag = next();
			if(Arrays.equals(tag.name, key)) {
				break;
			}
			isMove = false;
		}
		if(isMove) {
			setLocation(tag.start);
		}else {
			setLocation(l);
		}
		return isMove;
	}
	
	/**
	 * Same search as moveto, but only a match inside a tag counts. On success the cursor backs up
	 * to that tag's '<', so that next() parses the whole enclosing tag.
	 */
	public boolean movetoElement(byte[] key) {
		boolean isMove = false;
		int l = getLocation();
		int length = bs.length;
		while(i < length) {
			int lengthj = key.length;
			for(int j = 0 ; j < lengthj ; j ++) {
				if(i + j >= length) {
					isMove = false;
					i = length - 1;
					break;
				}
				if(bs[i + j] != key[j]) {
					isMove = false;
					break;
				}
				isMove = true;
			}
			if(isMove) {
				// The match is in a tag only when a '<' comes before it with no '>' between. A match
				// in text is passed over and the search goes on after it.
				int k = i;
				while(k > 0 && bs[k] != lt && bs[k - 1] != gt) {
					k --;
				}
				if(bs[k] == lt) {
					i = k;
					break;
				}
				isMove = false;
			}
			i ++;
		}
		if(!isMove) {
			setLocation(l);
		}
		return isMove;
	}

	public void setLocation(int i) {
		this.i = i;
	}

	public int getLocation() {
		return i;
	}

	public void setXML(byte[] xml) {
		// The array is kept without copying, so later changes by the caller are visible to the
		// parser. Depth and cursor restart at 0.
		this.bs = xml;
		this.level = 0;
		setLocation(0);
	}

	public byte[] getXML() {
		return bs;
	}

	/**
	 * Reads forward from the cursor to the next '>', or to the "-->" of a comment, and returns the
	 * tag that ends there. Its name, attributes and type come from a small state machine. level is
	 * a field, so nesting depth carries across calls and is only correct if tags are read in
	 * document order. Returns null at end of data.
	 */
	public XMLTag next() {
		XMLTag t = null;
		if(i >= bs.length) {
			return t;
		}
		try {
			Attribute a = null;
			int an = 0;//记录属性名开始的位置
			int av = 0;//记录属性值开始的位置
			boolean tagstart = false;//标签是否开始
			boolean tagnamestart = false;//标签名称是否开始
			boolean attributeNameStart = false;//属性名称是否开始
			boolean attributeValueStart = false;//属性值是否开始
			boolean whait4attributeValue = false;//属性值的等号部分是否结束，从而等待双引号的出现
			int length = bs.length;
			while(i < length) {
				byte word = bs[i];
				if(word == lt && (t == null || t.type != XMLTag.TYPE_COMMENT)) {
					t = new XMLTag();
					t.start = i;
					// The level is taken before the tag is classified. Start tags then increment,
					// and end tags decrement and overwrite t.level.
					t.level = level;
					tagstart = true;
					word = bs[++i];
				}
				if(tagstart) {
					if(word == exclamation && bs[i - 1] == lt) {//判断注释的开始（“<!”）
						int cp = 1;//记录<>对称尖括号的个数
						t.type = XMLTag.TYPE_COMMENT;
						// Reads up to 7 bytes past the '!' without checking bounds. A truncated
						// document throws, and the exception is caught below, which returns a
						// partial tag.
						if(bs[i + 1] == 'D'
							&& bs[i + 2] == 'O'
							&& bs[i + 3] == 'C'
							&& bs[i + 4] == 'T'
							&& bs[i + 5] == 'Y'
							&& bs[i + 6] == 'P'
							&& bs[i + 7] == 'E') {
							t.type = XMLTag.TYPE_DTD;
							// Counts nested '<' and '>' so that an internal subset inside the
							// DOCTYPE does not end it early.
							do {
								word = bs[++i];
								if(word == lt) {
									cp ++;
								}else if(word == gt) {
									cp --;
								}
							}while(cp != 0);//最后一个>的位置
							// Steps back one byte so the '>' found by the counting loop is handled
							// by the gt branch on the next pass.
							i --;
						}else if(bs[i + 1] == lsqb
							&& bs[i + 2] == 'C'
							&& bs[i + 3] == 'D'
							&& bs[i + 4] == 'A'
							&& bs[i + 5] == 'T'
							&& bs[i + 6] == 'A'
							&& bs[i + 7] == lsqb) {
							t.type = XMLTag.TYPE_CDATA;
							// Starts at 2 for the two '[' in "<![CDATA[". The loop stops at the
							// second ']' of "]]". The trailing '>' is then handled normally.
							cp = 2;
							i += 7;
							do {
								word = bs[++i];
								if(word == lsqb) {
									cp ++;
								}else if(word == rsqb) {
									cp --;
								}
							}while(cp != 0);//最后一个]的位置
						}
					}else if(word == question && bs[i - 1] == lt) {//判断控制符的开始（"<?"）
						t.type = XMLTag.TYPE_CONTROL;
					}else if(word == gt && (t.type != XMLTag.TYPE_COMMENT || bs[i - 1] == minus && bs[i - 2] == minus)) {
						t.end = i;
						// A single tag was counted as an opening when its name started, so the
						// level is taken back here.
						if(bs[i - 1] == line) {//判断单一标签的结束（以“/>”标识）
							t.type = XMLTag.TYPE_TAGSINGLE;
							level --;
						}
						if(tagnamestart) {
							// End and control tags are read as starting one byte later than start
							// and single tags, which skips the '/' or '?'.
							int ts = t.type == XMLTag.TYPE_TAGEND || t.type == XMLTag.TYPE_CONTROL ? t.start + 2 : t.start + 1;
							int te = t.type == XMLTag.TYPE_TAGSINGLE ? i - 1 : i;
							t.name = new byte[te - ts];
							System.arraycopy(bs, ts, t.name, 0, t.name.length);
						}
						tagstart = false;
						tagnamestart = false;
						attributeNameStart = false;
						attributeValueStart = false;
						break;
					}
					
					// Type values 0 to 3 are start, end, single and control. Comments, DTD and
					// CDATA skip name and attribute parsing.
					if(t.type <= XMLTag.TYPE_CONTROL) {
						if(i == t.start + 1) {
							if(bs[i] != line && bs[i] != exclamation && t.type != XMLTag.TYPE_CONTROL) {
								level ++;
							}else {
								if(t.type != XMLTag.TYPE_CONTROL) {
									t.type = XMLTag.TYPE_TAGEND;
									level --;
									t.level = level;
								}
							}
							tagnamestart = true;
						}
						// Any byte below 33, meaning a space or a control character, ends the tag
						// name. The mask keeps bytes of multibyte text from reading as negative.
						if((word & 0xff) < 33) {//判断标签名称是否结束
							if(tagnamestart) {
								int ts = t.type == XMLTag.TYPE_TAGSTART ? t.start + 1 : t.start + 2;
								t.name = new byte[i - ts];
								System.arraycopy(bs, ts, t.name, 0, t.name.length);
								tagnamestart = false;
							}
						}else {//判断属性名开始
							// An attribute name starts at the first non-blank byte after
							// whitespace, but only when no name or value is already pending.
							if(i > 0 && (bs[i - 1] & 0xff) < 33 && (!attributeNameStart && !whait4attributeValue)) {
								a = new Attribute();
								an = i;
								attributeNameStart = true;
							}
						}
					}
					
					
					if(word == eq) {//判断属性名名称是否结束
						if(attributeNameStart) {
							int anLength = i - an;
							// Trims whitespace before the '=', so "artID = \"123\"" yields the
							// name "artID".
							for(;anLength > 0 && (bs[an + anLength - 1] & 0xff) < 33;anLength --);//取消空白符
							a.name = new byte[anLength];
							System.arraycopy(bs, an, a.name, 0, anLength);
							attributeNameStart = false;
							whait4attributeValue = true;
						}
					}else if((word == dqm || word == sqm) && t.type <= XMLTag.TYPE_CONTROL) {//判断属性值的开始/结束
						attributeValueStart = true;
						whait4attributeValue = false;
						av = i;
						i ++;
						// Scans to the matching quote of the same kind, so the other quote
						// character may appear inside the value. A missing closing quote runs past
						// the array end and is caught below.
						while(bs[i] != word) {
							i ++;
						}
						a.value = new byte[i - av - 1];
						System.arraycopy(bs, av + 1, a.value, 0, a.value.length);
						attributeValueStart = false;
						t.attrs.add(a);
					}
				}
				
				i ++;
			}
			return t;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return t;
	}
	
	/**
	 * Resets the parser to xml, finds the first start or single tag whose id, Id, iD or ID
	 * attribute equals key, and returns that element's bytes from '<' through the closing '>'.
	 * Returns null if nothing is found.
	 */
	public byte[] getPlainTextById(byte[] xml,byte[] key) {
		byte[] pText = null;
		setXML(xml);
		setLocation(0);
		XMLTag tag = null;
		int start = 0;
		int end = 0;
		byte[] tagName = null;
		int level = 0;
		boolean isMove = this.movetoElement(key);
		if(isMove) {
			L_EXIT:do {
				tag = next();
				if(tag == null) {
					break;
				}
				// Once tagName is set, the search stops testing attributes and only looks for the
				// matching end tag.
				if(tag.type == XMLTag.TYPE_TAGSINGLE && tagName == null) {
					//单一标签
					ArrayList list = tag.attrs;
					if(list == null || list.isEmpty()) {
						isMove = this.movetoElement(key);
						if(!isMove) {
							break;
						}
						continue;
					}
					
					Iterator ite = list.iterator();
					Attribute attr;
					byte[] name;
					byte[] value;
					while(ite.hasNext()) {
						attr = (Attribute)ite.next();
						name = attr.name;
						value = attr.value;
						if(Arrays.equals(name, "id".getBytes())
								|| Arrays.equals(name, "Id".getBytes())
								|| Arrays.equals(name, "iD".getBytes())
								|| Arrays.equals(name, "ID".getBytes())) {
							if(Arrays.equals(key, value)) {
								tagName = tag.name;
								start = tag.start;
								end = tag.end;
								break L_EXIT;
							}
						}
					}
				}else if(tag.type == XMLTag.TYPE_TAGSTART && tagName == null) {
					ArrayList list = tag.attrs;
					if(list == null || list.isEmpty()) {
						isMove = this.movetoElement(key);
						if(!isMove) {
							break;
						}
						continue;
					}
					
					Iterator ite = list.iterator();
					Attribute attr;
					byte[] name;
					byte[] value;
					while(ite.hasNext()) {
						attr = (Attribute)ite.next();
						name = attr.name;
						value = attr.value;
						if(Arrays.equals(name, "id".getBytes())
								|| Arrays.equals(name, "Id".getBytes())
								|| Arrays.equals(name, "iD".getBytes())
								|| Arrays.equals(name, "ID".getBytes())) {
							if(Arrays.equals(key, value)) {
								tagName = tag.name;
								level = tag.level;
								start = tag.start;
								// The following tags are read in order with next(). The end branch
								// then accepts only an end tag with the same name at the same
								// level as the start.
								break;
							}
						}
					}
				}else if(tag.type == XMLTag.TYPE_TAGEND && tagName != null) {
					if(Arrays.equals(tagName, tag.name) && level == tag.level) {
						end = tag.end;
						break L_EXIT;
					}
				}
				// No tag has matched yet: jump to the next occurrence of the key.
				if(tagName == null) {
					isMove = this.movetoElement(key);
					if(!isMove) {
						break;
					}
				}
			}while(true);
		}
		
		// end > start also rejects the case where a start tag matched but no end tag was found,
		// because end is still 0 in that case.
		if(tagName != null && end > start) {
			pText = new byte[end - start + 1];
			System.arraycopy(xml, start, pText, 0, pText.length);
		}
		return pText;
	}
	
	public static void main(String[] args) {
		try(FileInputStream f = new FileInputStream("d:/复件 resume_id_2K.xml")) {
			byte[] bs = new byte[f.available()];
			f.read(bs);
			BinaryXMLParser parser = BinaryXMLParserFactory.getInstance("Infosec");
			parser.setXML(bs);
			parser.setLocation(0);
			byte[] p = parser.getPlainTextById(bs, "123".getBytes());
			System.out.println(new String(p));
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
}
