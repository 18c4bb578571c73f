package com.sollevel.data;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HelpXml.java class is an XmlConfig class for the Help XML file.
 *
 */
public class HelpXml extends XmlConfig {

	private String mFileName = "";

	private String question;

	private String answer;

	// XML tags
	private final String HELP = "Help";

	private final String HELPITEM = "HelpItem";

	private final String QUESTION = "Question";

	private final String ANSWER = "Answer";

	// Paths created from Tags combination
	private final String[] QUESTION_PATH = { HELP, HELPITEM, QUESTION };

	private final String[] ANSWER_PATH = { HELP, HELPITEM, ANSWER };

	/**
	 * Questions and answers share one queue in document order, so entries alternate question,
	 * answer only when the file does; a missing Answer shifts every later pair.
	 */
	public Queue<String> queAnsQueue = new LinkedList<String>();

	/**
	 * Constructor for the HelpXml class.
	 */
	public HelpXml() {
	}

	/**
	 * Method used to fetch the question and the answer queue.
	 */
	public Queue<String> getQueAnsQueue() {
		return queAnsQueue;
	}

	/**
	 * Method used to get the question.
	 */
	public String getQuestion() {
		return question;
	}

	/**
	 * Method used to get the answer.
	 */
	public String getAnswer() {
		return answer;
	}

	/**
	 * Method used to set the filename.
	 * 
	 * @param fileName The filename of the Help file to be read.
	 */
	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	/**
	 * Method used to pass XmlPullParser which parse XML file.
	 * 
	 * @param xpp XmlPullParser object which reads the XML helpfile.
	 */
	@Override
	protected boolean processXml(XmlPullParser xpp) throws IOException,
			XmlPullParserException {
		int eventType = xpp.getEventType();
		switch (eventType) {
		// Text is complete only at the end tag, so start tags need no handling.
		case XmlPullParser.START_TAG:
			break;
		case XmlPullParser.END_TAG:
			if (isCurrentPath(QUESTION_PATH)) {
				// question and answer keep only the last values seen; the queue holds the full
				// sequence.
				question = getText();
				queAnsQueue.add(question);
			} else if (isCurrentPath(ANSWER_PATH)) {
				answer = getText();
				queAnsQueue.add(answer);
			}
		}
		return true;
	}

}
