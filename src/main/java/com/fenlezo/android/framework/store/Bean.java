/*
 * Gives each table class the shared Database and creates its table in the constructor, so
 * Database.open must have run before any Bean is made.
 */
package com.fenlezo.android.framework.store;

/**
 * A table of the app's database. The table is created when the Bean is made, so it exists before
 * its first use.
 */
public abstract class Bean {

	protected Database db;

	public Bean() {
		db = Database.getInstance();
		// This is called from the base constructor, before subclass fields are set, so createTable
		// must not use them.
		createTable();
	}

	/** Creates the table if it does not exist yet. */
	public abstract void createTable();
}
