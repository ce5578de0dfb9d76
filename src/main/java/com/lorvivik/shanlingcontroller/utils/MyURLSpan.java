/*
 * Replaces URLSpan's click so the stored address goes out as a VIEW intent through the context
 * given at construction.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

/** A link in a text that opens its page in the browser. */
public class MyURLSpan extends URLSpan {
    private final Context context;

    public MyURLSpan(Context context, String url) {
        super(url);
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
        // The new-task flag lets the intent start even when the held context is not an activity,
        // such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
