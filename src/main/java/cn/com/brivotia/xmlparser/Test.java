/*
 * Small manual drivers that each read a whole XML file into a byte array, give it to a parser
 * obtained from BinaryXMLParserFactory under the key "Infosec", and call one parser operation;
 * main runs only the delete case.
 */
package cn.com.brivotia.xmlparser;

import java.io.FileInputStream;

public class Test {

	public static void main(String[] args) {
		test3();
	}
	
	private static void test3() {
		try(FileInputStream in = new FileInputStream("d:/temp/test.xml")) {
			// The buffer is sized by available() and filled by one read call.
			byte[] bs = new byte[in.available()];
			in.read(bs);
			BinaryXMLParser parser = BinaryXMLParserFactory.getInstance("Infosec");
			parser.setXML(bs);
			// Per the interface, this removes the element whose start tag text equals the first
			// argument, up to its matching end tag, and returns a copy of the input if none is
			// found.
			bs = parser.deleteElement("b attr=\"123\"".getBytes(), "b".getBytes());
			System.out.println(bs.length);
			System.out.println(new String(bs));
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void test2() {
		try(FileInputStream in = new FileInputStream("d:/temp/test.xml")) {
			byte[] bs = new byte[in.available()];
			in.read(bs);
			BinaryXMLParser parser = BinaryXMLParserFactory.getInstance("Infosec");
			parser.setXML(bs);
			// Prints true only when a tag named exactly "a" is found.
			System.out.println(parser.movetoElementByName("a".getBytes()));
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void test1() {
		try(FileInputStream in = new FileInputStream("d:/temp/test.xml")) {
			byte[] bs = new byte[in.available()];
			in.read(bs);
			BinaryXMLParser parser = BinaryXMLParserFactory.getInstance("Infosec");
			parser.setXML(bs);
			// insertXML leaves the parser's data unchanged, so the returned bytes are the only
			// result.
			parser.insertXML("<c/>".getBytes(), "a");
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
