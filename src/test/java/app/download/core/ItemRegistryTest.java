/*
 * Uses an anonymous ItemRegistry subclass to check that add refuses null and repeats, that remove
 * reports whether the item was present, and that clear empties getItems.
 */
package app.download.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemRegistryTest {
	@Test
	public void refusesNullsAndDuplicatesAndRemoves() {
		ItemRegistry registry = new ItemRegistry() { };
		assertFalse(registry.add(null));
		assertTrue(registry.add("a"));
		assertFalse(registry.add("a"));
		assertTrue(registry.add("b"));
		assertTrue(registry.remove("a"));
		assertFalse(registry.remove("a"));
		registry.clear();
		assertTrue(registry.getItems().isEmpty());
	}
}
