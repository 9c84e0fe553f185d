package com.samsung.android.globalroaming.adapter;

/**
 * One question and its answer on the help screen.
 */
public class HelpContent {
    private CharSequence question;
    private CharSequence answer;

    public HelpContent(CharSequence question, CharSequence answer) {
        this.question = question;
        this.answer = answer;
    }

    public CharSequence getQuestion() {
        return question;
    }

    public CharSequence getAnswer() {
        return answer;
    }
}
