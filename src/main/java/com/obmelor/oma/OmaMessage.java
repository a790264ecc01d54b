/*
 * Holds one parsed OMA reply: a status text, general error texts, and error texts keyed by field
 * and group index. The nested SAX handler writes straight into these fields. An "order-errors",
 * "field" or "group" element selects the current list, and each following "text" element's content
 * is added to it. An "error" element stops the parse by throwing. The caller then reads the
 * results through the accessors, and verificationFailed is true whenever any collection holds an
 * entry.
 */
package com.obmelor.oma;

import com.obmelor.util.xml.SaxAssistant;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OmaMessage {
	private String statusMessage = "No message provided.";
	private final LinkedList<String> messages = new LinkedList<String>();	
	private final HashMap<Integer, List<String>> fieldMessages = new HashMap<Integer, List<String>>();
	private final HashMap<Integer, List<String>> groupMessages = new HashMap<Integer, List<String>>();
	private OmaMessageParser saxParser = null;
	
	public OmaMessage() {
		try {
			saxParser = new OmaMessageParser(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<String> errorMessages() {
		// Returns the live list, so changes made by the caller show up in this message.
		return messages;
	}
	
	public void getFieldErrors(HashMap<Integer, List<String>> target) {
		// The target is emptied first. Its values are then the same list objects this message
		// holds.
		target.clear();
		target.putAll(this.fieldMessages);
	}
	
	public void getGroupErrors(HashMap<Integer, List<String>> target) {
		target.clear();
		target.putAll(this.groupMessages);
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
	public boolean verificationFailed() {
		// The status message plays no part; only the three collections decide.
		return messages.size() != 0 
				|| groupMessages.size() > 0
				|| fieldMessages.size() > 0;
	}
	
	void read(InputStream is) throws OmaException {
		try {
			saxParser.parse(is);
		} catch (Exception e) {
			// Every parse failure is rewrapped, keeping only its message, so an OmaException from
			// an "error" tag keeps its text.
			throw new OmaException(e.getMessage());
		}
	}
	
	@Override
	public String toString() {
		// Field and group errors are never part of this string.
		if (messages.size() == 0) {
			return statusMessage;
		}
		String message = "";
		Iterator<String> messageIt = messages.iterator();
		while (messageIt.hasNext()) {
			// Each message ends with a newline, so "a" and "b" give "a\nb\n".
			message += messageIt.next() + "\n";
		}
		return message;
	}
	
	private static class OmaMessageParser extends SaxAssistant {
		private final OmaMessage message;
		/**
		 * A "text" element must come after one of the selecting elements; until then this is null.
		 */
		private List<String> currentList = null;
		
		private class ErrorTag extends DefaultTagHandler {
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// When the message attribute is present, the parse stops with an OmaException
				// carrying it. Otherwise a SAXException is thrown.
				message.statusMessage = attributes.getValue("message");
				if (message.statusMessage != null)
					throw new OmaException(message.statusMessage);
				else
					throw new SAXException("Unknown error.");
			}
		}
		
		private class SuccessTag extends DefaultTagHandler {
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// An absent message attribute sets the status to null.
				message.statusMessage = attributes.getValue("message");
			}
		}
		
		// Collects the element's text into the currently selected message list.
		private class TextTag implements TagHandler {
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// Adds the text gathered since startElement turned buffering on.
				currentList.add(getString());
				setBuffering(false);
			}

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				setBuffering(true);
			}
		}
		
		private class OrderErrorsTag extends DefaultTagHandler {
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				currentList = message.messages;
			}
		}
		
		private class FieldTag extends DefaultTagHandler {
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// A missing or non-numeric index throws NumberFormatException, which read turns
				// into an OmaException.
				int index = Integer.valueOf(attributes.getValue("index"));
				currentList = getMessageList(message.fieldMessages, index);
			}
		}

		private class GroupTag extends DefaultTagHandler {
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				int index = Integer.valueOf(attributes.getValue("index"));
				currentList = getMessageList(message.groupMessages, index);
			}
		}
		
		public OmaMessageParser(OmaMessage message) {
			this.message = message;
			registerTagHandler("error", new ErrorTag());
			registerTagHandler("success", new SuccessTag());
			// The root "oma" element is handled like "success", so its message attribute also sets
			// the status.
			registerTagHandler("oma", new SuccessTag());
			registerTagHandler("text", new TextTag());
			
			registerTagHandler("order-errors", new OrderErrorsTag());
			registerTagHandler("field", new FieldTag());
			registerTagHandler("group", new GroupTag());
		}
		
		private List<String> getMessageList(HashMap<Integer, List<String>> hash, int index) {
			// Lists are created on first use, so two "field" elements with index 3 add to one
			// shared list.
			List<String> messageList = hash.get(index);
			if (messageList == null) {
				messageList = new LinkedList<String>();
				hash.put(index, messageList);
			}
			return messageList;
		}
	}
}
