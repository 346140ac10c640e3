/*
 * Checks StreamDao, the single instance that keeps download records keyed by URL, against a real
 * SQLite database under Robolectric. Each test first clears the private static instance by
 * reflection, so it gets a fresh DAO. The second test pins down how the handle counts opens. Every
 * getDatabase needs a matching closeDatabase before the handle really closes. While it is closed,
 * inserts still report success but store nothing, and lookups find nothing until the database is
 * opened again.
 */
package io.dcloud.appstream.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StreamDaoTest {
    private StreamDao dao;

    @Before
    public void setUp() throws Exception {
        // Clearing the cached instance keeps state from one test out of the next.
        Field instance = StreamDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        dao = StreamDao.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recordsAreKeptByUrlOnARealDatabase() {
        assertSame(dao, StreamDao.getInstance(RuntimeEnvironment.getApplication()));
        // This explicit open pairs with the closeDatabase at the end of the test.
        dao.getDatabase();
        assertTrue(dao.insert(new StreamRecord("http://a/app.wgt", 10, 100)));
        StreamRecord found = dao.findByUrl("http://a/app.wgt");
        assertEquals("http://a/app.wgt", found.getUrl());
        assertEquals(10, found.getCompleteSize());
        assertEquals(100, found.getLength());

        // updateCompleteSize changes only the progress. A URL that was never inserted gives null.
        dao.updateCompleteSize("http://a/app.wgt", 60);
        assertEquals(60, dao.findByUrl("http://a/app.wgt").getCompleteSize());
        assertNull(dao.findByUrl("http://b/other.wgt"));

        dao.delete(found);
        assertNull(dao.findByUrl("http://a/app.wgt"));
        dao.closeDatabase();
    }

    @Test
    public void theHandleClosesWithTheLastOfPairedCallsAndAClosedOneDoesNothing() {
        SQLiteDatabase first = dao.getDatabase();
        assertSame(first, dao.getDatabase());
        // Two opens and one close leave the handle open. The insert in between leaves the count
        // unchanged, so the second close shuts it.
        dao.closeDatabase();
        assertTrue(first.isOpen());
        dao.insert(new StreamRecord("http://a/app.wgt", 1, 2));
        dao.closeDatabase();
        assertFalse(first.isOpen());

        // The insert still returns true on the closed handle, but no row appears. Reopening shows
        // the earlier row for a and none for c.
        assertTrue(dao.insert(new StreamRecord("http://c/app.wgt", 1, 2)));
        assertNull(dao.findByUrl("http://a/app.wgt"));
        dao.getDatabase();
        assertEquals(2, dao.findByUrl("http://a/app.wgt").getLength());
        assertNull(dao.findByUrl("http://c/app.wgt"));
        dao.closeDatabase();
    }
}
