/*
 * Describes a view holder's swipe support: whether it slides, in which directions, and how far.
 */
package com.evbenia.oa.cloud.component.recycler.vh;

import android.view.View;

public interface ViewHolderExtension {

    int RIGHT = 8;
    int LEFT = 4;
    int LEFT_AND_RIGHT = RIGHT | LEFT;

    boolean isSlidAble();

    int getSwipeFlags();

    int getSlidWidth();

    View getItemView();


}
