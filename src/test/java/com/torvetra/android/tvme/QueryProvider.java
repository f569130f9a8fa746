/*
 * Abstract ContentProvider base for test providers: subclasses supply only query. Creation
 * succeeds, the type is unknown, and each write reports nothing inserted, deleted or updated.
 */
package com.torvetra.android.tvme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * 测试用：只回答查询的 provider，写入、删除、更新都不做事
 */
public abstract class QueryProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
