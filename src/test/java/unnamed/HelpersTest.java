/*
 * Calls the public members of the unnamed package's helpers directly: the sorted int-keyed map,
 * the list conversions, the Result checks, the shared dispatcher and the resource id. The
 * Robolectric runner supplies the application resources that the last test needs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * The public calls of the package's helper classes.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void intObjectMapKeepsItsKeysInOrder() {
        // A starting capacity of 0 must still allow the map to grow as keys are added.
        IntObjectMap<String> map = new IntObjectMap<>(0);
        // The keys 9, 7, 5, 3, 1 go in from largest to smallest, so put has to keep the keys in
        // order.
        for (int key = 9; key >= 1; key -= 2) {
            map.put(key, "v" + key);
        }
        map.append(11, "v11");
        // append with 4 is lower than the last key (11), yet the printed map stays sorted, and the
        // later put with 4 replaces the value instead of adding a second entry.
        map.append(4, "v4");
        map.put(4, "four");
        assertEquals("{1=v1, 3=v3, 4=four, 5=v5, 7=v7, 9=v9, 11=v11}", map.toString());
        assertEquals("v9", map.get(9));
        assertNull(map.get(8));
        assertEquals("none", map.get(8, "none"));

        IntObjectMap<String> copy = map.clone();
        // Clearing the original leaves the clone's seven entries in place, so the clone does not
        // share its storage.
        map.clear();
        assertEquals("{}", map.toString());
        assertEquals(7, copy.size());
        assertEquals("v11", copy.get(11));
    }

    @Test
    public void collectionsCopyAnIterable() {
        List<String> none = CollectionsKt.toList(List.<String>of());
        List<String> one = CollectionsKt.toList(List.of("a"));
        assertEquals(List.of(), none);
        assertEquals(List.of("a"), one);
        // A single-element result is read-only, and adding to it throws.
        assertThrows(UnsupportedOperationException.class, () -> one.add("b"));
        // Order and duplicates are kept as they are.
        assertEquals(List.of("a", "b", "a"), CollectionsKt.toList(List.of("a", "b", "a")));

        List<String> mutable = CollectionsKt.toMutableList(List.of("a"));
        mutable.add("b");
        assertEquals(List.of("a", "b"), mutable);
        List<Object> destination = new ArrayList<>(List.of(0));
        // toCollection appends after what destination already holds and returns that same object.
        assertSame(destination, CollectionsKt.toCollection(List.of("a"), destination));
        assertEquals(List.of(0, "a"), destination);
    }

    @Test
    public void resultTellsAFailureFromASuccess() {
        IllegalStateException exception = new IllegalStateException("x");
        Object failure = new Result.Failure(exception);
        assertTrue(Result.isFailure(failure));
        assertSame(exception, Result.exceptionOrNull(failure));
        assertTrue(Result.isSuccess("value"));
        assertNull(Result.exceptionOrNull("value"));
        // Wrapping a Failure with success still reads as a failure, so isSuccess checks the value
        // itself and not how it was made.
        assertFalse("a Failure given as a success reads as failure", Result.isSuccess(Result.success(failure)));
    }

    @Test
    public void dispatchedBlockRunsOnTheSharedScheduler() throws Exception {
        CompletableFuture<Thread> ranOn = new CompletableFuture<>();
        ScheduledDispatcher.INSTANCE.dispatch(EmptyCoroutineContext.INSTANCE, () -> ranOn.complete(Thread.currentThread()));
        // The block runs on a thread other than the test's. The 5-second timeout makes a block
        // that never runs fail the test instead of hanging it.
        assertNotSame(Thread.currentThread(), ranOn.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void resourceIdNamesTheLoadedDrawable() {
        // The id is checked by its resource entry name.
        assertEquals("loaded_150px", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(ResourceIds.resourceId));
    }
}
