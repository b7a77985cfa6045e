package com.talvetix.story.adapter.gridview;

import android.content.Context;

/**
 * Base of the app's gridview adapters: the same fields as the listview one.
 */
public abstract class Adapter_Base extends com.talvetix.story.adapter.listview.Adapter_Base {

	public Adapter_Base(Context context) {
		super(context);
	}
}
