package org.velnetro.event;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's media provider, which Robolectric lacks: a scanned file keeps its
 * file URI, inserted images and deletes are recorded, and a query finds no file path, as for an
 * image held by a cloud provider.
 */
public class MediaStoreStandIn extends ContentProvider {

	public static final List<ContentValues> INSERTED = new ArrayList<>();
	public static final List<Uri> DELETED = new ArrayList<>();

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		INSERTED.add(values);
		return ContentUris.withAppendedId(uri, INSERTED.size());
	}

	@Override
	public boolean onCreate() {
		INSERTED.clear();
		DELETED.clear();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		cursor.addRow(new Object[projection.length]);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		DELETED.add(uri);
		return 1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
