package com.renvaren.it.salesapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The product lists. With fast scroll on, the index is the sections of the adapter's
 * SectionIndexer.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
