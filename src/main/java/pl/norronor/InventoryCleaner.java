/*
 * Removes items from a Bukkit inventory: it walks every slot and clears each item that passes a
 * removal check and that the given context does not resolve, unless the mode's name equals a
 * linked constant name. It also has a check for decorative filler items, based on four stained
 * glass materials and a blank or missing display name. Each inventory, item and meta operation
 * runs through its own call site, linked on first use and kept in one of seventeen cells of a
 * shared atomic array in Linkage. A linkage failure is stored in that cell and thrown again on
 * every later call, so broken linking never falls back to direct calls.
 */
package pl.norronor;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Provides utilities for clearing items from inventories.
 */
public final class InventoryCleaner {

    /** Plain text serializer for component processing */
    private static final PlainTextComponentSerializer PLAIN_TEXT = PlainTextComponentSerializer.plainText();

    /**
     * Private constructor to prevent instantiation.
     */
    private InventoryCleaner() {
        // Utility class - no instances
    }

    /**
     * Determines if an item is a filler item used for decoration.
     * Filler items are purple or magenta stained glass (panes) without a
     * non-blank display name.
     *
     * @param itemStack The item to check
     * @return true if the item is a filler item
     */
    private static boolean isFiller(ItemStack itemStack) {
        // A null stack is reported as not filler, before any linked lookup runs on it.
        if (itemStack == null) {
            return false;
        }

        // Only purple and magenta stained glass can be filler
        if (getMaterial(itemStack) != Material.PURPLE_STAINED_GLASS_PANE &&
                getMaterial2(itemStack) != Material.MAGENTA_STAINED_GLASS_PANE &&
                getMaterial3(itemStack) != Material.PURPLE_STAINED_GLASS &&
                getMaterial4(itemStack) != Material.MAGENTA_STAINED_GLASS) {
            // Reached only when all four linked lookups differ from their materials. The first
            // match ends the && chain early, so later material cells may stay unlinked.
            return false;
        }

        // Check if item has no meaningful metadata
        if (!hasMeta(itemStack)) {
            // Without meta there can be no display name, so such glass counts as filler.
            return true;
        }

        // The meta comes from cell 7 and its name flag from cell 6.
        ItemMeta itemMeta = getItemMeta(itemStack);
        if (!hasDisplayName(itemMeta)) {
            return true;
        }

        // The name is read from meta fetched again through cell 9. A name of only spaces
        // serializes to "   ", isBlank is true, and the item counts as filler.
        Component displayName = displayName(getMeta(itemStack));
        return PLAIN_TEXT.serialize(displayName).isBlank();
    }

    /**
     * Clears every slot whose item passes the removal check and is not
     * resolved by the given context. Does nothing when the mode's name equals
     * the linked constant name.
     *
     * @param inventory The inventory to clean
     * @param context   The context used to resolve items that must be kept
     * @param mode      The mode deciding whether the inventory is cleaned
     */
    public static void clean(Inventory inventory, Inventories context, Enum<?> mode) {
        // A null mode fails here with a NullPointerException. The skipped name is linked once
        // through cell 10, and later calls reuse the cached string.
        if (!mode.name().equals(skippedName())) {
            // The size is read once before the loop, so slots 0 to size - 1 are visited.
            int size = getSize(inventory);
            for (int slot = 0; slot < size; slot++) {
                ItemStack item = getItem(inventory, slot);

                // Remove items that pass the check and are not resolved by the context
                if (item != null && isRemovable(item) && resolve(context, item) == null) {
                    // Setting null empties the slot.
                    setItem(inventory, slot, null);
                }
            }
        }
    }

    /**
     * Links cell 0 on first use. The bootstrap handle gets this class's lookup, an empty name, the
     * type (ItemStack)Material and an empty extra argument, and Linkage.site checks that it
     * returns a call site of exactly that type.
     */
    private static Material getMaterial(ItemStack p0) {
        // Null means not yet linked. If two threads both link, keep stores only the first result
        // and both use it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If bootstrap() itself throws its cached LinkageError, that error is caught below
                // and stored in this cell too.
                linked = Linkage.keep(0, Linkage.site(bootstrap(), MethodHandles.lookup(), "", materialType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call shape to match the site type exactly, so the
            // Material cast and the ItemStack argument are part of the signature.
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged and unchecked. The throw keyword only tells
            // the compiler this path never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Bootstrap method used to link the dynamic call sites of this class.
     */
    private static MethodHandle bootstrap() {
        // Caches in cell 1 a static handle looked up on class j with bootstrapType. Every call
        // site in this class is made through it.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(j.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into linkage errors so they can be stored
                // and rethrown like the others.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Lookup, name and MethodType, then one extra String argument, returning a CallSite.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
    }

    private static MethodType materialType() {
        return MethodType.methodType(Material.class, ItemStack.class);
    }

    /**
     * Same linking as getMaterial but in cell 2, so it keeps its own call site.
     */
    private static Material getMaterial2(ItemStack p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrap(), MethodHandles.lookup(), "", materialType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, kept in cell 3.
     */
    private static Material getMaterial3(ItemStack p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrap(), MethodHandles.lookup(), "", materialType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, kept in cell 4.
     */
    private static Material getMaterial4(ItemStack p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrap(), MethodHandles.lookup(), "", materialType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5 shares the (ItemStack)boolean type with isRemovable, but the two keep separate sites.
     */
    private static boolean hasMeta(ItemStack p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrap(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType booleanType() {
        return MethodType.methodType(boolean.class, ItemStack.class);
    }

    /**
     * Cell 6, taking the meta instead of the stack.
     */
    private static boolean hasDisplayName(ItemMeta p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrap(), MethodHandles.lookup(), "", metaBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType metaBooleanType() {
        return MethodType.methodType(boolean.class, ItemMeta.class);
    }

    /**
     * Cell 7. getMeta uses the same type in cell 9, linked on its own.
     */
    private static ItemMeta getItemMeta(ItemStack p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrap(), MethodHandles.lookup(), "", metaType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ItemMeta) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType metaType() {
        return MethodType.methodType(ItemMeta.class, ItemStack.class);
    }

    /**
     * Cell 8, returning an Adventure component.
     */
    private static Component displayName(ItemMeta p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrap(), MethodHandles.lookup(), "", displayNameType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Component) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType displayNameType() {
        return MethodType.methodType(Component.class, ItemMeta.class);
    }

    private static ItemMeta getMeta(ItemStack p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrap(), MethodHandles.lookup(), "", metaType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (ItemMeta) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Name of the mode in which no items are cleared, produced by the constant bootstrap.
     */
    private static String skippedName() {
        // Uses constant instead of site, so the cell holds the string itself rather than a call
        // site, and get returns it directly.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class, ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * Caches in cell 11 a static handle on class B with constantBootstrapType.
     */
    private static MethodHandle constantBootstrap() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, MethodHandles.lookup().findStatic(B.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(11, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        // Lookup, name, requested Class and one extra String, returning Object.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, Class.class, String.class);
    }

    /**
     * Cell 12, giving the slot count used as the loop bound in clean.
     */
    private static int getSize(Inventory p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrap(), MethodHandles.lookup(), "", sizeType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sizeType() {
        return MethodType.methodType(int.class, Inventory.class);
    }

    /**
     * Cell 13, taking the inventory and the slot index.
     */
    private static ItemStack getItem(Inventory p0, int p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrap(), MethodHandles.lookup(), "", itemType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType itemType() {
        return MethodType.methodType(ItemStack.class, Inventory.class, int.class);
    }

    /**
     * Cell 14, the removal check applied in clean before the context is asked.
     */
    private static boolean isRemovable(ItemStack p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrap(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15. A null result makes clean clear the slot.
     */
    private static Kind resolve(Inventories p0, ItemStack p1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrap(), MethodHandles.lookup(), "", resolveType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Kind) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType resolveType() {
        return MethodType.methodType(Kind.class, Inventories.class, ItemStack.class);
    }

    /**
     * Cell 16. The void result lets invokeExact be written as a plain statement.
     */
    private static void setItem(Inventory p0, int p1, ItemStack p2) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrap(), MethodHandles.lookup(), "", setItemType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setItemType() {
        return MethodType.methodType(void.class, Inventory.class, int.class, ItemStack.class);
    }

    /**
     * Lazily links and caches call sites, bootstrap handles and constants,
     * remembering linkage failures so they are rethrown on every use.
     */
    private static final class Linkage {
        /**
         * One cell per linked item, indices 0 to 16. An index outside that range throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(17);

        /**
         * Set when linking succeeded. Every keep call shown passes null for either this or error.
         */
        final Object value;

        /**
         * Set when linking failed. get throws it before value is looked at.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty cell, so the first Linkage published wins and a
            // later result is dropped. Reading the cell back returns the winner, not necessarily
            // the caller's own object.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // The same error instance is thrown on every call.
                throw error;
            }

            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The array is spread into the bootstrap parameters: lookup, name, type, extra.
                Object made = bootstrap.invokeWithArguments(arguments);

                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // arguments[2] is the requested MethodType. A site of any other type is rejected,
                // and like the ClassCastException above it ends up wrapped in
                // BootstrapMethodError.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return made;
            } catch (Error error) {
                // Errors, including linkage errors from the bootstrap, pass through without
                // wrapping.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The constant bootstrap must take a Lookup first and at least two parameters. The
                // four-parameter constantBootstrapType meets this.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                // arguments[2] is the requested class, String for skippedName. The identity handle
                // casts the bootstrap result to it, and a result of the wrong type fails and is
                // wrapped.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is, with no new wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }

            // IncompatibleClassChangeError is the default, replaced by a more specific error
            // below. For example, a NoSuchMethodException becomes a NoSuchMethodError with the
            // same message.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());

            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }

            // The new error's cause is the exception's own cause if it has one, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so any throwable, checked or not, escapes without being
         * declared. The RuntimeException return type lets callers write throw pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
