package cn.com.brivotia.xmlparser;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * One test for each job of the parser, through the factory or ParserUtil as a user gets it.
 */
public class BinaryXMLParserTest {
	static final String RESUME = "src/test/resources/resume.xml";

	static BinaryXMLParser parser(String xml) {
		BinaryXMLParser parser = BinaryXMLParserFactory.getInstance("Infosec");
		parser.setXML(xml.getBytes(StandardCharsets.UTF_8));
		return parser;
	}

	static String text(byte[] bs) {
		return new String(bs, StandardCharsets.UTF_8);
	}

	@Test
	public void getsParser() throws Exception {
		byte[] resume = Files.readAllBytes(Paths.get(RESUME));
		assertTrue(BinaryXMLParserFactory.getInstance("Infosec") instanceof InfosecBinaryXMLParserImpl);
		assertNotSame(BinaryXMLParserFactory.getInstance("Infosec"), BinaryXMLParserFactory.getInstance("Infosec"));
		assertNull(BinaryXMLParserFactory.getInstance("Other"));
		// The byte-array overload keeps the given array itself, uncopied.
		assertSame(resume, ParserUtil.initDefaultParser(resume).getXML());
		BinaryXMLParser parser = ParserUtil.initDefaultParser(RESUME);
		assertArrayEquals(resume, parser.getXML());
		assertEquals("xml", text(parser.next().name));
	}

	@Test
	public void walksTags() throws Exception {
		BinaryXMLParser parser = ParserUtil.initDefaultParser(RESUME);
		ArrayList tags = new ArrayList();
		XMLTag t;
		while((t = parser.next()) != null) {
			tags.add(t);
		}
		assertEquals(38, tags.size());
		t = (XMLTag)tags.get(0);
		assertEquals(XMLTag.TYPE_CONTROL, t.type);
		assertEquals(XMLTag.TYPE_COMMENT, ((XMLTag)tags.get(2)).type);
		t = (XMLTag)tags.get(4);
		assertEquals("name", text(t.name));
		assertEquals(XMLTag.TYPE_TAGSTART, t.type);
		assertEquals(2, t.level);
		// end is inclusive, on the '>', hence +1; offsets count UTF-8 bytes.
		assertEquals("<name type=\"name\">", text(Arrays.copyOfRange(parser.getXML(), t.start, t.end + 1)));
		assertEquals("name", t.getAttributeValue("type"));
		t = (XMLTag)tags.get(5);
		assertEquals(XMLTag.TYPE_TAGEND, t.type);
		assertEquals("name", text(t.name));
		assertEquals(2, t.level);
		t = (XMLTag)tags.get(17);
		assertEquals("company", text(t.name));
		assertEquals("123", t.getAttributeValue("artID"));
		assertArrayEquals("123".getBytes(), t.getAttributeValue("artID".getBytes()));
		assertNull(t.getAttributeValue("ARTID"));
		assertEquals("123", t.getAttributeValueIgnoreCase("ARTID"));
		assertArrayEquals("123".getBytes(), t.getAttributeValueIgnoreCase("artid".getBytes()));
		assertNull(t.getAttributeValueIgnoreCase("id"));
		t = (XMLTag)tags.get(27);
		assertEquals(XMLTag.TYPE_TAGSINGLE, t.type);
		assertEquals("singleTag3", text(t.name));
		// toString prints the type as a number and each attribute as name=value plus a space,
		// without quotes.
		assertEquals("name:singleTag3 level:2 type:2 attributes:name=cc id=ffff ", t.toString());
		t = (XMLTag)tags.get(37);
		assertEquals("resume", text(t.name));
		assertEquals(0, t.level);

		parser = parser("<!DOCTYPE r [<!ELEMENT r ANY>]><r><![CDATA[x<y]]></r>");
		assertEquals(XMLTag.TYPE_DTD, parser.next().type);
		assertEquals(XMLTag.TYPE_TAGSTART, parser.next().type);
		t = parser.next();
		assertEquals(XMLTag.TYPE_CDATA, t.type);
		// 48 is the last '>' of "]]>": DTD 0–30, "<r>" 31–33, CDATA 34–48; the '<' in "x<y" does
		// not end it.
		assertEquals(48, t.end);
		assertEquals(XMLTag.TYPE_TAGEND, parser.next().type);
		assertNull(parser.next());

		parser = parser("<r><!-- it's <a> --><ab/><c z=\"3\"/><d /></r>");
		parser.next();
		assertEquals(XMLTag.TYPE_COMMENT, parser.next().type);
		assertEquals("ab", text(parser.next().name));
		assertEquals("c", text(parser.next().name));
		assertEquals("d", text(parser.next().name));
	}

	@Test
	public void movesCursor() {
		BinaryXMLParser parser = parser("<r><ab></ab><a x=\"b\"></a></r>");
		assertTrue(parser.moveto("b".getBytes()));
		assertEquals(5, parser.getLocation());
		assertTrue(parser.movetoElement("b\"".getBytes()));
		// "b\"" matches at 18, inside the tag; the cursor moves back to that tag's '<' at 12.
		assertEquals(12, parser.getLocation());
		assertFalse(parser.moveto("z".getBytes()));
		assertFalse(parser.movetoElement("z".getBytes()));
		assertEquals(12, parser.getLocation());
		parser.setLocation(0);
		assertTrue(parser.movetoElementByName("a".getBytes()));
		// Whole names only: "<ab>" and "</ab>" are passed over.
		assertEquals(12, parser.getLocation());
		XMLTag t = parser.next();
		assertEquals("b", t.getAttributeValue("x"));
		assertFalse(parser.movetoElementByName("ab".getBytes()));
		// "<ab>" at 3 lies behind the cursor; the failed search leaves the cursor at t.end.
		assertEquals(t.end, parser.getLocation());

		parser = parser("aab");
		assertTrue(parser.moveto("ab".getBytes()));
		// The false start at 0 must not hide the match at 1.
		assertEquals(1, parser.getLocation());
		parser = parser("<r>ab<aab/></r>");
		assertTrue(parser.movetoElement("ab".getBytes()));
		// Text "ab" at 3 is not taken; the cursor lands on 5, the '<' of "<aab/>".
		assertEquals(5, parser.getLocation());

		assertTrue(parser("<r><c/></r>").movetoElementByName("c".getBytes()));
		parser = parser("<r><ab/><c z=\"3\"/></r>");
		assertTrue(parser.movetoElementByName("ab".getBytes()));
		assertEquals(3, parser.getLocation());
		parser = parser("<c></c>");
		assertTrue(parser.movetoElementByName("c".getBytes()));
		assertEquals(0, parser.getLocation());
		assertEquals(XMLTag.TYPE_TAGSTART, parser.next().type);
	}

	@Test(timeout = 2000)
	public void getsStartAndEndElement() throws Exception {
		BinaryXMLParser parser = ParserUtil.initDefaultParser(RESUME);
		XMLTag start = parser.getStartElement("signedData".getBytes());
		assertEquals(735, start.start);
		XMLTag end = parser.getEndElement("signedData".getBytes());
		assertEquals(XMLTag.TYPE_TAGEND, end.type);
		assertEquals(827, end.start);
		// Searching resumed past the only signedData, so a second start is not found.
		assertNull(parser.getStartElement("signedData".getBytes()));

		parser = parser("<r><a>a<a></a></a></r>");
		assertEquals(3, parser.getStartElement("a".getBytes()).start);
		// Nested pairs count: "</a>" at 10 closes the inner "<a>" at 7, so the outer close is at
		// 14.
		assertEquals(14, parser.getEndElement("a".getBytes()).start);
		parser = parser("<r><a><b x=\"a\"></b></a></r>");
		parser.getStartElement("a".getBytes());
		// Attribute value "a" is not a tag, so the close of a is at 19.
		assertEquals(19, parser.getEndElement("a".getBytes()).start);
	}

	@Test(timeout = 2000)
	public void getsInnerText() throws Exception {
		BinaryXMLParser parser = ParserUtil.initDefaultParser(RESUME);
		assertEquals("这里是压缩打包数据", text(ParserUtil.getInnerText(parser, "licensingDocument".getBytes())));
		parser = parser("<a><a>x</a>y</a>");
		assertEquals("<a>x</a>y", text(ParserUtil.getInnerText(parser, "a".getBytes())));
		parser.setLocation(0);
		// Pairs the outer "<a>" with "</a>" at 12, not with the one at 7.
		assertEquals(12, ParserUtil.getEndXMLTag(parser, parser.next()).start);
		assertEquals("The title of it", text(ParserUtil.getInnerText(parser("<title>The title of it</title>"), "title".getBytes())));
		assertEquals("<span class=\"title\">x</span>", text(ParserUtil.getInnerText(parser("<title><span class=\"title\">x</span></title>"), "title".getBytes())));
		try {
			// A missing element throws EOFException rather than returning null.
			ParserUtil.getInnerText(parser, "b".getBytes());
			fail();
		}catch(EOFException e) {
		}
	}

	@Test
	public void getsPlainTextById() throws Exception {
		byte[] resume = Files.readAllBytes(Paths.get(RESUME));
		BinaryXMLParser parser = BinaryXMLParserFactory.getInstance("Infosec");
		// artID="123" on company is no id; the match is signedData, from 735 through its '>' at
		// 839.
		assertArrayEquals(Arrays.copyOfRange(resume, 735, 840), parser.getPlainTextById(resume, "123".getBytes()));
		assertNull(parser.getPlainTextById(resume, "404".getBytes()));
		assertEquals("<singleTag3 name=\"cc\" id=\"ffff\"/>", text(parser.getPlainTextById(resume, "ffff".getBytes())));
		assertEquals("<x id=\"1\"/>", text(parser.getPlainTextById("<r><x id=\"1\"/><x></x></r>".getBytes(), "1".getBytes())));
		assertEquals("<a Id=\"1\" b=\"c\"><d/></a>", text(parser.getPlainTextById("<r><a Id=\"1\" b=\"c\"><d/></a><e n=\"1\"/></r>".getBytes(), "1".getBytes())));
		String data = "<Data Id=\"d\"><Item><DataValue>v</DataValue></Item></Data>";
		// "</DataValue>" must not be taken as the close of the outer Data.
		assertEquals(data, text(parser.getPlainTextById(data.getBytes(), "d".getBytes())));
		String[] names = {"id", "Id", "iD", "ID"};
		for(int j = 0 ; j < names.length ; j ++) {
			String a = "<a " + names[j] + "=\"5\"><b/></a>";
			// The id attribute name matches in any letter case.
			assertEquals(a, text(parser.getPlainTextById(("<r>" + a + "</r>").getBytes(), "5".getBytes())));
		}
	}

	@Test
	public void insertsXML() {
		BinaryXMLParser parser = parser("<a>x/a<b></b></a>");
		// Text "x/a" is no closing tag; the insert goes just before the real "</a>".
		assertEquals("<a>x/a<b></b><c/></a>", text(parser.insertXML("<c/>".getBytes(), "a")));
		assertEquals("<a><ab></ab><c/></a>", text(parser("<a><ab></ab></a>").insertXML("<c/>".getBytes(), "a")));
		assertEquals("<r><a h=\"/a\"><c/></a></r>", text(parser("<r><a h=\"/a\"></a></r>").insertXML("<c/>".getBytes(), "a")));
		parser.setLocation(0);
		byte[] copy = parser.insertXML("<c/>".getBytes(), "x");
		// No match yields an equal copy, not the parser's own array.
		assertNotSame(parser.getXML(), copy);
		assertArrayEquals(parser.getXML(), copy);
	}

	@Test(timeout = 2000)
	public void deletesElement() {
		BinaryXMLParser parser = parser("<a><b attr=\"1\">b<b></b></b><c/></a>");
		// Removes through the matching close, past the nested "<b></b>".
		assertEquals("<a><c/></a>", text(parser.deleteElement("b attr=\"1\"".getBytes(), "b".getBytes())));
		parser.setLocation(0);
		assertEquals("<a><b attr=\"1\">b<b></b></b></a>", text(parser.deleteElement("c".getBytes(), "c".getBytes())));
		parser.setLocation(0);
		byte[] copy = parser.deleteElement("x".getBytes(), "x".getBytes());
		assertNotSame(parser.getXML(), copy);
		assertArrayEquals(parser.getXML(), copy);
	}
}
