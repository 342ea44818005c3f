/*
 * Callback that receives the clicked list item and the view that was clicked.
 */
package com.evbenia.oa.cloud.component.recycler.support;

import android.view.View;

import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;

public interface ItemClickListener {

    void OnClick(BaseItem baseItem, View view);
}
