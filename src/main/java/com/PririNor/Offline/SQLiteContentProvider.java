/*
 * Abstract ContentProvider base that only declares a per-thread Boolean transaction flag.
 */
package com.PririNor.Offline;

import android.content.ContentProvider;

@SuppressWarnings("unused")
public abstract class SQLiteContentProvider extends ContentProvider
        {
        private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<Boolean>();
        }
