/*
 * Robolectric tests of two stores reached through their singletons: DealUsedTable, keyed by deal
 * id, and the framework's Preferences, keyed by name. A deal that was never saved reads as unused;
 * after save("d1", 2) and updateDealCount("d1", 5), it reads as used with count 5. For
 * preferences, a missing key gives "" from get and the given default from getDefault, and a later
 * save replaces an earlier one.
 */
package com.fenlezo.hui800.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.framework.store.beans.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealUsedTableTest {

    @Test
    public void tableExistsOnFirstUseAndKeepsWhatIsWritten() {
        DealUsedTable table = DealUsedTable.getInstance();
        assertFalse(table.checkDealUsed("d1"));
        table.save("d1", 2);
        table.updateDealCount("d1", 5);
        assertTrue(table.checkDealUsed("d1"));
        assertEquals(5, table.getDealCount("d1"));
    }

    @Test
    public void preferencesGiveEmptyOrDefaultWhenMissing() {
        Preferences prefs = Preferences.getInstance();
        assertEquals("", prefs.get("update_city"));
        assertEquals("def", prefs.getDefault("update_city", "def"));
        prefs.save("update_city", "1");
        prefs.save("update_city", "2");
        assertEquals("2", prefs.get("update_city"));
    }
}
