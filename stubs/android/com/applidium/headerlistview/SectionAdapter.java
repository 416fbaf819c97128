/*
 * Replacement for the sectioned-list adapter type of the HeaderListView library (an Eclipse library
 * project, not served by any registry). The app only names the type (NewsAdapter keeps one, and its
 * one caller passes null), so this is the library's abstract BaseAdapter base and nothing more.
 */
package com.applidium.headerlistview;

import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter {
}
