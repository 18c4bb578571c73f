package com.sollevel.auth.gis.util;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

/**
 * GISMessageParser utility class parses a GIS message
 *
 */
public class GISMessageParser {

	/**
	 * Filled in as parse runs; each call to parse adds to this same instance, so values left from
	 * an earlier parse stay unless a later message overwrites them.
	 */
	protected GISMessage mMessage;
	/**
	 * The unconsumed remainder of the input; every helper below reads from its front and shortens
	 * it.
	 */
	protected String buffer = null;
	/**
	 * Holds the name of the first child tag found inside the gateway param element.
	 */
	protected String mMessageName = "";
	protected static final String kGISStart = "<WISPAccessGatewayParam";
	protected static final String kGISEnd = "</WISPAccessGatewayParam";
	private static final String kCommentStart = "<!--";
	private static final String kCommentEnd = "-->";
	private static final String TAG = "OM.GISMessageParser";
	protected static final String REPLY_MESSAGE_TAG = "ReplyMessage";

	/**
	 * GISMessageParser default constructor
	 */
	public GISMessageParser() {
		initialize();
	}

	/**
	 * Initialize the parser.
	 */
	protected void initialize() {
		mMessage = new GISMessage();
	}

	/**
	 * GetGISMessageName Gets the name of the GISMessage record
	 */
	public String GetGISMessageName() {
		return mMessageName;
	}

	@Override
	public String toString() {
		if (mMessage != null) {
			return mMessage.toString();
		} else
			return "";
	}

	/**
	 * getGISMessage Returns the filled in GISMessage instance
	 *
	 */
	public GISMessage getGISMessage() {
		return mMessage;
	}

	/**
	 * Parses a GIS message to get relevant tag values
	 *
	 * @param input
	 * @return boolean
	 *		true if it was able to parse the GIS message
	 *		false if GIS message could not be parsed
	 */
	public boolean parse(String input) {
		try {
			Log.i(TAG, "Start GISMessageParser.Parse");

			// The != check compares references, so an empty string built at runtime is not stopped
			// here; it then fails the start-tag search and returns false.
			if (input != null && input != "") {
				int startIdx = input.indexOf(kGISStart);
				if (startIdx < 0) {
					Log.i(TAG, "Start Tag not found");
					return false;
				}

				// Text before the start tag is dropped, so HTML around the gateway element does
				// not reach the tag loop.
				buffer = input.substring(startIdx);
				boolean GisDone = false;

				// The outer loop ends only once the closing WISPAccessGatewayParam tag is consumed
				// (GisDone) or the buffer runs out.
				while (!GisDone && buffer.length() > 0) {
					// The first tag is always the WISPAccessGatewayParam tag...
					if (compareBuffer(kGISStart)) {
						skipWhitespace();
						skipPastChar('>');
					} else {
						// Advance until the start tag is found
						buffer = buffer.substring(1);
						continue;
					}

					skipInnerspace();

					if (!compareBuffer("<")) {
						return GisDone;

					}

					// The tag name runs up to whitespace or '>', so attributes on the first child
					// tag make the next '>' check fail and parsing stops.
					String tagName = nextString();

					if (tagName.length() <= 0) {
						return GisDone;
					}

					mMessageName = tagName;

					skipWhitespace();

					if (compareBuffer(">")) { // This is the end of the param
						// tag.  It's not an empty tag.
						skipInnerspace();
					} else {
						return GisDone;  // Oops... something is messed up
					}

					// Child tags are read until the closing tag of this first child; tag values
					// found after that point are not collected.
					String endTag = "</" + tagName;

					while (!compareBuffer(endTag) && buffer.length() > 0) {

						if (compareBuffer("<")) {
							tagName = nextString();

							if (tagName.length() > 0) {
								skipWhitespace();

								// See if this is an empty tag
								if (compareBuffer("/>")) {
									// If it is... we know it is blank.
									setGISTagValue(StripEscapeChars(tagName), "");

								} else if (compareBuffer(">")) {

									String tagValue = "";
									// Collects text up to the next '<'. Once any text has been
									// gathered, the loop stops at the top of its next pass.
									while (!compareBuffer("</") && buffer.length() > 0) {
										if (tagValue != "") {
											break;
										}

										String temp = stringToChar('<');

										if (temp.length() > 0) {
											tagValue += StripEscapeChars(temp);
										}

										if (compareBuffer("<![CDATA[")) {
											// A CDATA section is read up to its first ']', so a
											// value that holds ']' is cut short.
											tagValue = StripEscapeChars(tagValue + stringToChar(']'));
											skipPastChar('>');
										} else if (temp.length() == 0) {
											break;
										}
									}

									// Empty or missing values are skipped, so their fields keep
									// their earlier values (for example, Delay stays -1).
									if (tagValue.length() > 0) {
										// Unlike the empty-tag branch, the tag name is passed here
										// without escape stripping.
										this.setGISTagValue(tagName, tagValue.trim());
									}

									skipPastChar('>');
								}
							}
						} else {
							buffer = buffer.substring(1);
						}

						skipInnerspace();
					}

					if (compareBuffer(">")) {

						skipInnerspace();

						if (compareBuffer(kGISEnd)) {
							GisDone = true;
							// Fall out to the bottom case
						}
					}
				}

				Log.i(TAG, "End GISMessageParser.Parse");
				return GisDone;

			}
		} catch (Exception ex) {
			// Any exception, including NumberFormatException from a non-numeric Delay, MessageType
			// or ResponseCode, ends up here and parse returns false.
			Log.e(TAG, "Exception: " + ex.getMessage());
		}

		return false;
	}

	/**
	 * Eliminate any escape sequences in the data.
	 *
	 */
	String StripEscapeChars(String input) {
		String outStr = input;

		outStr = outStr.replace("&lt;", "<");
		outStr = outStr.replace("&#60", "<");
		outStr = outStr.replace("&#x3C", "<");
		outStr = outStr.replace("&#x3c", "<");

		outStr = outStr.replace("&gt;", ">");
		outStr = outStr.replace("&#62", ">");
		outStr = outStr.replace("&#x3E", ">");
		outStr = outStr.replace("&#x3e", ">");

		outStr = outStr.replace("&apos;", "'");
		outStr = outStr.replace("&#39", "'");
		outStr = outStr.replace("&#x27", "'");

		outStr = outStr.replace("&quot;", "\"");
		outStr = outStr.replace("&#34", "\"");
		outStr = outStr.replace("&#x22", "\"");

		// &amp; is first turned into &#38 and only decoded to & at the end, so its output is never
		// read as the start of another entity; for example "&amp;lt;" ends as "&lt;", not "<".
		outStr = outStr.replace("&amp;", "&#38");
		outStr = outStr.replace("&#x26", "&");
		outStr = outStr.replace("&#38", "&");

		return outStr;
	}

	/**
	 * compareBuffer
	 * Consumes the token if the buffer starts with it (or the buffer is a prefix of it)
	 *
	 * @param token
	 * @return true if the token was consumed
	 */
	protected Boolean compareBuffer(String token) {
		if (buffer.length() <= 0) {
			return false;
		}

		// When the buffer is shorter than the token, a buffer that is a prefix of the token counts
		// as a match and empties the buffer, so truncated input ends the loops instead of stalling
		// them.
		if (token.length() <= buffer.length()) {
			if (buffer.startsWith(token)) {
				buffer = buffer.substring(token.length());
				return true;
			}
		} else {
			if (token.startsWith(buffer)) {
				buffer = "";
				return true;
			}
		}

		return false;
	}

	/**
	 * skipWhitespace
	 *
	 * @return true if whitespace was removed
	 */
	protected Boolean skipWhitespace() {
		// Parse the xml... ignoring whitespace.
		// Return if whitespace was actually removed.
		Boolean found = false;

		while (buffer.length() > 0) {
			if (Character.isWhitespace(buffer.charAt(0))) {
				buffer = buffer.substring(1);
				found = true;
			} else {
				break;
			}
		}

		return found;
	}

	/**
	 * skipInnerspace
	 */
	protected void skipInnerspace() {
		// Skip comments and white space until neither is left
		boolean doAgain = false;

		do {
			doAgain = false;
			if (compareBuffer(kCommentStart)) {
				doAgain = true;
				// An unclosed comment still ends this loop, because compareBuffer matches once the
				// buffer is a prefix of "-->" or is empty.
				while (!compareBuffer(kCommentEnd)) {
					buffer = buffer.substring(1);
				}
			}

			if (skipWhitespace()) {
				doAgain = true;
			}

		} while ((doAgain == true) && buffer.length() > 0);

	}

	/**
	 * skipPastChar
	 *
	 * @param ch
	 */
	protected void skipPastChar(char ch) {
		if (buffer.length() <= 0) {
			return;
		}

		while (buffer.length() > 0 && buffer.charAt(0) != ch) {
			buffer = buffer.substring(1);
		}

		if (buffer.length() > 0) {
			buffer = buffer.substring(1);
		}
	}

	/**
	 * nextString
	 * @return String
	 */
	private String nextString() {
		int i = 0;

		// Stops at whitespace, '>' or '/', so a self-closing tag written as "<Tag/>" leaves "/>"
		// in the buffer.
		while (buffer.length() - i > 0 && !Character.isWhitespace(buffer.charAt(i)) && buffer.charAt(i) != '>' && buffer.charAt(i) != '/') {
			i++;
		}

		if (i == 0) {
			return "";
		}

		String temp = buffer.substring(0, i);
		buffer = buffer.substring(i);
		return temp;
	}

	/**
	 * stringToChar
	 *
	 * @param ch
	 * @return String
	 */
	private String stringToChar(char ch) {

		int i = 0;

		// Reads up to, but not including, ch; when ch is absent, everything left in the buffer is
		// returned.
		while (buffer.length() - i > 0 && buffer.charAt(i) != ch) {
			i++;
		}

		if (i == 0) {
			return "";
		}

		String temp = buffer.substring(0, i);
		buffer = buffer.substring(i);

		return temp;

	}

	/**
	 * setGISTagValue
	 *
	 * @param name
	 * @param value
	 */
	protected void setGISTagValue(String name, String value) {

		// Assign each known tag to the matching GISMessage member;
		// unknown tags are ignored.
		Log.i(TAG, "GIS Tag Name: " + name + " GIS Tag value:" + value);

		if (name.equalsIgnoreCase("AccessProcedure")) {
			mMessage.setAccessProcedure(value);
		} else if (name.equalsIgnoreCase("AccessLocation")) {
			mMessage.setAccessLocation(value);
		} else if (name.equalsIgnoreCase("LocationName")) {
			mMessage.setLocationName(value);
		} else if (name.equalsIgnoreCase("LoginURL")) {
			mMessage.setLoginURL(value);
		} else if (name.equalsIgnoreCase("AbortLoginURL")) {
			mMessage.setAbortLoginURL(value);
		} else if (name.equalsIgnoreCase("LoginResultsURL")) {
			mMessage.setLoginResultsURL(value);
		} else if (name.equalsIgnoreCase("NextURL")) {
			mMessage.setNextURL(value);
		} else if (name.equalsIgnoreCase("LogoffURL")) {
			mMessage.setLogoffURL(value);
		} else if (name.equalsIgnoreCase("Delay") && value.trim().length() > 0) {
			value = value.trim();
			// Integer.parseInt throws NumberFormatException on non-numeric text; parse catches it
			// and returns false for the whole message.
			mMessage.setDelay(Integer.parseInt(value));
		} else if (name.equalsIgnoreCase("MessageType") && value.trim().length() > 0) {
			value = value.trim();
			mMessage.setMessageType(Integer.parseInt(value));
		} else if (name.equalsIgnoreCase("ResponseCode") && value.trim().length() > 0) {
			value = value.trim();
			mMessage.setResponseCode(Integer.parseInt(value));
		} else if (name.equalsIgnoreCase("RedirectionURL")) {
			mMessage.setRedirectionURL(value);
		} else if (name.equalsIgnoreCase(REPLY_MESSAGE_TAG)) {
			mMessage
			.setReplyMessage(value);
		}

	}

	/**
	 *
	 * Extract only the WISPr tags required by the Captive Gateway
	 *
	 * @param messageBody - accepts the full message body of a Captive Gateway reply or GIS
	 * reply
	 * @return - string containing only the WISPr tags required by the Captive Gateway filtered
	 *              out from the rest of the message body
	 */
	String extractWISPrTags(String messageBody) {
		if (StringUtil.isNullOrEmpty(messageBody)) {
			return "";
		}

		int gisTagPos = messageBody.indexOf(kGISStart);
		if(gisTagPos < 0) {
			return "";
		}

		// The search starts at the start-tag position, so this finds the '<' that opens
		// WISPAccessGatewayParam itself.
		int startTagPos = messageBody.indexOf('<', gisTagPos);

		if(startTagPos < 0) {
			return "";
		}

		int endTagIdx = messageBody.indexOf(kGISEnd, startTagPos +1);
		if (endTagIdx < 0) {
			return "";
		}

		// The +1 covers the closing '>' of the end tag; for example, an end tag at index 100 makes
		// 100 + 24 + 1 = 125, one past the '>'.
		int endTagPos = endTagIdx +
				kGISEnd.length()+1;

		return messageBody.substring(startTagPos, endTagPos);
	}
}
