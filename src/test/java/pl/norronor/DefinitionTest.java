/*
 * Checks Definition's typed readers against one fixture entry built with two maps. Keys of the
 * first map are queried through doubleValue, intValue and booleanValue, and keys of the second
 * through option, intOption and listOption, which take or imply a fallback.
 */
package pl.norronor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class DefinitionTest {

    private final Definition entry = new Definition(Kind.ca, Material.PURPLE_STAINED_GLASS, "name", List.of(), 1, 2,
            Map.of("speed", 2.5, "count", 7.9, "on", true, "text", "true"),
            Map.of("title", "Menu", "size", 27, "label", "27", "lines", List.of("a", "b")));

    @Test
    void valuesReadNumbersAndOnlyTrueAsTrue() {
        assertEquals(2.5, entry.doubleValue("speed"));
        // The stored 7.9 is expected to come back as 7, so the fraction is dropped rather than
        // rounded.
        assertEquals(7, entry.intValue("count"));
        assertTrue(entry.booleanValue("on"));
        // The key "text" holds the string "true", which must still read as false, so only a
        // Boolean true counts.
        assertFalse(entry.booleanValue("text"));
        assertFalse(entry.booleanValue("missing"));
    }

    @Test
    void optionsFallBackWhenAbsentOrOfAnotherType() {
        assertEquals("Menu", entry.option("title", "x"));
        assertEquals("x", entry.option("missing", "x"));
        assertEquals(27, entry.intOption("size", 9));
        // The key "label" holds the string "27", not a number, so the default 9 is returned
        // instead of parsing it.
        assertEquals(9, entry.intOption("label", 9));
        assertEquals(9, entry.intOption("missing", 9));
        assertEquals(List.of("a", "b"), entry.listOption("lines"));
        // The key "title" holds a String rather than a List, so an empty list is expected, just as
        // for an absent key.
        assertEquals(List.of(), entry.listOption("title"));
        assertEquals(List.of(), entry.listOption("missing"));
    }
}
