package com.samsung.android.globalroaming.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.adapter.HelpContent;
import com.samsung.android.globalroaming.adapter.HelpContentAdapter;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions and answers, taken pairwise from the arrays help_questions and help_answers.
 */
public class HelpActivity extends BaseHomeUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(R.string.title_help_preference);

        CharSequence[] questions = getResources().getTextArray(R.array.help_questions);
        CharSequence[] answers = getResources().getTextArray(R.array.help_answers);
        List<HelpContent> contents = new ArrayList<HelpContent>();
        for (int i = 0; i < questions.length; i++) {
            contents.add(new HelpContent(questions[i], answers[i]));
        }

        RecyclerView list = (RecyclerView) findViewById(R.id.help_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setAdapter(new HelpContentAdapter(this, contents));
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiDuBigDataSurvey.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, getClass().getSimpleName());
    }
}
