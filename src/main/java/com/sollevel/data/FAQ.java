package com.sollevel.data;

/**
 * One question and its answer from the help file.
 */
public class FAQ
{
    private final String mQuestion;
    private final String mAnswer;

    public FAQ(String question, String answer)
    {
        mQuestion = question;
        mAnswer = answer;
    }
}
