/*
 * Immutable description of an entry: a Kind, a Bukkit Material, a text, lines, two ints and two
 * string-keyed maps, with typed readers for the maps and a toMap that flattens it all. Option
 * keys, default strings and map keys are string constants linked through a static method of B. The
 * text component, kind label, list lookups, key rewriting and derived entries come from call sites
 * built by static methods of j. Each linked result, or the failure raised while linking it, is
 * stored once in a cell of Linkage.cells (indices 0 to 31) and reused.
 */
package pl.norronor;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/**
 * The generated accessors and the short-named ones below return the same stored objects.
 */
public record Definition(Kind kind, Material material, String text, List<String> lines, int firstNumber, int secondNumber, Map<String, Object> values, Map<String, Object> options) {

    /**
     * List.copyOf and Map.copyOf make unmodifiable copies, so later changes to the caller's
     * collections do not show here. A null collection, list element, map key or map value throws
     * NullPointerException, so a null from values or options always means the key is absent. kind,
     * material and text are not checked and may be null.
     */
    public Definition {
        lines = List.copyOf(lines);
        values = Map.copyOf(values);
        options = Map.copyOf(options);
    }

    /**
     * Defaults to true: only an option stored as Boolean.FALSE turns it off. A missing key,
     * Boolean.TRUE or the string "false" all give true.
     */
    public boolean aX() {
        return !Boolean.FALSE.equals(options.get(firstFlagKey()));
    }

    /**
     * Opposite default to aX: only Boolean.TRUE gives true, so a missing key or the string "true"
     * gives false.
     */
    public boolean aY() {
        return Boolean.TRUE.equals(options.get(secondFlagKey()));
    }

    /**
     * Arguments are evaluated left to right before joinText runs, so cells 5 and 6 are linked
     * before cell 3. The result comes from the (Definition, String, String)String call site.
     */
    public String aZ() {
        return joinText(this, joinTextArgument(), typeText(kind));
    }

    /**
     * Converts text through the (String)Component call site in cell 7 on every call; only the call
     * site itself is cached.
     */
    public Component textComponent() {
        return toComponent(text);
    }

    /**
     * A missing key throws NullPointerException when the null Number is dereferenced, and a
     * non-numeric value throws ClassCastException. Any Number works: Integer 3 gives 3.0.
     */
    public double doubleValue(String key) {
        return ((Number) values.get(key)).doubleValue();
    }

    /**
     * Fails as doubleValue does; a Double 2.9 gives 2.
     */
    public int intValue(String key) {
        return ((Number) values.get(key)).intValue();
    }

    /**
     * Only Boolean.TRUE counts; an absent key or the string "true" gives false.
     */
    public boolean booleanValue(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    /**
     * String.valueOf turns the value into text, so Integer 5 gives "5". With an absent key and a
     * null fallback, the result is the string "null", not null.
     */
    public String option(String key, String fallback) {
        return String.valueOf(options.getOrDefault(key, fallback));
    }

    /**
     * Non-numeric values count as absent: a stored "7" returns the fallback, while a Double 7.8
     * returns 7.
     */
    public int intOption(String key, int fallback) {
        Object value = options.get(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /**
     * Anything that is not a List, including an absent key, yields an empty list; a stored list is
     * returned as it is.
     */
    public List<?> listOption(String key) {
        Object value = options.get(key);
        return value instanceof List ? (List<?>) value : List.of();
    }

    /**
     * True only when the option under the cell 8 key is Boolean.TRUE.
     */
    public boolean bb() {
        return Boolean.TRUE.equals(options.get(thirdFlagKey()));
    }

    /**
     * The list comes from the (Definition, String)List call site in cell 9. Each element is
     * converted with toString, so a null element throws NullPointerException, and the result is
     * unmodifiable.
     */
    public List<String> bc() {
        return firstList(this, firstListKey()).stream().map(Object::toString).toList();
    }

    /**
     * Only the key's presence decides, not its value. If the cell 11 key is absent, the three
     * defaults from cells 12 to 14 are returned in that order. If it is present, the list from the
     * cell 15 call site is used, with elements converted as in bc.
     */
    public List<String> bd() {
        return !options.containsKey(presenceKey())
                ? List.of(defaultEntryA(), defaultEntryB(), defaultEntryC())
                : secondList(this, secondListKey()).stream().map(Object::toString).toList();
    }

    public Map<String, Object> toMap() {
        // A LinkedHashMap keeps insertion order: material, text, lines, the two numbers, then
        // rewritten value keys, rewritten option keys and the derived entries. It accepts null, so
        // a null text is stored as a null value.
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put(materialKey(), materialText(material));
        data.put(textKey(), text);
        data.put(linesKey(), lines);
        data.put(firstNumberKey(), firstNumber);
        data.put(secondNumberKey(), secondNumber);
        // When two value keys rewrite to the same string, or one matches a fixed key, the later
        // put overwrites the earlier entry. The value of the last put wins, but the entry keeps
        // the position of the first.
        values.forEach((key, value) -> data.put(valueEntryKey(key), value));
        // Options are written after values, so an option whose rewritten key equals a value's
        // rewritten key replaces that value.
        options.forEach((key, value) -> data.put(optionEntryKey(key), value));
        // putIfAbsent stores each derived entry only when its key is unused or holds null, so an
        // option rewritten to that key keeps its value. The derived value is computed even when it
        // is not stored, because arguments are evaluated first.
        data.putIfAbsent(derivedFlagKey(), derivedFlag(this));
        data.putIfAbsent(firstDerivedListKey(), firstDerivedList(this));
        data.putIfAbsent(secondDerivedListKey(), secondDerivedList(this));
        return data;
    }

    /**
     * Short-named accessors return the stored components; lists and maps are the unmodifiable
     * copies made by the constructor.
     */
    public Kind H() {
        return kind;
    }

    public Material I() {
        return material;
    }

    public String bf() {
        return text;
    }

    public List<String> bg() {
        return lines;
    }

    public int bh() {
        return firstNumber;
    }

    public int bi() {
        return secondNumber;
    }

    public Map<String, Object> bj() {
        return values;
    }

    public Map<String, Object> bk() {
        return options;
    }

    /**
     * Reads aX's option key from cell 0 and links it through the cell 1 bootstrap on first use.
     * Every other key and default method follows this pattern with its own cell.
     */
    private static String firstFlagKey() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * Cell 1 holds the handle to B's static method typed (Lookup, String, Class, String) returning
     * Object. Every string constant here is made by invoking it through Linkage.constant.
     */
    private static MethodHandle constantBootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(B.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * If B has no static method with the looked-up name and exactly this type, findStatic throws
     * NoSuchMethodException, which is cached as NoSuchMethodError.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, Class.class, String.class);
    }

    private static String secondFlagKey() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * invokeExact needs the static types at the call to match joinTextType exactly: the (String)
     * cast sets the return type, and the typed parameters supply the rest. Changing one side alone
     * causes WrongMethodTypeException.
     */
    private static String joinText(Definition entry, String text, String typeText) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", joinTextType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(entry, text, typeText);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4 holds the j method used for every call site here that has no trailing Object[]; cells
     * 23 and 25 use the cell 24 variant.
     */
    private static MethodHandle siteBootstrap() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(j.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType siteBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
    }

    private static MethodType joinTextType() {
        return MethodType.methodType(String.class, Definition.class, String.class, String.class);
    }

    /**
     * Constant from cell 5 that aZ passes as joinText's middle argument.
     */
    private static String joinTextArgument() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * Turns the Kind into joinText's third argument through a (Kind)String call site in cell 6.
     */
    private static String typeText(Kind type) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", typeTextType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeTextType() {
        return MethodType.methodType(String.class, Kind.class);
    }

    private static Component toComponent(String text) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", toComponentType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Component) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toComponentType() {
        return MethodType.methodType(Component.class, String.class);
    }

    private static String thirdFlagKey() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * firstList and secondList share the (Definition, String)List type but use separate cells 9
     * and 15, so each is linked and cached on its own.
     */
    private static List firstList(Definition entry, String key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", listLookupType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(entry, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listLookupType() {
        return MethodType.methodType(List.class, Definition.class, String.class);
    }

    private static String firstListKey() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * Key whose presence in options makes bd choose between the defaults and secondList; its value
     * is never read.
     */
    private static String presenceKey() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * First of the three defaults that bd returns, in order, when the presence key is missing.
     */
    private static String defaultEntryA() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        return (String) linked.get();
    }

    private static String defaultEntryB() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        return (String) linked.get();
    }

    private static String defaultEntryC() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        return (String) linked.get();
    }

    private static List secondList(Definition entry, String key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", listLookupType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(entry, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String secondListKey() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * Keys for toMap's fixed entries come from cells 17 and 19 to 22; material is rendered through
     * the (Material)String call site in cell 18.
     */
    private static String materialKey() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        return (String) linked.get();
    }

    private static String materialText(Material material) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                        Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", materialTextType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(material);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType materialTextType() {
        return MethodType.methodType(String.class, Material.class);
    }

    private static String textKey() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        return (String) linked.get();
    }

    private static String linesKey() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        return (String) linked.get();
    }

    private static String firstNumberKey() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        return (String) linked.get();
    }

    private static String secondNumberKey() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * Rewrites a value key for toMap through a (String)String call site in cell 23, built by the
     * bootstrap with a trailing Object[] parameter. optionEntryKey uses its own cell 25, so the
     * two rewrites are linked separately.
     */
    private static String valueEntryKey(String key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23,
                        Linkage.site(siteBootstrapWithArguments(), MethodHandles.lookup(), "", entryKeyType(),
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24 holds a j method typed like the one in cell 4 plus a trailing Object[] parameter.
     */
    private static MethodHandle siteBootstrapWithArguments() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, MethodHandles.lookup().findStatic(j.class, "", siteBootstrapWithArgumentsType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(24, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType siteBootstrapWithArgumentsType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, Object[].class);
    }

    private static MethodType entryKeyType() {
        return MethodType.methodType(String.class, String.class);
    }

    private static String optionEntryKey(String key) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25,
                        Linkage.site(siteBootstrapWithArguments(), MethodHandles.lookup(), "", entryKeyType(),
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String derivedFlagKey() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * Returns a primitive boolean, so invokeExact needs the (boolean) cast; toMap boxes the result
     * when it stores it.
     */
    private static boolean derivedFlag(Definition entry) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27,
                        Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", derivedFlagType(),
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType derivedFlagType() {
        return MethodType.methodType(boolean.class, Definition.class);
    }

    private static String firstDerivedListKey() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * firstDerivedList and secondDerivedList share derivedListType but use cells 29 and 31; their
     * keys come from cells 28 and 30.
     */
    private static List firstDerivedList(Definition entry) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29,
                        Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", derivedListType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType derivedListType() {
        return MethodType.methodType(List.class, Definition.class);
    }

    private static String secondDerivedListKey() {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class,
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        return (String) linked.get();
    }

    private static List secondDerivedList(Definition entry) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31,
                        Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", derivedListType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily links bootstrap-provided constants and call sites, caching either the result or the failure per cell.
    private static final class Linkage {
        /**
         * 32 cells cover indices 0 to 31; each is written only once, from null, and after that
         * only read.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(32);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only an empty cell accepts a value, so when threads link the same cell at once, the
            // first store wins and all callers get that Linkage.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is rethrown as the same instance each time, so linking is never retried
         * after a failure.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are the Lookup, a name, the MethodType and a string; index 2 is
                // the type that callers later use with invokeExact.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checking here, for example refusing (Definition)Object where (Definition)List
                // was requested, turns a mismatch into one cached link failure instead of a
                // failure on every call.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Non-Error throwables, including the two thrown above, are wrapped so that
                // callers only need to catch LinkageError.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Only checks for at least two parameters with a Lookup first; the handle in cell
                // 1 passes.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // A generic invoke on the identity handle for the requested Class casts the
                // result, so a non-String becomes a ClassCastException and then a
                // BootstrapMethodError.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * The three exception types checked below are unrelated classes, so at most one check
         * replaces the IncompatibleClassChangeError default.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // For example, an IllegalAccessException without a cause becomes an IllegalAccessError
            // caused by that exception; if it has a cause, that cause is attached instead.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchanged without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the throwable leaves unchanged; callers
            // write throw pass(...) so the compiler sees the branch end.
            throw (T) thrown;
        }
    }
}
