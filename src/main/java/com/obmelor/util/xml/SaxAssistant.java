/*
 * Runs the JDK SAX parser over a stream and sends each element's start and end events, by
 * qualified name, to the handler registered for that name. Elements with no handler are skipped
 * silently. Character data is kept only while buffering is on, so a handler can switch it on in
 * startElement and read the text with getString in endElement. All handlers share one buffer, so
 * switching buffering on for an inner element clears any text an outer element had collected.
 */
package com.obmelor.util.xml;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML with the JDK's SAX parser and hands the start and the end of each element to the
 * handler registered for its name.
 */
public class SaxAssistant extends DefaultHandler {
	private final HashMap<String, TagHandler> tagHandlers = new HashMap<String, TagHandler>();
	private final StringBuilder buffer = new StringBuilder();
	private boolean buffering = false;
	
	public interface TagHandler {
		void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException;
		void endElement(String uri, String localName, String qName) throws SAXException;
	}
	
	public static class DefaultTagHandler implements TagHandler {
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
		}
	}
	
	public void registerTagHandler(String tagName, TagHandler handler) {
		// A second registration for the same name replaces the first.
		tagHandlers.put(tagName, handler);
	}
	
	public void parse(InputStream is) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(is, this);
	}
	
	/**
	 * Switching buffering on starts a new string.
	 */
	public void setBuffering(boolean buffering) {
		if (buffering) {
			// Switching buffering off keeps the text, so getString still returns it after the
			// element has ended.
			buffer.setLength(0);
		}
		this.buffering = buffering;
	}
	
	public String getString() {
		return buffer.toString();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		TagHandler handler = tagHandlers.get(qName);
		if (handler != null) {
			handler.startElement(uri, localName, qName, attributes);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		TagHandler handler = tagHandlers.get(qName);
		if (handler != null) {
			handler.endElement(uri, localName, qName);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		if (buffering) {
			// The parser may split one text node over several calls, for example around an entity
			// such as &amp;, so each chunk is appended rather than stored alone.
			buffer.append(ch, start, length);
		}
	}
}
