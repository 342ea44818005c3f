/*
 * Shows a vertical, divided, drag-reorderable contact list filled with generated sample data.
 * onCreate attaches the layout manager, divider, ContactAdapter and an ItemTouchHelper to the same
 * SupperRecyclerView. The permission callbacks are empty.
 */
package com.evbenia.oa.cloud.activity.contact;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.component.permission.PermissionManager;
import com.evbenia.oa.cloud.component.recycler.ItemTouchHelperCallback;
import com.evbenia.oa.cloud.component.recycler.SupperRecyclerView;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.component.recycler.adpater.ContactAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 联系人页面
 */
public class ContactActivity extends BaseActivity implements PermissionManager.PermissionCallbacks {

    private SupperRecyclerView recyclerView;
    private ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        recyclerView = findViewById(R.id.recycler_view_contact_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        RecyclerView.ItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        // The adapter receives the recycler view as well as the items. It gets the 28 items from
        // buildTestData.
        adapter = new ContactAdapter(this, recyclerView, buildTestData());
        recyclerView.setAdapter(adapter);

        // 允许上下拖拽
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Both permission callbacks have empty bodies, so a grant or a denial has no effect on this
     * screen.
     */
    @Override
    public void onPermissionsGranted(List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(List<String> perms) {

    }

    /**
     * Builds 28 items with names of 2 or 3 characters taken from textName. Ids are increasing
     * clock-based numbers, so they stay unique within one call.
     */
    private List<BaseItem> buildTestData() {
        String textName = "\u8d75\u94b1\u7eb2\u4e3e\u76ee\u5f20\u4e16\u529e\u4e0a\u6700\u5728\u5730\u4e00\u7684\u7ecf\u4e00\u7684\u6211\u4eba\u6709\u7684\u548c\u4e3b\u4ea7\u4e0d\u4e3a\u8fd9\u56fd\u4e2d\u662f\u4e0a\u4e00\u5730\u5728\u8981\u673a\u5de5\u7ecf\u4ee5\u53d1\u4e86\u6c11\u540c";
        int len = textName.length();
        List<BaseItem> itemList = new ArrayList<>();
        BaseItem item;
        long tick = System.currentTimeMillis();
        String name;
        for (int i=0; i<28; i++) {
            name = "";
            long tick1 = tick + 1;
            // The remainder mod 4 ranges from -3 to 3, so its absolute value is 0..3. Values below
            // 2 become 3, which leaves a length of 2 or 3.
            int nLen = Math.abs(new Random(tick).nextInt() % 4);
            if (nLen<2) nLen = 3;
            for (int j=0; j<nLen; j++) {
                long tick2 = tick1 + 1;
                // Each character comes from a fresh Random seeded with tick1. The absolute
                // remainder keeps the index within 0..len-1.
                name += textName.charAt(Math.abs(new Random(tick1).nextInt() % len));
                tick1 = tick2;
            }
            item = new BaseItem();
            tick = tick1 + 1;
            // Example: with tick=1000 and nLen=3, the seeds are 1001, 1002 and 1003. tick1 ends at
            // 1004, which becomes the id "1004". The next item then starts from tick 1005.
            item = item.setId(tick1 + "").setName(name);
            itemList.add(item);
        }
        return itemList;
    }
}
