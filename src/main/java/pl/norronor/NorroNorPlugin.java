/*
 * Starts and stops a Bukkit/Paper plugin. onEnable builds the components in dependency order,
 * wires callbacks between them, registers them as listeners, replays joins for players already
 * online, binds the plugin command and starts a repeating task that drives each component;
 * onDisable closes whatever was built. Most calls on the server and on the components, apart from
 * constructors, go through private static wrappers. Each wrapper links a java.lang.invoke
 * CallSite, or a constant, through a bootstrap method handle on first use, then invokes its target
 * with invokeExact. The nested Linkage class holds the state these wrappers share: a 57-slot array
 * in which each wrapper owns one fixed index, so a site is linked once and its result, or its
 * LinkageError, is reused by every later call.
 */
package pl.norronor;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * NorroNorPlugin to plugin Bukkit/Paper.
 */
public class NorroNorPlugin extends JavaPlugin {

    /**
     * Component fields are assigned in onEnable in the order they are declared here. Any of them
     * can still be null after a failed enable that stopped partway, which is why onDisable tests
     * each one before closing it.
     */
    private Store store;
    private Inventories inventories;
    private Handler handler;
    private Items items;
    private GuiListener guiListener;
    private Commands commands;
    private Gui gui;
    private Sessions sessions;
    private Menus menus;
    private Events events;
    /**
     * resolver backs three callbacks: resolve(Player) below, the resolve method references handed
     * to the tracker and ticker constructors, and the ToIntFunction given to bindPlaceholders.
     */
    private Resolver resolver;
    private Tracker tracker;
    private Ticker ticker;
    private Metrics metrics;
    private Updater updater;

    /**
     * Przekazuje gracza do resolvera i zwraca jego wynik.
     */
    int resolve(Player player) {
        // Goes through the cell-0 call site, whose target type is (Resolver, Player) int. Before
        // onEnable assigns resolver, the null field value is passed straight to that target.
        return resolveLinked(resolver, player);
    }

    /**
     * Zwraca tracker.
     */
    Tracker tracker() {
        // Returns the field as is: null until onEnable constructs the tracker, and null after a
        // failed enable that stopped before that point.
        return tracker;
    }

    @Override
    public void onEnable() {
        // startedAt feeds the elapsed-milliseconds figure that logVersion receives once setup
        // succeeds. A failure anywhere skips that log call entirely.
        long startedAt = System.currentTimeMillis();
        try {
            // Construction follows dependencies: each constructor receives only components already
            // assigned above it. Moving a line earlier would hand a constructor a field that is
            // still null.
            store = new Store(this);
            // The store's enable step runs right after construction and before any other component
            // is given the store.
            enableStore(store);
            inventories = new Inventories(this, store);
            handler = new Handler(store, inventories);
            items = new Items(store);
            guiListener = new GuiListener(this, items);
            enableGuiListener(guiListener);
            commands = new Commands(this, store);
            gui = new Gui(this, store, items, commands);
            sessions = new Sessions(store, inventories, this);
            enableSessions(sessions);
            menus = new Menus(this, store, inventories, items, gui, commands, sessions);
            events = new Events(this, store, inventories, handler, items, guiListener, sessions);
            // menus::open binds its receiver now, so events keeps calling this Menus instance. The
            // raw BiConsumer leaves the argument types to the open method's own signature.
            bindEvents(events, menus::open);
            // Unlike the method reference above, this lambda reads the menus field each time it
            // runs. It casts its argument to Player, so a non-Player argument throws
            // ClassCastException, and it opens with a fixed 0 as the int argument.
            bindGui(gui, player -> openMenu(menus, (Player) player, 0));
            // Resolver is built after both bindings and before tracker, ticker and
            // bindPlaceholders. Each of those takes resolver::resolve, which evaluates resolver at
            // once and would throw NullPointerException on a null field.
            resolver = new Resolver(this);
            tracker = new Tracker(this, resolver::resolve);
            ticker = new Ticker(this, resolver::resolve);
            metrics = new Metrics(this);
            updater = new Updater(this);
            bindPlaceholders(events, resolver::resolve);
            // Eleven components are registered as listeners. store, handler, items and sessions
            // are not in this array, and the join listener is registered separately at the end.
            Listener[] listeners = new Listener[] {
                    inventories,
                    guiListener,
                    commands,
                    gui,
                    menus,
                    events,
                    resolver,
                    tracker,
                    ticker,
                    metrics,
                    updater
            };
            // List.of rejects null elements, but none can occur here because every element was
            // just returned by a constructor. Registration follows array order.
            for (Listener listener : List.of(listeners)) {
                // listenerManager() keeps its own cell, 36, apart from pluginManager() in cell 28,
                // even though both share the same no-argument PluginManager type.
                registerListener(listenerManager(), listener, this);
            }
            // Players already online when the plugin enables are replayed here. Each one goes
            // through playerJoined, then has its inventory and ender chest loaded, in that order.
            for (Object online : onlinePlayers()) {
                // onlinePlayers returns a raw Collection, so elements arrive as Object and need
                // this cast.
                Player player = (Player) online;
                playerJoined(events, player);
                // The PlayerInventory is passed as a plain Inventory to the (Inventories,
                // Inventory) void type. loadEnderChest uses the same type, each through its own
                // cell.
                loadPlayerInventory(inventories, getPlayerInventory(player));
                loadEnderChest(inventories, getEnderChest(player));
            }
            // commandName() yields the command name as a String from the constant bootstrap,
            // linked once. If getCommand returns null, requireNonNull throws a
            // NullPointerException with no message, and the catch below logs it and disables the
            // plugin.
            PluginCommand command = Objects.requireNonNull(getCommand(this, commandName()));
            // The same CommandHandler object serves as both the command executor and the tab
            // completer.
            CommandHandler commandExecutor = new CommandHandler(this);
            setExecutor(command, commandExecutor);
            setCompleter(command, commandExecutor);
            // A one-element array lets the timer lambda change the counter, because captured
            // locals must be effectively final. This lambda is the array's only user.
            int[] ticks = new int[] { 0 };
            // runTimer receives a delay and a period of 1L each. The returned BukkitTask is
            // discarded; onDisable calls cancelTasks with the scheduler and this plugin instead of
            // keeping this handle.
            runTimer(scheduler(), this, () -> {
                // Handler uruchamiany co piąty tick.
                if (((ticks[0] += 1) % 5) == 0) {
                    // The counter is incremented before the test. It reads 1 to 4 on the first
                    // four runs, which skip the handler, reaches 5 on the fifth run and calls
                    // runHandler, then calls it again at 10, 15 and so on.
                    runHandler(handler);
                }
                // The other components tick on every run, after the handler, in this fixed order.
                // An exception from one of them is rethrown unchanged by its wrapper and skips the
                // rest for that run.
                tickGuiListener(guiListener);
                tickEvents(events);
                tickTracker(tracker);
                tickTicker(ticker);
                tickMetrics(metrics);
                tickUpdater(updater);
            }, 1L, 1L);
            // finishEnable runs only after the listeners, the command and the timer are in place.
            finishEnable(this);
            // The elapsed value is in milliseconds since startedAt. getVersion is called directly
            // on the PluginMeta that the wrapper returns.
            logVersion(getPluginMeta(this).getVersion(), System.currentTimeMillis() - startedAt);
            // The join listener is created and registered last, outside the listeners array,
            // through pluginManager()'s own cell. If any earlier step throws, it is never
            // registered, and activateJoin runs only after registration has returned.
            JoinListener joinListener = new JoinListener(this);
            registerEvents(pluginManager(), joinListener, this);
            activateJoin(joinListener);
        } catch (Exception ex) {
            // Only Exception is caught, so a LinkageError or BootstrapMethodError from a wrapper
            // that failed to link is an Error and leaves onEnable. ex.getMessage() can be null, as
            // for the requireNonNull failure above, and is passed to formatMessage as is.
            getLogger(this).log(Level.SEVERE, formatMessage(ex.getMessage()), ex);
            // disableManager() has its own cell, 41. Fields assigned before the failure stay set,
            // so onDisable's null checks close exactly those.
            disablePlugin(disableManager(), this);
        }
    }

    @Override
    public void onDisable() {
        // Each close step is guarded because onEnable may have stopped before that field was
        // assigned. The steps are not individually caught, so an exception from one skips every
        // later step. Sessions are closed first, before plugin tasks are cancelled.
        if (sessions != null) {
            closeSessions(sessions);
        }
        // cancelTasks runs unconditionally, even when onEnable failed before the timer started.
        // Its scheduler comes from cancelScheduler's cell 44, separate from the cell used at
        // enable.
        cancelTasks(cancelScheduler(), this);
        // The remaining closes run in this fixed order, ending with guiListener and then handler.
        // store, inventories and items have no close step here.
        if (menus != null) {
            closeMenus(menus);
        }
        if (commands != null) {
            closeCommands(commands);
        }
        if (gui != null) {
            closeGui(gui);
        }
        if (events != null) {
            closeEvents(events);
        }
        if (resolver != null) {
            closeResolver(resolver);
        }
        if (tracker != null) {
            closeTracker(tracker);
        }
        if (ticker != null) {
            closeTicker(ticker);
        }
        if (metrics != null) {
            closeMetrics(metrics);
        }
        if (updater != null) {
            closeUpdater(updater);
        }
        if (guiListener != null) {
            closeGuiListener(guiListener);
        }
        if (handler != null) {
            closeHandler(handler);
        }
        // finishDisable takes no arguments and is reached even when every field is null.
        finishDisable();
    }

    /**
     * Cache of linkage results shared by every wrapper below. Each slot holds either the linked
     * object (a CallSite, a MethodHandle or a constant) or the LinkageError that its first linking
     * raised.
     */
    private static final class Linkage {
        /**
         * 57 slots, indexed 0 to 56, all in use. Each wrapper hard-codes a distinct index, so a
         * new wrapper needs a fresh index and a larger array; two wrappers on one index would
         * receive each other's cached site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(57);
        /**
         * Only one of value and error matters per entry: get() throws error when it is set and
         * otherwise returns value.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs an entry only into an empty slot. When two threads link the same
         * site at once, the first store wins and both return that stored entry; the other thread's
         * result, success or error, is dropped. The slot is never cleared, so a stored error is
         * permanent and later calls rethrow it instead of retrying.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // The same error instance is thrown every time, so its stack trace always points at
            // the first linking attempt.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Follows invokedynamic linkage rules. The arguments are a lookup, a name, the expected
         * MethodType at index 2 and one further string, and the bootstrap must return a CallSite
         * whose target type equals that MethodType.
         */
        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array into the bootstrap handle's parameters. An
                // argument list that does not fit the handle's type fails with
                // WrongMethodTypeException, which the Throwable branch below wraps.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    // ClassCastException and WrongMethodTypeException are runtime exceptions, not
                    // Errors, so they reach the Throwable branch and become the cause of a
                    // BootstrapMethodError.
                    throw new ClassCastException();
                }
                // The check is exact equality, not assignability, because the wrappers call the
                // target with invokeExact. For example, a site typed (Object) void is rejected
                // when (Store) void was requested.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors, including a BootstrapMethodError raised by the bootstrap itself, pass
                // through unwrapped; any other Throwable is wrapped exactly once.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Resolves a single constant value instead of a call site. The bootstrap must take a
         * Lookup first and have at least two parameters, arguments[2] is the expected Class, and
         * the bootstrap's result is converted to that class.
         */
        static Object constantValue(MethodHandle bootstrap, Object... arguments) {
            try {
                // The shape check throws BootstrapMethodError itself, and the Error branch
                // rethrows it unwrapped.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(type).invoke converts the bootstrap's result using asType rules. A
                // reference of the wrong class fails with ClassCastException, which becomes the
                // cause of a BootstrapMethodError; for the String.class used by commandName, any
                // non-String result fails this way.
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a failed reflective lookup into a LinkageError, so it can be cached and rethrown
         * like any other linking failure. A LinkageError already carried as the cause is returned
         * unchanged.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default type is IncompatibleClassChangeError, and the instanceof tests below
            // pick a narrower one. Example: a NoSuchMethodException without a cause becomes a
            // NoSuchMethodError with the same message and that exception as its cause.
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
            // initCause succeeds here because each error was just built with no cause set. The
            // exception's own cause is preferred when there is one; otherwise the exception itself
            // becomes the cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable unchanged, checked ones included, through an unchecked cast to T
         * that erasure removes. T is inferred as RuntimeException at each call site, so callers
         * need no throws clause. The method never returns normally; the RuntimeException return
         * type only lets callers write throw pass(...) so the compiler sees that path end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Template that every call-site wrapper below follows: read the cell, link on first use and
     * cache any LinkageError as well, then call the target with invokeExact. Cell 0 holds the
     * (Resolver, Player) int site.
     */
    private static int resolveLinked(Resolver resolver, Player player) {
        // This plain read is followed by keep's compareAndSet. Concurrent first calls may each run
        // the bootstrap, but all of them end up using the single stored entry.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // bootstrapHandle() is resolved first and can throw its own cached LinkageError.
                // The catch below then stores that same error in this cell too, so this site fails
                // from then on as well.
                linked = Linkage.keep(0, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", resolveType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the site's type exactly, hence
            // the (int) cast on the result and the Resolver and Player parameter types. A mismatch
            // would throw WrongMethodTypeException here.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(resolver, player);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked exceptions included, is rethrown as is by pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up once, on j, a static method with bootstrapType's signature and caches the handle in
     * cell 1. Every call-site wrapper except formatMessage links through this handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic reports a missing or inaccessible method as a
                // ReflectiveOperationException, which failure converts. A LinkageError thrown
                // during the lookup is cached directly.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(j.class,
                        "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The type is (Lookup, String, MethodType, String) CallSite, and callSite passes exactly four
     * arguments to fit it.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
    }

    private static MethodType resolveType() {
        return MethodType.methodType(int.class, Resolver.class, Player.class);
    }

    /**
     * Same template as resolveLinked, on cell 2 with a (Store) void site. Because the site is
     * void, the call takes no result cast.
     */
    private static void enableStore(Store store) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", storeType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(store);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType storeType() {
        return MethodType.methodType(void.class, Store.class);
    }

    /**
     * Cell 3. guiListenerType is also used by tickGuiListener (18) and closeGuiListener (54), but
     * each keeps its own cell and therefore its own CallSite.
     */
    private static void enableGuiListener(GuiListener guiListener) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", guiListenerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(guiListener);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType guiListenerType() {
        return MethodType.methodType(void.class, GuiListener.class);
    }

    /**
     * Cell 4. Its (Sessions) void type is reused by closeSessions in cell 42.
     */
    private static void enableSessions(Sessions sessions) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", sessionsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(sessions);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sessionsType() {
        return MethodType.methodType(void.class, Sessions.class);
    }

    /**
     * Cell 5. The raw BiConsumer parameter keeps the static type equal to eventsBiType's
     * BiConsumer.class, as invokeExact requires.
     */
    private static void bindEvents(Events events, BiConsumer menu) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", eventsBiType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(events, menu);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType eventsBiType() {
        return MethodType.methodType(void.class, Events.class, BiConsumer.class);
    }

    /**
     * Cell 6. The raw Consumer parameter matches guiConsumerType exactly; the lambda from onEnable
     * arrives here untyped.
     */
    private static void bindGui(Gui gui, Consumer open) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", guiConsumerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(gui, open);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType guiConsumerType() {
        return MethodType.methodType(void.class, Gui.class, Consumer.class);
    }

    /**
     * Cell 7. value must stay a primitive int, since an Integer argument would not match menuType
     * under invokeExact.
     */
    private static void openMenu(Menus menus, Player player, int value) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", menuType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(menus, player, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType menuType() {
        return MethodType.methodType(void.class, Menus.class, Player.class, int.class);
    }

    /**
     * Cell 8. The raw ToIntFunction parameter matches placeholdersType, and onEnable passes
     * resolver::resolve into it.
     */
    private static void bindPlaceholders(Events events, ToIntFunction resolver) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", placeholdersType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(events, resolver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType placeholdersType() {
        return MethodType.methodType(void.class, Events.class, ToIntFunction.class);
    }

    /**
     * Cell 9, a no-argument site. The result is cast to raw Collection to match onlinePlayersType,
     * so callers iterate Objects and cast each element.
     */
    private static Collection onlinePlayers() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", onlinePlayersType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType onlinePlayersType() {
        return MethodType.methodType(Collection.class);
    }

    /**
     * Cell 10. The plugin parameter is typed NorroNorPlugin rather than JavaPlugin because
     * getCommandType names that class, and invokeExact accepts no widening.
     */
    private static PluginCommand getCommand(NorroNorPlugin plugin, String name) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", getCommandType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PluginCommand) ((CallSite) linked.get()).getTarget().invokeExact(plugin, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getCommandType() {
        return MethodType.methodType(PluginCommand.class, NorroNorPlugin.class, String.class);
    }

    /**
     * Links a constant, not a call site: cell 11 caches the String itself. After the first
     * successful link, later calls return the cached value without running the bootstrap again,
     * and a failed conversion is cached as an error.
     */
    private static String commandName() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.constantValue(constantHandle(),
                        MethodHandles.lookup(), "", String.class, ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        return (String) linked.get();
    }

    /**
     * Cell 12 caches a handle looked up on B with constantType's (Lookup, String, Class, String)
     * Object signature. Its first parameter is Lookup, which constantValue's shape check requires.
     */
    private static MethodHandle constantHandle() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, MethodHandles.lookup().findStatic(B.class,
                        "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(12, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, Class.class, String.class);
    }

    /**
     * Cell 13, a (PluginCommand, CommandExecutor) void site. onEnable passes the same
     * CommandHandler here and to setCompleter.
     */
    private static void setExecutor(PluginCommand command, CommandExecutor executor) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", setExecutorType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(command, executor);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setExecutorType() {
        return MethodType.methodType(void.class, PluginCommand.class, CommandExecutor.class);
    }

    /**
     * Cell 14. It receives the CommandHandler typed as TabCompleter so the static type matches
     * setCompleterType.
     */
    private static void setCompleter(PluginCommand command, TabCompleter completer) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", setCompleterType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(command, completer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setCompleterType() {
        return MethodType.methodType(void.class, PluginCommand.class, TabCompleter.class);
    }

    /**
     * Cell 15. delay and period are declared long, matching runTimerType, so invokeExact receives
     * exact long arguments. The cast gives the result the BukkitTask return type.
     */
    private static BukkitTask runTimer(BukkitScheduler scheduler, Plugin plugin, Runnable task, long delay, long period) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", runTimerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (BukkitTask) ((CallSite) linked.get()).getTarget().invokeExact(scheduler, plugin, task, delay, period);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType runTimerType() {
        return MethodType.methodType(BukkitTask.class, BukkitScheduler.class, Plugin.class, Runnable.class, long.class, long.class);
    }

    /**
     * Cell 16, a no-argument site returning BukkitScheduler. cancelScheduler uses the same type in
     * cell 44.
     */
    private static BukkitScheduler scheduler() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", schedulerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (BukkitScheduler) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType schedulerType() {
        return MethodType.methodType(BukkitScheduler.class);
    }

    /**
     * Cell 17, called from the timer only on every fifth run. Its type is shared with closeHandler
     * in cell 55.
     */
    private static void runHandler(Handler handler) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", handlerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handlerType() {
        return MethodType.methodType(void.class, Handler.class);
    }

    /**
     * Cell 18, the per-run tick. It reuses guiListenerType from the enable step.
     */
    private static void tickGuiListener(GuiListener guiListener) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", guiListenerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(guiListener);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19. eventsType is shared with closeEvents in cell 48.
     */
    private static void tickEvents(Events events) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", eventsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(events);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType eventsType() {
        return MethodType.methodType(void.class, Events.class);
    }

    /**
     * Cell 20, run on every timer pass; closeTracker uses the same type in cell 50.
     */
    private static void tickTracker(Tracker tracker) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", trackerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(tracker);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType trackerType() {
        return MethodType.methodType(void.class, Tracker.class);
    }

    /**
     * Cell 21; closeTicker uses the same type in cell 51.
     */
    private static void tickTicker(Ticker ticker) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", tickerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(ticker);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType tickerType() {
        return MethodType.methodType(void.class, Ticker.class);
    }

    /**
     * Cell 22; closeMetrics uses the same type in cell 52.
     */
    private static void tickMetrics(Metrics metrics) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", metricsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(metrics);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType metricsType() {
        return MethodType.methodType(void.class, Metrics.class);
    }

    /**
     * Cell 23, the last per-run tick; closeUpdater uses the same type in cell 53.
     */
    private static void tickUpdater(Updater updater) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", updaterType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(updater);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType updaterType() {
        return MethodType.methodType(void.class, Updater.class);
    }

    /**
     * Cell 24, a (NorroNorPlugin) void site, reached only when every earlier enable step has
     * returned.
     */
    private static void finishEnable(NorroNorPlugin plugin) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", pluginType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pluginType() {
        return MethodType.methodType(void.class, NorroNorPlugin.class);
    }

    /**
     * Cell 25, a (String, long) void site. elapsed stays a primitive long to keep the exact type.
     */
    private static void logVersion(String version, long elapsed) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", versionType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(version, elapsed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType versionType() {
        return MethodType.methodType(void.class, String.class, long.class);
    }

    /**
     * Cell 26. The cast gives the result PluginMeta to match pluginMetaType's return type.
     */
    private static PluginMeta getPluginMeta(NorroNorPlugin plugin) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", pluginMetaType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (PluginMeta) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pluginMetaType() {
        return MethodType.methodType(PluginMeta.class, NorroNorPlugin.class);
    }

    /**
     * Cell 27, used once, for the join listener. registerListener uses the same registerType in
     * cell 35 for the other listeners.
     */
    private static void registerEvents(PluginManager manager, Listener listener, Plugin plugin) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", registerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(manager, listener, plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType registerType() {
        return MethodType.methodType(void.class, PluginManager.class, Listener.class, Plugin.class);
    }

    /**
     * Cell 28, a no-argument site returning PluginManager; listenerManager (36) and disableManager
     * (41) use the same type.
     */
    private static PluginManager pluginManager() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pluginManagerType() {
        return MethodType.methodType(PluginManager.class);
    }

    /**
     * Cell 29, called only after the join listener has been registered.
     */
    private static void activateJoin(JoinListener joinListener) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", joinType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(joinListener);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType joinType() {
        return MethodType.methodType(void.class, JoinListener.class);
    }

    /**
     * Cell 30, an (Events, Player) void site, used only for players who were already online at
     * enable.
     */
    private static void playerJoined(Events events, Player player) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", eventsPlayerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(events, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType eventsPlayerType() {
        return MethodType.methodType(void.class, Events.class, Player.class);
    }

    /**
     * Cell 31. The inventory argument is typed Inventory, so a PlayerInventory passed in matches
     * inventoryType after widening at the Java call.
     */
    private static void loadPlayerInventory(Inventories inventories, Inventory inventory) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", inventoryType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventories, inventory);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType inventoryType() {
        return MethodType.methodType(void.class, Inventories.class, Inventory.class);
    }

    /**
     * Cell 32. The result is cast to PlayerInventory to match playerInventoryType exactly; callers
     * may then widen it.
     */
    private static PlayerInventory getPlayerInventory(Player player) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", playerInventoryType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerInventoryType() {
        return MethodType.methodType(PlayerInventory.class, Player.class);
    }

    /**
     * Cell 33. It shares inventoryType with loadPlayerInventory but links its own site.
     */
    private static void loadEnderChest(Inventories inventories, Inventory enderChest) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", inventoryType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventories, enderChest);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34, a (Player) Inventory site.
     */
    private static Inventory getEnderChest(Player player) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", inventoryOfType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (Inventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType inventoryOfType() {
        return MethodType.methodType(Inventory.class, Player.class);
    }

    /**
     * Cell 35, called once for each of the eleven listeners in onEnable's array.
     */
    private static void registerListener(PluginManager manager, Listener listener, Plugin plugin) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", registerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(manager, listener, plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36. It returns the manager used for the listeners loop, with a site separate from
     * pluginManager's.
     */
    private static PluginManager listenerManager() {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37, the one call site linked through formatHandle instead of bootstrapHandle. Its
     * (String) String target receives the exception message, which can be null.
     */
    private static String formatMessage(String message) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                // If formatHandle fails, its cached LinkageError is stored here too. That Error is
                // not an Exception, so it leaves onEnable's catch block before disablePlugin runs.
                linked = Linkage.keep(37, Linkage.callSite(formatHandle(),
                        MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38 caches a handle looked up on j with bootstrapVarargsType, which adds a trailing
     * Object[] parameter to the usual bootstrap signature.
     */
    private static MethodHandle formatHandle() {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                // callSite passes four arguments to this five-parameter handle.
                // invokeWithArguments fits them only when the handle collects trailing arguments
                // into the Object[]; otherwise it fails with WrongMethodTypeException, which
                // becomes a BootstrapMethodError.
                linked = Linkage.keep(38, MethodHandles.lookup().findStatic(j.class,
                        "", bootstrapVarargsType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(38, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapVarargsType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, Object[].class);
    }

    private static MethodType formatType() {
        return MethodType.methodType(String.class, String.class);
    }

    /**
     * Cell 39. It is linked on the failure path of onEnable, so it must link for the failure to be
     * logged at all.
     */
    private static Logger getLogger(NorroNorPlugin plugin) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", loggerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType loggerType() {
        return MethodType.methodType(Logger.class, NorroNorPlugin.class);
    }

    /**
     * Cell 40, a (PluginManager, Plugin) void site, called only from onEnable's catch block.
     */
    private static void disablePlugin(PluginManager manager, Plugin plugin) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", disableType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(manager, plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType disableType() {
        return MethodType.methodType(void.class, PluginManager.class, Plugin.class);
    }

    /**
     * Cell 41. It returns the manager for disablePlugin through a site separate from the other two
     * PluginManager sites.
     */
    private static PluginManager disableManager() {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42. It shares sessionsType with enableSessions, and onDisable calls it first.
     */
    private static void closeSessions(Sessions sessions) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", sessionsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(sessions);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43, a (BukkitScheduler, Plugin) void site; onDisable calls it whether or not enable
     * succeeded.
     */
    private static void cancelTasks(BukkitScheduler scheduler, Plugin plugin) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", cancelTasksType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(scheduler, plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cancelTasksType() {
        return MethodType.methodType(void.class, BukkitScheduler.class, Plugin.class);
    }

    /**
     * Cell 44. It fetches the scheduler for cancelTasks through its own site, not the one runTimer
     * used.
     */
    private static BukkitScheduler cancelScheduler() {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", schedulerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (BukkitScheduler) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45, a (Menus) void site.
     */
    private static void closeMenus(Menus menus) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", closeMenuType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(menus);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType closeMenuType() {
        return MethodType.methodType(void.class, Menus.class);
    }

    /**
     * Cell 46, a (Commands) void site.
     */
    private static void closeCommands(Commands commands) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", commandsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(commands);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType commandsType() {
        return MethodType.methodType(void.class, Commands.class);
    }

    /**
     * Cell 47, a (Gui) void site.
     */
    private static void closeGui(Gui gui) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", guiType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(gui);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType guiType() {
        return MethodType.methodType(void.class, Gui.class);
    }

    /**
     * Cell 48. It reuses eventsType from tickEvents.
     */
    private static void closeEvents(Events events) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", eventsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(events);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49, a (Resolver) void site.
     */
    private static void closeResolver(Resolver resolver) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", resolverType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resolver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType resolverType() {
        return MethodType.methodType(void.class, Resolver.class);
    }

    /**
     * Cell 50. It reuses trackerType from tickTracker.
     */
    private static void closeTracker(Tracker tracker) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", trackerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(tracker);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51. It reuses tickerType from tickTicker.
     */
    private static void closeTicker(Ticker ticker) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", tickerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(ticker);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52. It reuses metricsType from tickMetrics.
     */
    private static void closeMetrics(Metrics metrics) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", metricsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(metrics);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53. It reuses updaterType from tickUpdater.
     */
    private static void closeUpdater(Updater updater) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", updaterType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(updater);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54, the third site on guiListenerType, closed after every component except handler.
     */
    private static void closeGuiListener(GuiListener guiListener) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", guiListenerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(guiListener);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55, the last component close in onDisable. It reuses handlerType from runHandler.
     */
    private static void closeHandler(Handler handler) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", handlerType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56, the highest index the 57-slot array holds. The site has no arguments and no result.
     */
    private static void finishDisable() {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.callSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The () void type, used only by finishDisable.
     */
    private static MethodType voidType() {
        return MethodType.methodType(void.class);
    }

    /**
     * Zwraca store.
     */
    public Store store() {
        // Each accessor returns its field as is: null before onEnable, or after a failed enable
        // that stopped before that component was built. None of the accessors builds anything.
        return store;
    }

    /**
     * Zwraca inventories.
     */
    public Inventories inventories() {
        return inventories;
    }

    /**
     * Zwraca handler.
     */
    public Handler handler() {
        // This is the same instance that the timer drives through runHandler on every fifth run.
        return handler;
    }

    /**
     * Zwraca items.
     */
    public Items items() {
        return items;
    }

    /**
     * Zwraca listener UI.
     */
    public GuiListener guiListener() {
        return guiListener;
    }

    /**
     * Zwraca commands.
     */
    public Commands commands() {
        return commands;
    }

    /**
     * Zwraca UI.
     */
    public Gui gui() {
        return gui;
    }

    /**
     * Zwraca sessions.
     */
    public Sessions sessions() {
        // This is the instance that onDisable closes first, before plugin tasks are cancelled.
        return sessions;
    }

    /**
     * Zwraca menus.
     */
    public Menus menus() {
        return menus;
    }

    /**
     * Zwraca events.
     */
    public Events events() {
        return events;
    }

}
