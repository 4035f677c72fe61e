/*
 * Shows one question and its answer, both passed in as Intent extras, under a fixed title, and
 * closes when back is pressed.
 */
package com.renmetor.myapplication2.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmetor.myapplication2.R;

public class ProblemDetailsActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.problem)
    TextView problem;
    @Bind(R.id.content)
    TextView content;
    public String question;
    public String answer;
    public String questionId;
    public String praise;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_details);
        ButterKnife.bind(this);
        mTitle.setText("问题详情");
        // All four extras are read as strings, but only question and answer reach the screen. A
        // missing extra yields null, which leaves its TextView empty.
        question =getIntent().getStringExtra("question");
        answer =getIntent().getStringExtra("answer");
        questionId =getIntent().getStringExtra("questionId");
        praise =getIntent().getStringExtra("praise");
        problem.setText(question);
        content.setText(answer);
    }


    @OnClick(R.id.title_left)
    public void left() {
        finish();
    }
}
