/*
 * Uses a Robolectric application context to check that checkbackground matches only the exact
 * (category, name) pair, and that getbackground returns just one category's names in insertion
 * order.
 */
package com.evdenor.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ccDataBaseTest {

    @Test
    public void categoriesAreKeptApartAndRowsKeepTheirOrder() {
        ccDataBase database = new ccDataBase(RuntimeEnvironment.getApplication());
        // b.jpg is inserted before a.jpg, so insertion order differs from alphabetical order, and
        // ordering by name would fail the checks below.
        database.insertbackground("Miss U", "b.jpg");
        database.insertbackground("Miss U", "a.jpg");
        database.insertbackground("Rainy", "r.jpg");

        assertTrue(database.checkbackground("Miss U", "a.jpg"));
        // a.jpg is stored only under Miss U, so the same name in another category must not match.
        assertFalse(database.checkbackground("Rainy", "a.jpg"));
        assertFalse(database.checkbackground("Miss U", "r.jpg"));

        Cursor cursor = database.getbackground("Miss U");
        assertEquals(2, cursor.getCount());
        cursor.moveToNext();
        assertEquals("b.jpg", cursor.getString(cursor.getColumnIndex("name")));
        cursor.moveToNext();
        assertEquals("a.jpg", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();
    }
}
