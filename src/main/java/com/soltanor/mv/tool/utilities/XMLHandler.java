/*
 * Rebuilds a parsed document as indented text in m_result as SAX events arrive. A stack of Element
 * records counts, for each open element, its child elements and text characters, which endElement
 * uses to choose between a self-closing tag, an inline end tag or an end tag on its own indented
 * line. setOmitXMLDeclaration, then init, must run before each parse.
 */
package com.soltanor.mv.tool.utilities;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {
	
	
	private final StringBuilder m_buffer;	
	private final StringBuilder m_element;
	private final StringBuilder m_result;
	
	private static final String SPACES = "                                                            ";
	/**
	 * Indentation deeper than this many spaces is capped at it.
	 */
	private final int MAX = SPACES.length();
	private static final int INDENT = 2;
	
	private final Stack m_stack;
	private int m_indent;
	private boolean m_omitXMLDeclaration;	
	
	public XMLHandler() {
		super();
		m_buffer = new StringBuilder();
		m_element = new StringBuilder();
		m_result = new StringBuilder();		
		m_stack = new Stack();
		m_indent = 0;
		m_omitXMLDeclaration = false;
	}
	
	
	public void setOmitXMLDeclaration(boolean value){
		m_omitXMLDeclaration = value;
	}
	
	public void reset() {
		
		m_stack.clear();
		m_indent = 0;
		m_result.setLength(0);

	}
	
	public void init(){
		reset();
		if( !m_omitXMLDeclaration ){
			m_result.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?> ");
		}
	}
	
	public String getResult(){
		return m_result.toString();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {
		
		m_result.append("\n");
		
		m_element.setLength(0);
		m_element.append("<").append(qName);
		for (int i = 0; i < attr.getLength(); i++) {
			m_element.append(" ");
			String attributeName = attr.getQName(i);
			m_element.append(attributeName).append("=\"").append(
					escape(attr.getValue(attributeName), true)).append("\"");
		}
		m_element.append(">");
		write(m_element.toString());
		
		m_indent += INDENT;		
		Element el = new Element(qName);
		if (m_stack.size() > 0) {
			((Element)m_stack.peek()).m_children++;
		}
		
		m_stack.push(el);
		
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		m_indent -= INDENT;
		Element el = (Element) m_stack.pop();

		String str = "";
		if (el.m_characters == 0 && el.m_children == 0) {
			// With no text and no children, the last character is the '>' written by startElement,
			// so removing it turns <a> into <a/>.
			m_result.deleteCharAt(m_result.length() - 1);
			str = "/>";
		} else {
			str = "</" + qName + ">";
		}

		// For <a><b/></a> the output is <a>, then <b/> on a new line indented two spaces, then
		// </a> on a new line at the margin, because a has one child.
		if (el.m_children != 0) {
			m_result.append("\n");
			write(str);
		} else {
			m_result.append(str);
		}
	}

	/**
	 * Text is copied with markup characters escaped, including whitespace between tags. Even whitespace counts as
	 * characters, so an element holding only whitespace gets a full end tag.
	 */
	public void characters(char[] ch, int start, int chars)
			throws SAXException {
		
		m_buffer.setLength(0);
		m_buffer.append(ch, start, chars);
		m_result.append(escape(m_buffer.toString(), false));

		if (m_stack.size() > 0) {
			((Element)m_stack.peek()).m_characters += chars;

		}
	}

	
	/**
	 * Escapes &, < and > everywhere but double quotes only in attributes, so a<"b" becomes
	 * a&lt;&quot;b&quot; as an attribute and a&lt;"b" as text.
	 */
	static String escape(String text, boolean attribute) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (attribute && c == '"') sb.append("&quot;");
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * m_buffer is scratch space shared with characters; each user clears it first.
	 */
	private void write(String text) {
		
		m_buffer.setLength(0);		
		String spaces = SPACES.substring(0, (m_indent < MAX) ? m_indent : MAX);
		m_buffer.append(spaces);		
		m_buffer.append(text);
		
		m_result.append(m_buffer.toString());
	}
	
	public class Element {
		public String m_name;
		public int m_children;
		public int m_characters;

		public Element(String name) {
			m_name = name;
			m_children = 0;
			m_characters = 0;
		}
	}	
}
