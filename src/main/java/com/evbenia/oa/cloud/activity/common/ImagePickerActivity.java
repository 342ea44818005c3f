package com.evbenia.oa.cloud.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.component.recycler.adpater.ImagePickerAdapter;
import com.evbenia.oa.cloud.constant.RequestCode;
import com.evbenia.oa.cloud.helper.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists images through ImagePickerAdapter and returns the file paths of the checked
 * ones as a string list under the "selectItems" extra.
 */
public class ImagePickerActivity extends AppCompatActivity {

    private static final String EXTRA_NAME_TITLE = "activity-title";
    private static final String EXTRA_NAME_CHECKBOX = "activity-checkbox";

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ImagePickerAdapter adapter;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty or null selection keeps the screen open with an alert, so RESULT_OK always
            // carries at least one image.
            List<BaseItem> items = adapter.getSelectedImageList();
            if (items == null || items.isEmpty()) {
                DialogHelper.alert(ImagePickerActivity.this, "未选择任何图像", getString(R.string.title_image_picker));
                return;
            }

            // The caller reads the image file paths with getStringArrayListExtra("selectItems").
            ArrayList<String> paths = new ArrayList<>();
            for (BaseItem item : items) {
                paths.add(item.getContent());
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("selectItems", paths);
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    };

    /**
     * 启动Activity
     *
     * @param context    上下文
     * @param title      Activity标题
     * @param isCheckbox 是否显示复选框，为true则每项显示复选框
     */
    public static final void start(Activity context, String title, boolean isCheckbox) {
        Intent intent = new Intent(context, ImagePickerActivity.class);
        // A null or empty title falls back to the picker's default title string.
        intent.putExtra(EXTRA_NAME_TITLE, TextUtils.isEmpty(title) ? context.getString(R.string.title_image_picker) : title);
        intent.putExtra(EXTRA_NAME_CHECKBOX, isCheckbox);
        // The request code is fixed; the caller's onActivityResult must match on it to read the
        // result.
        context.startActivityForResult(intent, RequestCode.IMAGE_PICKER);
    }

    /**
     * 启动Activity
     *
     * @param context    上下文
     * @param title      Activity标题
     * @param isCheckbox 是否显示复选框，为true则每项显示复选框
     */
    public static final void start(Fragment context, String title, boolean isCheckbox) {
        Intent intent = new Intent(context.getContext(), ImagePickerActivity.class);
        intent.putExtra(EXTRA_NAME_TITLE, TextUtils.isEmpty(title) ? context.getString(R.string.title_image_picker) : title);
        intent.putExtra(EXTRA_NAME_CHECKBOX, isCheckbox);
        // Going through the Fragment routes the result to the fragment's onActivityResult instead
        // of the host activity's.
        context.startActivityForResult(intent, RequestCode.IMAGE_PICKER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        initialize();
    }

    private void initialize() {
        Intent intent = getIntent();

        toolbar = findViewById(R.id.toolbar_main);
        // The title is set first, so the action bar keeps it instead of the activity label.
        toolbar.setTitle(intent.getStringExtra(EXTRA_NAME_TITLE));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller sees a cancel with no "selectItems" extra.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });

        findViewById(R.id.btn_image_selected_done).setOnClickListener(listener);

        recyclerView = findViewById(R.id.recycler_view_image_picker);
        adapter = new ImagePickerAdapter(this, recyclerView, intent.getBooleanExtra(EXTRA_NAME_CHECKBOX, false));
        // Loading starts before the layout manager and adapter are attached; the 3-column
        // staggered grid is set right after.
        adapter.loadImage();

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }
}
