/*
 * Lists common questions and answers from the server and filters them by a typed keyword.
 * loadQuestions fills the questions list that the adapter shares, and filterByKeyword builds a
 * matching subset and hands it to the adapter with updateData. Row clicks read the item back from
 * the adapter, so they match what is on screen. The search button filters on demand, clearing the
 * box restores the full list, and the list is reloaded in onCreate and on every onRestart.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.SearchHelper;
import app.util.SortKeyComparator;
import app.util.StatusBarUtils;
import app.util.ToastUtil;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.adapter.CommonProbleAdapter;
import com.renmetor.myapplication2.utils.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.QuestionItem;
import okhttp3.Call;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import api.ApiUrls;
import api.AuthHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonProbleActivity extends FragmentActivity {
    @Bind(R.id.title)
    ClearEditText mTitle;
    @Bind(R.id.listview)
    ListView listview;
    public List<QuestionItem> questions = new ArrayList<>();
    public CommonProbleAdapter adapter;

    /** 搜索工具 */
    public SearchHelper searchHelper;
    public SortKeyComparator requestHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        ButterKnife.bind(this);

        //改变状态栏颜色
        StatusBarUtils.setStatusBarColor(CommonProbleActivity.this, getResources().getColor(R.color.xiaodao_backgroud), 0);

        adapter = new CommonProbleAdapter(this, questions);
        listview.setAdapter(adapter);
        loadQuestions();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CommonProbleActivity.this,ProblemDetailsActivity.class);
                // Items are taken from the adapter, not from questions, because after filtering
                // the row positions refer to the filtered subset.
                String questionId=((QuestionItem) adapter.getItem(position)).getQuestionId();
                String questionTitle=((QuestionItem) adapter.getItem(position)).getQuestion();
                String content= ((QuestionItem) adapter.getItem(position)).getAnswer();
                intent.putExtra("questionId",questionId);
                intent.putExtra("question",questionTitle);
                intent.putExtra("answer",content);
                startActivity(intent);
            }
        });


        // 初始化搜索和格式化类
        searchHelper = SearchHelper.getInstance();
        requestHelper = new SortKeyComparator();

        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs here only when the text becomes empty, which restores the whole
                // list. A non-empty keyword waits for the search button.
                if (TextUtils.isEmpty(s.toString())) {
                    filterByKeyword(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        }

    @OnClick(R.id.title_left)
    public void left(){
        finish();
    }

    /**
     * 根据关键字过滤查询
     * @param keyword
     */
    public final void filterByKeyword(String keyword) {
        List<QuestionItem> itemList = new ArrayList<>();
        // An empty keyword passes the full questions list itself to the adapter.
        if (TextUtils.isEmpty(keyword)) {
            itemList = questions;
        } else {
            itemList.clear();
            for (QuestionItem item : questions) {
                String name = item.getQuestion();
                String answer = item.getAnswer();
                // An item matches if the keyword occurs anywhere in the question or the answer, or
                // if the string getPinyin returns for either of them starts with the keyword.
                // Example: the keyword "abc" keeps an item whose answer contains "abc" even when
                // its question does not.
                if (name.indexOf(keyword.toString()) != -1 || searchHelper.getPinyin(name).startsWith(keyword) || answer.indexOf(keyword) != -1 || searchHelper.getPinyin(answer).startsWith(keyword)) {
                    itemList.add(item);
                }
            }
        }
        // This runs on every filter, including an empty result, which shows an empty list.
        adapter.updateData(itemList);
    }

    /**
     * The question list request carries no body parameters, only the authorization header set in
     * loadQuestions.
     */
    public Map<String,String> buildParams(){
        Map<String ,String>params=new HashMap<>();
        return  params;

    }

    //模糊查询按钮
    @OnClick(R.id.title_right)
    public void title_right(){
        // An empty box does nothing here, because the text watcher has already restored the full
        // list when the box was cleared.
        if (TextUtils.isEmpty(mTitle.getText().toString()))
        {
            return;
        }
        filterByKeyword(mTitle.getText().toString());

    }


    public final void loadQuestions() {
        HttpUtil.setCommonHeader("authorization", AuthHelper.getToken());
        HttpUtil.post(ApiUrls.COMMON_PROBLEM_URL, buildParams(), new ResponseCallback.StringResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Shows a network-failure toast, and the list keeps its previous contents.
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String data) {
                System.out.println("常见问题:" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String result=jsonObject.getString("result");
                    // On "1" the list is rebuilt from "activityList" in server order and the
                    // adapter is refreshed. Any other result shows the server's message, except
                    // "-2", which shows nothing.
                    if(result.equals("1"))
                    {
                        JSONArray jsonArray=jsonObject.getJSONArray("activityList");
                        questions.clear();
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject object=jsonArray.getJSONObject(i);
                            QuestionItem questionItem = new QuestionItem();
                            questionItem.setQuestionId(object.getString("questionId"));
                            questionItem.setQuestion(object.getString("question"));
                            questionItem.setAnswer(object.getString("answer"));
                            questions.add(questionItem);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        if(!result.equals("-2"))
                        {
                            ToastUtil.show(CommonProbleActivity.this, jsonObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only printed. Entries parsed before it stay in questions,
                    // but the adapter is not notified.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads on return, so the list reflects server changes made while another screen was
        // shown.
        loadQuestions();
    }
}
