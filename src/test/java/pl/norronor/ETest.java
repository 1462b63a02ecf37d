package pl.norronor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class ETest {

    private final E entry = new E(r.ca, Material.PURPLE_STAINED_GLASS, "name", List.of(), 1, 2,
            Map.of("speed", 2.5, "count", 7.9, "on", true, "text", "true"),
            Map.of("title", "Menu", "size", 27, "label", "27", "lines", List.of("a", "b")));

    @Test
    void valuesReadNumbersAndOnlyTrueAsTrue() {
        assertEquals(2.5, entry.J("speed"));
        assertEquals(7, entry.K("count"));
        assertTrue(entry.L("on"));
        assertFalse(entry.L("text"));
        assertFalse(entry.L("missing"));
    }

    @Test
    void optionsFallBackWhenAbsentOrOfAnotherType() {
        assertEquals("Menu", entry.e("title", "x"));
        assertEquals("x", entry.e("missing", "x"));
        assertEquals(27, entry.a("size", 9));
        assertEquals(9, entry.a("label", 9));
        assertEquals(9, entry.a("missing", 9));
        assertEquals(List.of("a", "b"), entry.M("lines"));
        assertEquals(List.of(), entry.M("title"));
        assertEquals(List.of(), entry.M("missing"));
    }
}
