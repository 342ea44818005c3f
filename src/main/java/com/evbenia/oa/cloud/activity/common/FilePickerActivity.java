/*
 * Lets the user browse files grouped by source folder and return a selection to the caller. start
 * uses Fragment or Activity startActivityForResult, so the result goes back to whichever one
 * launched the picker. onCreate builds one tab per category, storing the category key in the tab's
 * tag, then selects the requested or default category. selectCategory recolours the tabs and asks
 * FilePickerAdapter to rescan with the stored fileType. The done button packs the adapter's
 * selected paths into the result intent in two forms. fileType is read from the intent before the
 * first selectCategory call because the scan uses it.
 */
package com.evbenia.oa.cloud.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.activity.common.adapter.FilePickerAdapter;
import com.evbenia.oa.cloud.constant.RequestCode;
import com.evbenia.oa.cloud.helper.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择器：按目录分类浏览文件，选中文件的路径以JSON数组字符串放在结果的 "files" 中返回（请求码 7），
 * 也以字符串列表放在 "selectItems" 中（视频选择器，请求码 6）
 */
public class FilePickerActivity extends BaseActivity {

    private static final String EXTRA_CATEGORY = "file-category";
    private static final String EXTRA_FILE_TYPE = "file-type";

    /**
     * CATEGORIES and CATEGORY_NAMES are parallel arrays, with index i giving a tab's key and its
     * label, so they must keep the same length and order.
     */
    private static final String[] CATEGORIES = {
            FilePickerAdapter.CATEGORY_EXTERNAL_STORAGE, FilePickerAdapter.CATEGORY_OA,
            FilePickerAdapter.CATEGORY_WECHAT, FilePickerAdapter.CATEGORY_DING, FilePickerAdapter.CATEGORY_QQ};
    private static final String[] CATEGORY_NAMES = {"手机存储", "OA", "微信", "钉钉", "QQ"};

    private FilePickerAdapter adapter;
    private LinearLayout layoutCategory;
    private String fileType;

    /**
     * 启动文件选择器
     *
     * @param context  Activity 或 Fragment（结果回到其 onActivityResult）
     * @param category 目录分类 FilePickerAdapter.CATEGORY_*，为空时为手机存储
     * @param fileType 文件类型 image、video、office，为空时为所有允许的文件
     */
    public static void start(Object context, String category, String fileType) {
        // Any argument that is not a Fragment is cast to Activity, so a plain Context or other
        // object throws ClassCastException.
        if (context instanceof Fragment) {
            Fragment fragment = (Fragment) context;
            fragment.startActivityForResult(createIntent(fragment.getContext(), category, fileType), RequestCode.FILE_PICKER);
        } else {
            Activity activity = (Activity) context;
            activity.startActivityForResult(createIntent(activity, category, fileType), RequestCode.FILE_PICKER);
        }
    }

    public static Intent createIntent(Context context, String category, String fileType) {
        return new Intent(context, FilePickerActivity.class)
                .putExtra(EXTRA_CATEGORY, category)
                .putExtra(EXTRA_FILE_TYPE, fileType);
    }

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab's tag was set to its category key in onCreate, so a click passes that key
            // straight to selectCategory.
            selectCategory((String) v.getTag());
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<String> files = adapter.getSelectedFiles();
            // An empty selection shows an alert and keeps the picker open instead of returning
            // RESULT_OK with no files.
            if (files.isEmpty()) {
                DialogHelper.alert(FilePickerActivity.this, "未选择任何文件", getString(R.string.title_file_picker));
                return;
            }
            // Two selected paths a and b give files = ["a","b"] and selectItems = a list of the
            // same two strings; the copy into an ArrayList is needed because
            // putStringArrayListExtra takes that type.
            setResult(Activity.RESULT_OK, new Intent().putExtra("files", JSONArray.toJSONString(files))
                    .putStringArrayListExtra("selectItems", new ArrayList<>(files)));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle(R.string.title_file_picker);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation reports RESULT_CANCELED explicitly, so the caller can tell a
                // cancel from a finished pick.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_file_selected_done).setOnClickListener(doneClickListener);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_file_picker);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FilePickerAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);

        // 目录分类标签
        layoutCategory = findViewById(R.id.layout_file_picker_category);
        for (int i = 0; i < CATEGORIES.length; i++) {
            TextView tv = new TextView(this);
            tv.setText(CATEGORY_NAMES[i]);
            tv.setTag(CATEGORIES[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(categoryClickListener);
            // A width of 0 with weight 1 splits the row equally among the five tabs.
            layoutCategory.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        fileType = getIntent().getStringExtra(EXTRA_FILE_TYPE);
        String category = getIntent().getStringExtra(EXTRA_CATEGORY);
        // A null or empty category extra falls back to external storage, matching the contract of
        // start.
        selectCategory(TextUtils.isEmpty(category) ? FilePickerAdapter.CATEGORY_EXTERNAL_STORAGE : category);
    }

    /**
     * 切换目录分类并重新查找文件（已选文件会清空）
     */
    private void selectCategory(String category) {
        int selectedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        // Tabs are matched by tag, so a category key that is not in CATEGORIES leaves every tab
        // grey but is still scanned.
        for (int i = 0; i < layoutCategory.getChildCount(); i++) {
            View tab = layoutCategory.getChildAt(i);
            ((TextView) tab).setTextColor(category.equals(tab.getTag()) ? selectedColor : Color.GRAY);
        }
        // Rescans with the fileType read in onCreate; a null fileType is passed through unchanged.
        adapter.startScanFile(category, fileType);
    }
}
