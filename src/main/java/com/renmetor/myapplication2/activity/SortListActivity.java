/*
 * Shows a searchable, letter-indexed list of entries fetched from the server and returns the
 * chosen name and ID to the caller. onCreate shows a loading indicator and calls requestModelList.
 * Its success handler passes the reply to parseModelList, and only a result of "1" fills
 * modelNames and modelIds and calls initViews. initViews turns those lists into SortItems with
 * filledData, sorts them and wires the list, side bar, search box and done button. Typing in the
 * search box runs filterData and clears selectedId; tapping a row puts its name in the box and
 * keeps its ID.
 */
package com.renmetor.myapplication2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.LoadingManager;
import app.util.SearchHelper;
import app.util.SortKeyComparator;
import app.util.ToastUtil;

import okhttp3.Call;
import app.http.HttpUtil;
import app.http.ResponseCallback;
import api.ApiUrls;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.utils.ClearEditText;
import com.renmetor.myapplication2.utils.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.BrandAdapter;

import model.SortItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortListActivity extends BaseActivity {

    public ListView listView;
    public SideBar sideBar;
    public TextView dialogText;
    public BrandAdapter adapter;
    public ClearEditText filterEdit;
    public TextView titleRight;
    public TextView titleText;
    /**
     * ID of the last tapped row. It is emptied whenever the search text changes, so text typed by
     * hand is returned with an empty ID.
     */
    public String selectedId="";
    public SearchHelper searchHelper;
    /**
     * The full sorted list built in initViews. filterData hands this same list to the adapter when
     * the filter is empty.
     */
    public List<SortItem> sourceList;
    public SortKeyComparator comparator;

    /**
     * modelNames and modelIds are parallel lists: the name at index i belongs to the ID at the
     * same index. parseModelList refills both together.
     */
    public List<String> modelNames = new ArrayList<>();
    public List<String> modelIds = new ArrayList<>();

    // 批量車型id
    public final List<SortItem> filledData(final String[] names, final String[] ids) {
        // Pairs names[i] with ids[i], so ids must be at least as long as names. Each item's letter
        // is the first character of its name's pinyin, uppercased.
        List<SortItem> sortList = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            SortItem sortModel = new SortItem();
            sortModel.setId(ids[i]);
            sortModel.setName(names[i]);
            // substring(0, 1) needs getPinyin to return at least one character, or it throws.
            String firstLetter = searchHelper.getPinyin(names[i]).substring(0,
                    1).toUpperCase();
            // For example, a pinyin starting with "b" gives "B", while one starting with "3" fails
            // the match and gets "#".
            if (firstLetter.matches("[A-Z]")) {// 如果不在A-Z中则默认为“#”
                sortModel.setLetter(firstLetter.toUpperCase());
            } else {
                sortModel.setLetter("#");
            }
            sortList.add(sortModel);
        }

        return sortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    public final void filterData(String filterStr) {
        List<SortItem> filterDateList = new ArrayList<>();

        // With an empty filter the full sourceList is shown, and the sort below then reorders
        // sourceList itself.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sourceList;
        } else {
            filterDateList.clear();
            for (SortItem sortModel : sourceList) {
                String name = sortModel.getName();
                // A row matches when the text appears anywhere in its name or when its pinyin
                // starts with the text. Both checks are case-sensitive, so filter "a" keeps a name
                // containing "a" or one whose pinyin begins with lowercase "a".
                if (name.indexOf(filterStr.toString()) != -1
                        || searchHelper.getPinyin(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, comparator);
        // From here on, ListView positions refer to this filtered list, not to sourceList.
        adapter.updateList(filterDateList);
    }



    /**
     * Reads the JSON reply. Result "0" shows the server's message, "1" replaces both lists from
     * modelList and builds the screen, and any other value does nothing. Missing keys or bad JSON
     * throw and are only printed, so the screen stays unbuilt.
     */
    public final void parseModelList(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultStr = jsonObject.getString("result");
            if (resultStr.equals("0")) {
                String message = jsonObject.getString("message");
                ToastUtil.show(SortListActivity.this,message);
            } else if (resultStr.equals("1")) {
                // Cleared first so that a repeated load does not append duplicates.
                modelNames.clear();
                modelIds.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("modelList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String modelName = object.getString("modelName");
                    modelNames.add(modelName);

                    String modelId = object.getString("modelId");
                    modelIds.add(modelId);
                }

                initViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs modelNames and modelIds to be filled first, since the list is built from them near the
     * end.
     */
    public final void initViews() {
        // searchHelper and comparator must exist before filledData and the sorts below use them.
        searchHelper = SearchHelper.getInstance();
        comparator = new SortKeyComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);

        titleText=(TextView)findViewById(R.id.title);
        titleText.setText("品牌选择");

        titleRight = (TextView) findViewById(R.id.title_right);
        titleRight.setText("完成");
        titleRight.setVisibility(View.VISIBLE);

        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String getID = "";
                String getMSG = "";
                // Only non-empty text is returned. The ID comes from the tapped row, and is cleared
                // once the text is edited. The caller gets result code 1 with "name" and "ID" extras.
                if(TextUtils.isEmpty(filterEdit.getText().toString().trim())){
                    ToastUtil.show(SortListActivity.this,"请选择品牌");
                    return;
                }else {
                    getID = selectedId;
                    getMSG = filterEdit.getText().toString();
                }
                Intent data = new Intent();
                data.putExtra("name",getMSG);
                data.putExtra("ID",getID);
                setResult(1, data);
                finish();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // Looks up the first character of the touched letter. A result of -1 means no row
                // has that letter, so the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView = (ListView) findViewById(R.id.country_lvcountry);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position refers to the adapter's current, possibly filtered list. Setting the
                // text fires the watcher below, which then filters the list down to rows matching
                // the chosen name, so the ID is read first and kept after.
                String tappedId = ((SortItem) adapter.getItem(position)).getId();
                filterEdit.setText(((SortItem) adapter.getItem(position)).getName());
                selectedId = tappedId;

            }
        });

        // Copies the parallel lists into arrays for filledData; both arrays keep the same indexes.
        String[] countries = new String[modelNames.size()];
        modelNames.toArray(countries);

        String[] modelid = new String[modelIds.size()];
        modelIds.toArray(modelid);

        sourceList = filledData(countries,modelid);


        // Sorting before the adapter is built means rows and section positions start out in letter
        // order.
        Collections.sort(sourceList, comparator);
        adapter = new BrandAdapter(this, sourceList);
        listView.setAdapter(adapter);
        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit empties selectedId, including the setText from a row tap; the row
                // listener then sets it again.
                selectedId = "";
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns an empty map, so the list request sends no parameters.
     */
    public Map<String, String> getRequestParams() {
        Map<String, String> map = new HashMap<>();
        return map;
    }

    /**
     * Posts to carBrandUrl. Both outcomes dismiss the loading indicator shown in onCreate, and
     * only success goes on to parseModelList.
     */
    public void requestModelList() {

        HttpUtil.post(ApiUrls.carBrandUrl, getRequestParams(),
                new ResponseCallback.StringResponseCallback() {
                    @Override
                    public void onFailure(final Call response, Exception e) {
                        LoadingManager.dismissLoading();
                        Toast.makeText(SortListActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(String response) {
                        System.out.println("url_getCarBrand:" + response);
                        LoadingManager.dismissLoading();
                        parseModelList(response);
                    }
                });
    }

    /**
     * Bound to the title_left view through the view binder; it closes the screen without setting a
     * result.
     */
    @OnClick({R.id.title_left})
    public void leftfish() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind looks up title_left.
        setContentView(R.layout.activity_sortlist);
        ButterKnife.bind(this);
        // The indicator stays until one of the callbacks in requestModelList dismisses it.
        LoadingManager.showLoading("正在加载", this);
        this.getSharedPreferences("loginInfo", MODE_PRIVATE);
        requestModelList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed on to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
