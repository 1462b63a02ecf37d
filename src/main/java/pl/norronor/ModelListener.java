/*
 * Tags items with a reflectively reached item component and keeps player inventories in step with
 * a per-kind definition. The static initializer resolves every reflective Method from names
 * produced by the constantN wrappers, and sets `available` only when all of them resolve. Any
 * later reflective failure turns `available` off again and the code falls back to plain Bukkit
 * paths. Most helper calls go through private wrappers that link a call site once per process and
 * keep the result, or the linkage error, in one Linkage cell each. Every branch compares a
 * constant XOR-ed with `salt`, and each case value is worked out for the value set in the static
 * block. The public statics can be called directly, while the event handlers run only after
 * register has installed an instance.
 */
package pl.norronor;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class ModelListener implements Listener {
  /**
   * Built once from constant0 and constant1; cleanInventory reads a String stored under this key
   * in each item's persistent data and maps it to a Kind.
   */
  private static final NamespacedKey tagKey;
  /**
   * No-argument ItemMeta method; applyInternal calls it to get the component object that it then
   * edits and hands back through metaSetter.
   */
  private static Method componentGetter;
  /**
   * ItemMeta method that takes one argument of the reflectively loaded component class;
   * applyInternal passes it the edited component, or null on the clearing path.
   */
  private static Method metaSetter;
  /**
   * Component method taking a primitive float; applyInternal passes the clamped scale to it before
   * the key is set.
   */
  private static Method floatSetter;
  /**
   * Component method taking a NamespacedKey; applyInternal passes it the key that componentKeyOf
   * returns for the definition's kind.
   */
  private static Method keySetter;
  /**
   * HumanEntity method taking (ItemStack, int), so it also resolves for Player; giveItem passes it
   * the built stack and the requested amount.
   */
  private static Method stackSetter;
  /**
   * HumanEntity method taking one ItemStack; countItem casts its result to Number and takes
   * intValue.
   */
  private static Method countGetter;
  /**
   * No-argument ItemMeta method whose result is cast to Boolean; applyInternal uses it to decide
   * between writing, skipping and clearing.
   */
  private static Method flagGetter;
  /**
   * Component getter whose result goes into keyMatches, so an unchanged key can be detected before
   * anything is written.
   */
  private static Method keyGetter;
  /**
   * Component getter whose result is cast to Number and compared with Float.compare, so an
   * unchanged scale can be detected.
   */
  private static Method floatGetter;
  /**
   * At most one entry per Kind, since cachedStack's put replaces the older one; applyInternal
   * clears the whole map when a reflective call fails.
   */
  private static final EnumMap<Kind, CacheEntry> cache;
  /**
   * Filled lazily by keyFor, one NamespacedKey per Kind; nothing in this class removes entries, so
   * each key is built once for the life of the class.
   */
  private static final EnumMap<Kind, NamespacedKey> keyCache;
  /**
   * Set to true only at the end of the static initializer; the catch blocks in applyInternal,
   * giveItem and countItem set it to false, and nothing here sets it back to true.
   */
  private static boolean available;
  /**
   * The owner given to register; the instance handlers pass it to the call sites that return a
   * Handler or Store, and to runLater as the task owner.
   */
  private final NorroNorPlugin plugin;
  // Branch selector: every switch below compares a constant XOR-ed with this value.
  private static volatile int salt;

  static {
    // Every case constant below was worked out for this value. For example, cleanInventory starts
    // at slot salt ^ -1933531144, which is 0. Changing salt would change which branch each switch
    // takes.
    salt = -1933531144;

    // Runs before the try, so a LinkageError from constant0 or constant1 is not turned into
    // available = false the way the lookups below are.
    tagKey = new NamespacedKey(constant0(), constant1());
    cache = new EnumMap<>(Kind.class);
    keyCache = new EnumMap<>(Kind.class);

    // All ten lookups must succeed before available becomes true. If one throws, the fields
    // assigned before it stay set but available stays false.
    try {
      // The methods below are resolved against this class, so every later reflective call takes or
      // returns its instances as plain Object.
      Class<?> componentClass = Class.forName(constant2());
      flagGetter = ItemMeta.class.getMethod(constant3());
      keyGetter = componentClass.getMethod(constant4());
      floatGetter = componentClass.getMethod(constant5());
      componentGetter = ItemMeta.class.getMethod(constant6());
      // getMethod needs the exact parameter type, so this lookup fails, and with it the whole
      // feature, unless ItemMeta declares this name with the component class as its one parameter.
      metaSetter = ItemMeta.class.getMethod(constant7(), componentClass);
      floatSetter = componentClass.getMethod(constant8(), float.class);
      keySetter = componentClass.getMethod(constant9(), NamespacedKey.class);
      // Resolved on HumanEntity rather than Player; invoking it on a Player works because Player
      // is a subtype.
      stackSetter = HumanEntity.class.getMethod(constant10(), ItemStack.class, int.class);
      countGetter = HumanEntity.class.getMethod(constant11(), ItemStack.class);
      // Reached only when every lookup above has returned, which makes available the single flag
      // the callers test.
      available = true;
    } catch (ReflectiveOperationException | LinkageError e) {
      available = false;
    }
  }

  /**
   * Private, so the only instance is the one register creates and hands to the plugin manager.
   */
  private ModelListener(final NorroNorPlugin plugin) {
    this.plugin = plugin;
  }

  /**
   * Reflects the current flag, which can turn false after a reflective call fails, so a true
   * result is not permanent.
   */
  public static boolean isAvailable() {
    return available;
  }

  /**
   * Returns true only when the reflection is available and the kind is not cm, cz or cE. This
   * matches the kinds that applyInternal sends to its writing path.
   */
  public static boolean supports(final Kind kind) {
    // Worked through: with available false, 1661789959 ^ salt equals -271826689, so the first case
    // returns false. With available true the value is 1915105920, which goes to the default.
    switch ((available ? -18442888 : 1661789959) ^ salt) {
      case -271826689:
        return false;

      default:
        // When kind is cm, -543293450 ^ salt equals 1398626318 and the method returns false; any
        // other kind goes on to the next test.
        switch ((kind != Kind.cm ? 335286441 : -543293450) ^ salt) {
          case 1398626318:
            return false;

          default:
            // When kind is cz, 540763787 ^ salt equals -1392787085 and the method returns false.
            switch ((kind != Kind.cz ? -72955727 : 540763787) ^ salt) {
              case -1392787085:
                return false;

              default:
                // When kind is cE, 920575387 ^ salt equals -1172407709 and the method returns
                // false; otherwise the default returns true.
                switch ((kind != Kind.cE ? 954535 : 920575387) ^ salt) {
                  case -1172407709:
                    return false;

                  default:
                    return true;
                }
            }
        }
    }
  }

  /**
   * Builds the key for a kind on first use and returns the same instance on every later call for
   * that kind.
   */
  private static NamespacedKey keyFor(final Kind kind) {
    // The namespace comes from constant12 and the path from keyPath applied to keyName(kind); both
    // go through their linked call sites the first time.
    return keyCache.computeIfAbsent(kind, k -> new NamespacedKey(constant12(), keyPath(keyName(k))));
  }

  /**
   * Returns the same stack it was given after applyDefinition has run on it. The boolean from
   * applyDefinition is dropped, so callers cannot tell whether anything changed.
   */
  public static ItemStack apply(final ItemStack stack, final Definition def) {
    applyDefinition(stack, def);
    return stack;
  }

  /**
   * Returns true only when it changed the stack's meta, by writing the component or clearing it.
   * It returns false for an unusable input, for an unchanged component, or after a reflective
   * failure.
   */
  private static boolean applyInternal(final ItemStack stack, final Definition def) {
    // With available false, 7273751 ^ salt equals -1934730513, so the method returns false before
    // touching the stack.
    switch ((available ? 489215898 : 7273751) ^ salt) {
      case -1934730513:
        return false;

      default:
        // A null stack gives 831239843 ^ salt = -1119153829 and the method returns false, so the
        // material lookup below never sees null.
        switch ((stack != null ? 258904007 : 831239843) ^ salt) {
          case -1119153829:
            return false;

          default:
            // The editing path runs only when isEmptyMaterial returns false: -487200705 ^ salt
            // equals 1848987591. A true result reaches the default and returns false.
            switch ((isEmptyMaterial(materialOf(stack)) ? 1434452547 : -487200705) ^ salt) {
              case 1848987591:
                try {
                  ItemMeta meta = metaOf(stack);
                  // This flag controls both paths. On the writing path, false forces a write. On
                  // the clearing path, only true allows the clear.
                  boolean flagged = (Boolean) flagGetter.invoke(meta, new Object[0]);
                  tagged: {
                    // Kind cm gives -1294439576 ^ salt = 1041812624 and leaves the block for the
                    // clearing path below.
                    switch ((kindOf1(def) != Kind.cm ? 52707653 : -1294439576) ^ salt) {
                      case 1041812624:
                        break tagged;

                      default:
                        // Kind cz gives 254818656 ^ salt = -2081382760 and likewise goes to the
                        // clearing path.
                        switch ((kindOf2(def) != Kind.cz ? -527966621 : 254818656) ^ salt) {
                          case -2081382760:
                            break tagged;

                          default:
                            // This switch has no default. Kind cE gives a value that matches no
                            // case and falls out to the clearing path, while every other kind
                            // gives 126566952 and is written.
                            switch ((kindOf3(def) == Kind.cE ? -241434886 : -1957960240) ^ salt) {
                              case 126566952:
                                // The component is edited in place and then handed back through
                                // metaSetter, so it has to come from this same meta instance.
                                Object component = componentGetter.invoke(meta, new Object[0]);
                                NamespacedKey key = componentKeyOf(kindOf4(def));
                                // scaleOf returns an int that is widened to float and then held at
                                // 0.05F or more. For example, 0 becomes 0.05F and 3 becomes 3.0F.
                                float scale = Math.max(0.05F, scaleOf(def));
                                // The three checks jump to the write below as soon as one finds a
                                // difference. The method returns false without writing only when
                                // all three find none.
                                sameSize: {
                                  // When flagged is false, 258017034 ^ salt equals -2086559502 and
                                  // the method goes straight to the write, whatever key and scale
                                  // the component holds.
                                  switch ((flagged ? 746425657 : 258017034) ^ salt) {
                                    case -2086559502:
                                      break sameSize;

                                    default:
                                      // When keyMatches returns false, -756881684 ^ salt equals
                                      // 1579303188 and the method writes.
                                      switch ((keyMatches(key, keyGetter.invoke(component, new Object[0])) ? -1473854284 : -756881684) ^ salt) {
                                        case 1579303188:
                                          break sameSize;

                                        default:
                                          // Float.compare tests exact equality. A differing scale
                                          // gives 284926341 ^ salt = -1673853315 and a write; an
                                          // equal one reaches the default and returns false.
                                          switch ((Float.compare(scale, ((Number) floatGetter.invoke(component, new Object[0])).floatValue()) == 0 ? -1629178601 : 284926341) ^ salt) {
                                            case -1673853315:
                                              break sameSize;

                                            default:
                                              return false;
                                          }
                                      }
                                  }
                                }

                                // Float first, then key, then the component goes back to the meta,
                                // and only then does storeMeta receive the meta. The edits reach
                                // the stack only through these last two steps.
                                floatSetter.invoke(component, new Object[]{scale});
                                keySetter.invoke(component, new Object[]{key});
                                metaSetter.invoke(meta, new Object[]{component});
                                storeMeta(stack, meta);
                                return true;
                            }
                        }
                    }
                  }

                  // Reached for kinds cm, cz and cE. Only a true flag clears: -108907511 ^ salt
                  // equals 1967297521. A false flag returns false because there is nothing to
                  // clear.
                  switch ((!flagged ? 1030623903 : -108907511) ^ salt) {
                    case 1967297521:
                      // Passing null through metaSetter removes the component before the meta goes
                      // to clearMeta.
                      metaSetter.invoke(meta, new Object[]{null});
                      clearMeta(stack, meta);
                      return true;

                    default:
                      return false;
                  }
                } catch (ReflectiveOperationException | LinkageError ex) {
                  // A failure in any reflective call turns the feature off for all later calls and
                  // empties the stack cache, so no entry built under the old state is reused.
                  available = false;
                  cache.clear();
                  return false;
                }
              default:
                return false;
            }
        }
    }
  }

  /**
   * Walks every slot of the inventory and re-applies the definition to each item that has a
   * readable kind tag. A slot is written back only when applyTo reports a change, and nothing
   * happens when reflection is unavailable.
   */
  public static void cleanInventory(final Store registry, final Inventory inventory) {
    if (!available) {
      return;
    }

    // The start index salt ^ -1933531144 works out to 0. sizeOf is called again on every pass, so
    // the bound follows the inventory's size at each step.
    for (int slot = salt ^ -1933531144; slot < sizeOf(inventory); ++slot) {
      ItemStack stack = slotItem(inventory, slot);
      // A null slot gives 375833396 ^ salt = -1700371252 and is skipped.
      switch ((stack != null ? -35784919 : 375833396) ^ salt) {
        case -1700371252:
          break;

        default:
          // Only a true hasItem gives 363768431 ^ salt = -1720840809. This switch has no default,
          // so any other result skips the slot.
          switch ((!hasItem(stack) ? -1825819972 : 363768431) ^ salt) {
            case -1720840809:
              // The chain runs metaCopy, then tagsOf, then readTag with a STRING type under
              // tagKey, then kindFromName. An empty Optional becomes null through orElse.
              Kind kind = (Kind) kindFromName((String) readTag(tagsOf(metaCopy(stack)), tagKey, PersistentDataType.STRING)).orElse(null);
              // A null kind gives -1476652665 ^ salt = 725399167, and that slot is left alone.
              switch ((kind != null ? -610762417 : -1476652665) ^ salt) {
                case 725399167:
                  break;

                default:
                  // A false result from applyTo gives -133711784 ^ salt = 1959206816 and skips the
                  // write-back. A true result goes to the default.
                  switch ((applyTo(stack, definitionFor(registry, kind)) ? -170132278 : -133711784) ^ salt) {
                    case 1959206816:
                      break;

                    default:
                      // Writes the same stack object back into its slot once applyTo has changed
                      // it.
                      setSlot(inventory, slot, stack);
                  }
              }
          }
      }
    }
  }

  // Reuses the stack built earlier for the same definition and material.
  private static ItemStack cachedStack(final Definition def, final Material material) {
    // Returns the stored stack only when the entry for the definition's kind was built from the
    // same Definition reference and the same Material. In every other case it builds a new stack
    // and replaces the entry.
    CacheEntry entry = cache.get(kindOf5(def));
    cached: {
      // A missing entry gives 296811613 ^ salt = -1653580891 and goes to the build below.
      switch ((entry != null ? 450371133 : 296811613) ^ salt) {
        case -1653580891:
          break cached;

        default:
          // Compared with ==, so a different Definition object with equal content still causes a
          // rebuild: 862133545 ^ salt equals -1079788847.
          switch ((recordDefinition(entry) == def ? -561558821 : 862133545) ^ salt) {
            case -1079788847:
              break cached;

            default:
              // A different material gives -594763382 ^ salt = 1347159666 and causes a rebuild.
              switch ((recordMaterial(entry) == material ? 972338804 : -594763382) ^ salt) {
                case 1347159666:
                  break cached;

                default:
                  // Returns the stored instance itself, so every hit hands out the same ItemStack
                  // object.
                  return recordStack(entry);
              }
          }
      }
    }

    // The new stack starts as a plain ItemStack of the material, and withDefinition's result is
    // what gets stored and returned.
    ItemStack stack = withDefinition(new ItemStack(material), def);
    // Keyed by kind rather than by definition, so a second definition with the same kind replaces
    // the first one's entry.
    cache.put(kindOf6(def), new CacheEntry(def, material, stack));
    return stack;
  }

  /**
   * Gives the item through the reflected HumanEntity method when kindEnabled allows it. Otherwise,
   * or after a reflective failure, it falls back to giveVanilla with the same material and amount.
   */
  public static void giveItem(final Player player, final Definition def, final Material material, final int amount) {
    // When kindEnabled returns false, -2141423648 ^ salt equals 211603480, which breaks out to the
    // fallback.
    switch ((kindEnabled(kindOf7(def)) ? 1587568494 : -2141423648) ^ salt) {
      case 211603480:
        break;

      default:
        try {
          // The early return on success is what keeps giveVanilla from also running and giving the
          // item twice.
          stackSetter.invoke(player, new Object[]{buildStack(def, material), amount});
          return;
        } catch (ReflectiveOperationException | LinkageError ex) {
          // Disables the feature for every later caller, then falls through to giveVanilla so this
          // call still gives the item.
          available = false;
        }
    }

    giveVanilla(player, material, amount);
  }

  /**
   * Counts through the reflected HumanEntity method when kindCountable allows it. Otherwise, or
   * after a reflective failure, it returns countVanilla's result.
   */
  public static int countItem(final Player player, final Definition def, final Material material) {
    // When kindCountable returns false, -379946611 ^ salt equals 1704648309, which goes straight
    // to countVanilla.
    switch ((kindCountable(kindOf8(def)) ? 814087504 : -379946611) ^ salt) {
      case 1704648309:
        break;

      default:
        try {
          // The reflected result is taken as a Number and narrowed with intValue.
          return ((Number) countGetter.invoke(player, new Object[]{countStack(def, material)})).intValue();
        } catch (ReflectiveOperationException | LinkageError ex) {
          // Clears the flag and falls through, so this call still returns a count from
          // countVanilla.
          available = false;
        }
    }

    return countVanilla(player, material);
  }

  /**
   * Installs one listener instance and brings every player already online up to date. The updates
   * use the same three calls that onPlayerJoin makes for a new player.
   */
  public static void register(final NorroNorPlugin plugin) {
    // When pluginReady returns false, -959435083 ^ salt equals 1242597709, and nothing is
    // registered.
    switch ((pluginReady(plugin) ? -182335378 : -959435083) ^ salt) {
      case 1242597709:
        break;

      default:
        // Registration runs only when managerOf returns a non-null Handler: 1542748519 ^ salt
        // equals -684400993. With null, no case matches and nothing happens.
        switch ((managerOf(plugin) == null ? 900089243 : 1542748519) ^ salt) {
          case -684400993:
            // The new instance keeps the plugin for its handlers, and the same plugin is passed as
            // the listener's owner.
            registerListener(pluginManager(), new ModelListener(plugin), plugin);

            // Join events have already passed for these players, so without this loop their
            // inventories would stay unrefreshed until something else touched them.
            Iterator iterator = onlinePlayers().iterator();
            while (iterator.hasNext()) {
              Player player = (Player) iterator.next();
              // The player's inventory and a second Inventory from viewOf are each refreshed with
              // a Store from the plugin, then tick gets the player and a Handler.
              refreshInventory(registryOf(plugin), inventoryOf(player));
              refreshPlayerInventory(registryFor(plugin), viewOf(player));
              tick(handlerOf(plugin), player);
            }
        }
    }
  }

  /**
   * MONITOR runs after every other priority, and ignoreCancelled skips events that an earlier
   * listener has cancelled.
   */
  @EventHandler(
          priority = EventPriority.MONITOR,
          ignoreCancelled = true
  )
  public void onItemHeld(final PlayerItemHeldEvent event) {
    // Passes a Handler, the player, the stack at the event's new slot in that player's inventory,
    // and the stack that mainHand returns for the same inventory.
    handleHeld(handlerFor(plugin), heldPlayer(event), itemAt(playerInv(eventPlayer(event)), newSlot(event)), mainHand(playerInv2(eventPlayer2(event))));
  }

  @EventHandler(
          priority = EventPriority.MONITOR,
          ignoreCancelled = true
  )
  public void onSwapHandItems(final PlayerSwapHandItemsEvent event) {
    // Passes a Handler, the player, and the two stacks that swapMain and swapOff read from the
    // event.
    handleSwap(handlerOf2(plugin), swapPlayer(event), swapMain(event), swapOff(event));
  }

  /**
   * The check runs inside the scheduled task rather than now, so it sees the player's state as it
   * is when the task runs.
   */
  private void scheduleRefresh(final Player player) {
    runLater(scheduler(), plugin, () -> {
      // When needsRefresh returns false at run time, -1790608259 ^ salt equals 428202885 and the
      // task does nothing.
      switch ((needsRefresh(player) ? -84619415 : -1790608259) ^ salt) {
        case 428202885:
          break;

        default:
          refreshPlayer(handlerFor2(plugin), player);
      }
    });
  }

  @EventHandler(
          priority = EventPriority.MONITOR,
          ignoreCancelled = true
  )
  public void onInventoryClick(final InventoryClickEvent event) {
    // Clicks can come from any HumanEntity, so the entity is checked before it is cast to Player.
    HumanEntity entity = clickWho(event);
    // Anything that is not a Player gives -2146894932 ^ salt = 214457428 and is ignored.
    switch ((entity instanceof Player ? 1497583112 : -2146894932) ^ salt) {
      case 214457428:
        break;

      default:
        // Hands over this listener along with the player, so the linked target can reach this
        // instance's members.
        afterClick(this, (Player) entity);
    }
  }

  @EventHandler(
          priority = EventPriority.MONITOR,
          ignoreCancelled = true
  )
  public void onInventoryDrag(final InventoryDragEvent event) {
    // Drags are handled like clicks: only a Player gets through.
    HumanEntity entity = dragWho(event);
    // Anything that is not a Player gives 1154198442 ^ salt = -938800046 and is ignored.
    switch ((entity instanceof Player ? 357549483 : 1154198442) ^ salt) {
      case -938800046:
        break;

      default:
        afterDrag(this, (Player) entity);
    }
  }

  @EventHandler(
          priority = EventPriority.MONITOR
  )
  public void onPlayerJoin(final PlayerJoinEvent event) {
    // Same three steps as the loop in register: the player's inventory, then the viewOf inventory,
    // then tickJoin with a Handler.
    refreshJoin(registryFor2(plugin), playerInv3(joinPlayer(event)));
    refreshJoin2(registryFor3(plugin), viewOf2(joinPlayer2(event)));
    tickJoin(handlerFor3(plugin), joinPlayer3(event));
  }

  @EventHandler(
          priority = EventPriority.MONITOR
  )
  public void onPlayerQuit(final PlayerQuitEvent event) {
    // Passes only the UUID, so the Handler can drop whatever it keeps for that player without
    // holding the Player object.
    forgetPlayer(handlerFor4(plugin), uuidOf(quitPlayer(event)));
  }

  @EventHandler(
          priority = EventPriority.MONITOR
  )
  public void onPlayerRespawn(final PlayerRespawnEvent event) {
    // The UUID is forgotten before afterRespawn runs, so afterRespawn starts with nothing stored
    // for this player.
    forgetPlayer2(handlerFor5(plugin), uuidOf2(respawnPlayer(event)));
    afterRespawn(this, respawnPlayer2(event));
  }

  // Each wrapper below links its call site once through the bootstrap and caches it in its own cell.
  private static String constant0() {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // Linked through handle0 and Linkage.constant, which checks the bootstrap's shape and
        // casts its result to String. The value is kept in cell 0 and becomes tagKey's namespace.
        linked = Linkage.keep(0, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        // A failed link is stored as well, so every later call rethrows the same error instead of
        // linking again.
        linked = Linkage.keep(0, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Resolves the static bootstrap that every constantN wrapper shares, kept in cell 1 so the
   * lookup happens once.
   */
  private static MethodHandle handle0() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(B.class, "", type0()), null);
      } catch (ReflectiveOperationException error) {
        // A reflective exception is first mapped to a LinkageError, so every stored failure has
        // the one type that get() throws.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * The bootstrap signature is (Lookup, String, Class, String) returning Object. Linkage.constant
   * needs the Lookup first and reads the Class at index 2 to cast the result.
   */
  private static MethodType type0() {
    return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, Class.class, String.class);
  }

  /**
   * Cell 2; its value is the path part of tagKey.
   */
  private static String constant1() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 3; the value is the class name passed to Class.forName, and every component method is
   * looked up on that class.
   */
  private static String constant2() {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 4; the method name looked up on ItemMeta for flagGetter.
   */
  private static String constant3() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 5; the component method name for keyGetter.
   */
  private static String constant4() {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 6; the component method name for floatGetter.
   */
  private static String constant5() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 7; the ItemMeta method name for componentGetter.
   */
  private static String constant6() {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 8; the ItemMeta method name for metaSetter, whose one parameter is the component class.
   */
  private static String constant7() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 9; the component method name for floatSetter, which takes a float.
   */
  private static String constant8() {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 10; the component method name for keySetter, which takes a NamespacedKey.
   */
  private static String constant9() {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 11; the HumanEntity method name for stackSetter.
   */
  private static String constant10() {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try {
        linked = Linkage.keep(11, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(11, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 12; the HumanEntity method name for countGetter.
   */
  private static String constant11() {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try {
        linked = Linkage.keep(12, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(12, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * Cell 13; the namespace that keyFor uses for every per-kind key.
   */
  private static String constant12() {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try {
        linked = Linkage.keep(13, Linkage.constant(handle0(), MethodHandles.lookup(), "", String.class, ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(13, null, error);
      }
    }
    return (String) linked.get();
  }

  /**
   * The only wrapper linked through handle1. Its call site must have type (String)String, which
   * Linkage.site checks before the site is stored in cell 14.
   */
  private static String keyPath(final String name) {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try {
        linked = Linkage.keep(14, Linkage.site(handle1(), MethodHandles.lookup(), "", type2(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(14, null, error);
      }
    }

    try {
      // invokeExact takes its type from the cast and the argument, so the (String) cast must stay.
      // Without it the call type would not match and a WrongMethodTypeException would be thrown.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(name);
    } catch (Throwable thrown) {
      // Rethrows whatever the target threw, checked exceptions included, without wrapping. The
      // throw keyword works because pass is declared to return a RuntimeException.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Bootstrap for keyPath only: its type1 ends in Object[], unlike the type3 shape that handle2
   * uses. It is kept in cell 15.
   */
  private static MethodHandle handle1() {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) {
      try {
        linked = Linkage.keep(15, MethodHandles.lookup().findStatic(j.class, "", type1()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(15, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(15, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType type1() {
    // The trailing Object[] lets this bootstrap take any number of extra static arguments after
    // the four fixed ones.
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, Object[].class);
  }

  private static MethodType type2() {
    return MethodType.methodType(String.class, String.class);
  }

  /**
   * Cell 16, site type (Kind)String; keyFor feeds its result to keyPath.
   */
  private static String keyName(final Kind kind) {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) {
      try {
        linked = Linkage.keep(16, Linkage.site(handle2(), MethodHandles.lookup(), "", type4(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(16, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Shared bootstrap for cell 16 and cells 18 through 112, resolved once and kept in cell 17. A
   * failure here makes every one of those wrappers fail as well.
   */
  private static MethodHandle handle2() {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null) {
      try {
        linked = Linkage.keep(17, MethodHandles.lookup().findStatic(j.class, "", type3()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(17, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(17, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType type3() {
    // Four fixed parameters with no varargs tail, which is the shape Linkage.site passes from each
    // handle2 wrapper.
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
  }

  private static MethodType type4() {
    return MethodType.methodType(String.class, Kind.class);
  }

  /**
   * Cell 18, site type (ItemStack, Definition)boolean. applyTo has the same type but links
   * separately in cell 38.
   */
  private static boolean applyDefinition(final ItemStack stack, final Definition def) {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null) {
      try {
        linked = Linkage.keep(18, Linkage.site(handle2(), MethodHandles.lookup(), "", type5(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(18, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(stack, def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type5() {
    return MethodType.methodType(boolean.class, ItemStack.class, Definition.class);
  }

  /**
   * Cell 19, site type (Material)boolean. A true result makes applyInternal return false before it
   * reads any meta.
   */
  private static boolean isEmptyMaterial(final Material material) {
    Linkage linked = Linkage.cells.get(19);
    if (linked == null) {
      try {
        linked = Linkage.keep(19, Linkage.site(handle2(), MethodHandles.lookup(), "", type6(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(19, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(material);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type6() {
    return MethodType.methodType(boolean.class, Material.class);
  }

  /**
   * Cell 20, site type (ItemStack)Material; applyInternal calls it only after the null check, so
   * it never receives null from there.
   */
  private static Material materialOf(final ItemStack stack) {
    Linkage linked = Linkage.cells.get(20);
    if (linked == null) {
      try {
        linked = Linkage.keep(20, Linkage.site(handle2(), MethodHandles.lookup(), "", type7(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(20, null, error);
      }
    }

    try {
      return (Material) ((CallSite) linked.get()).getTarget().invokeExact(stack);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type7() {
    return MethodType.methodType(Material.class, ItemStack.class);
  }

  /**
   * Cell 21, site type (ItemStack)ItemMeta; the meta it returns is edited and then handed to
   * storeMeta or clearMeta.
   */
  private static ItemMeta metaOf(final ItemStack stack) {
    Linkage linked = Linkage.cells.get(21);
    if (linked == null) {
      try {
        linked = Linkage.keep(21, Linkage.site(handle2(), MethodHandles.lookup(), "", type8(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(21, null, error);
      }
    }

    try {
      return (ItemMeta) ((CallSite) linked.get()).getTarget().invokeExact(stack);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type8() {
    return MethodType.methodType(ItemMeta.class, ItemStack.class);
  }

  /**
   * Cell 22, site type (Definition)Kind; applyInternal tests its result against cm. kindOf2
   * through kindOf8 have the same type in their own cells.
   */
  private static Kind kindOf1(final Definition def) {
    Linkage linked = Linkage.cells.get(22);
    if (linked == null) {
      try {
        linked = Linkage.keep(22, Linkage.site(handle2(), MethodHandles.lookup(), "", type9(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(22, null, error);
      }
    }

    try {
      return (Kind) ((CallSite) linked.get()).getTarget().invokeExact(def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type9() {
    return MethodType.methodType(Kind.class, Definition.class);
  }

  /**
   * Cell 23; applyInternal tests its result against cz.
   */
  private static Kind kindOf2(final Definition def) {
    Linkage linked = Linkage.cells.get(23);
    if (linked == null) {
      try {
        linked = Linkage.keep(23, Linkage.site(handle2(), MethodHandles.lookup(), "", type9(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(23, null, error);
      }
    }

    try {
      return (Kind) ((CallSite) linked.get()).getTarget().invokeExact(def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 24; applyInternal tests its result against cE.
   */
  private static Kind kindOf3(final Definition def) {
    Linkage linked = Linkage.cells.get(24);
    if (linked == null) {
      try {
        linked = Linkage.keep(24, Linkage.site(handle2(), MethodHandles.lookup(), "", type9(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(24, null, error);
      }
    }

    try {
      return (Kind) ((CallSite) linked.get()).getTarget().invokeExact(def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 25, site type (Kind)NamespacedKey; its result is both compared by keyMatches and written
   * by keySetter.
   */
  private static NamespacedKey componentKeyOf(final Kind kind) {
    Linkage linked = Linkage.cells.get(25);
    if (linked == null) {
      try {
        linked = Linkage.keep(25, Linkage.site(handle2(), MethodHandles.lookup(), "", type10(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(25, null, error);
      }
    }

    try {
      return (NamespacedKey) ((CallSite) linked.get()).getTarget().invokeExact(kind);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type10() {
    return MethodType.methodType(NamespacedKey.class, Kind.class);
  }

  /**
   * Cell 26; supplies the kind that componentKeyOf receives.
   */
  private static Kind kindOf4(final Definition def) {
    Linkage linked = Linkage.cells.get(26);
    if (linked == null) {
      try {
        linked = Linkage.keep(26, Linkage.site(handle2(), MethodHandles.lookup(), "", type9(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(26, null, error);
      }
    }

    try {
      return (Kind) ((CallSite) linked.get()).getTarget().invokeExact(def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 27, site type (Definition)int. The int is widened and held at 0.05F or more by
   * applyInternal.
   */
  private static int scaleOf(final Definition def) {
    Linkage linked = Linkage.cells.get(27);
    if (linked == null) {
      try {
        linked = Linkage.keep(27, Linkage.site(handle2(), MethodHandles.lookup(), "", type11(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(27, null, error);
      }
    }

    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type11() {
    return MethodType.methodType(int.class, Definition.class);
  }

  /**
   * Cell 28; the second parameter is Object because keyGetter's result comes from a reflective
   * call and has no static type.
   */
  private static boolean keyMatches(final NamespacedKey key, final Object value) {
    Linkage linked = Linkage.cells.get(28);
    if (linked == null) {
      try {
        linked = Linkage.keep(28, Linkage.site(handle2(), MethodHandles.lookup(), "", type12(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(28, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(key, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type12() {
    return MethodType.methodType(boolean.class, NamespacedKey.class, Object.class);
  }

  /**
   * Cell 29, site type (ItemStack, ItemMeta)boolean; applyInternal ignores the boolean and returns
   * true regardless.
   */
  private static boolean storeMeta(final ItemStack stack, final ItemMeta meta) {
    Linkage linked = Linkage.cells.get(29);
    if (linked == null) {
      try {
        linked = Linkage.keep(29, Linkage.site(handle2(), MethodHandles.lookup(), "", type13(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(29, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(stack, meta);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type13() {
    return MethodType.methodType(boolean.class, ItemStack.class, ItemMeta.class);
  }

  /**
   * Cell 30, same type as storeMeta but linked separately; used only on the clearing path.
   */
  private static boolean clearMeta(final ItemStack stack, final ItemMeta meta) {
    Linkage linked = Linkage.cells.get(30);
    if (linked == null) {
      try {
        linked = Linkage.keep(30, Linkage.site(handle2(), MethodHandles.lookup(), "", type13(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(30, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(stack, meta);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 31, site type (Inventory)int; cleanInventory calls it again on every loop pass.
   */
  private static int sizeOf(final Inventory inventory) {
    Linkage linked = Linkage.cells.get(31);
    if (linked == null) {
      try {
        linked = Linkage.keep(31, Linkage.site(handle2(), MethodHandles.lookup(), "", type14(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(31, null, error);
      }
    }

    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(inventory);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type14() {
    return MethodType.methodType(int.class, Inventory.class);
  }

  /**
   * Cell 32, site type (Inventory, int)ItemStack; its result may be null, and cleanInventory
   * checks for that.
   */
  private static ItemStack slotItem(final Inventory inventory, final int slot) {
    Linkage linked = Linkage.cells.get(32);
    if (linked == null) {
      try {
        linked = Linkage.keep(32, Linkage.site(handle2(), MethodHandles.lookup(), "", type15(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(32, null, error);
      }
    }

    try {
      return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type15() {
    return MethodType.methodType(ItemStack.class, Inventory.class, int.class);
  }

  /**
   * Cell 33, site type (ItemStack)boolean; only a true result lets cleanInventory read the tag.
   */
  private static boolean hasItem(final ItemStack stack) {
    Linkage linked = Linkage.cells.get(33);
    if (linked == null) {
      try {
        linked = Linkage.keep(33, Linkage.site(handle2(), MethodHandles.lookup(), "", type16(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(33, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(stack);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type16() {
    return MethodType.methodType(boolean.class, ItemStack.class);
  }

  /**
   * Cell 34, site type (String)Optional; the Optional is raw, so cleanInventory casts what orElse
   * returns to Kind.
   */
  private static Optional kindFromName(final String name) {
    Linkage linked = Linkage.cells.get(34);
    if (linked == null) {
      try {
        linked = Linkage.keep(34, Linkage.site(handle2(), MethodHandles.lookup(), "", type17(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(34, null, error);
      }
    }

    try {
      return (Optional) ((CallSite) linked.get()).getTarget().invokeExact(name);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type17() {
    return MethodType.methodType(Optional.class, String.class);
  }

  /**
   * Cell 35; the PersistentDataType is passed through unchanged, and cleanInventory casts the
   * Object it gets back to String.
   */
  private static Object readTag(final PersistentDataContainer container, final NamespacedKey key, final PersistentDataType tagType) {
    Linkage linked = Linkage.cells.get(35);
    if (linked == null) {
      try {
        linked = Linkage.keep(35, Linkage.site(handle2(), MethodHandles.lookup(), "", type18(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(35, null, error);
      }
    }

    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(container, key, tagType);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type18() {
    return MethodType.methodType(Object.class, PersistentDataContainer.class, NamespacedKey.class, PersistentDataType.class);
  }

  /**
   * Cell 36, site type (ItemMeta)PersistentDataContainer; it supplies the container that readTag
   * searches.
   */
  private static PersistentDataContainer tagsOf(final ItemMeta meta) {
    Linkage linked = Linkage.cells.get(36);
    if (linked == null) {
      try {
        linked = Linkage.keep(36, Linkage.site(handle2(), MethodHandles.lookup(), "", type19(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(36, null, error);
      }
    }

    try {
      return (PersistentDataContainer) ((CallSite) linked.get()).getTarget().invokeExact(meta);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type19() {
    return MethodType.methodType(PersistentDataContainer.class, ItemMeta.class);
  }

  /**
   * Cell 37, same type as metaOf but linked separately; its meta is only read, for tagsOf.
   */
  private static ItemMeta metaCopy(final ItemStack stack) {
    Linkage linked = Linkage.cells.get(37);
    if (linked == null) {
      try {
        linked = Linkage.keep(37, Linkage.site(handle2(), MethodHandles.lookup(), "", type8(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(37, null, error);
      }
    }

    try {
      return (ItemMeta) ((CallSite) linked.get()).getTarget().invokeExact(stack);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 38; a true result is the only thing that makes cleanInventory write the slot back.
   */
  private static boolean applyTo(final ItemStack stack, final Definition def) {
    Linkage linked = Linkage.cells.get(38);
    if (linked == null) {
      try {
        linked = Linkage.keep(38, Linkage.site(handle2(), MethodHandles.lookup(), "", type5(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(38, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(stack, def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 39, site type (Store, Kind)Definition; cleanInventory passes its result straight to
   * applyTo.
   */
  private static Definition definitionFor(final Store registry, final Kind kind) {
    Linkage linked = Linkage.cells.get(39);
    if (linked == null) {
      try {
        linked = Linkage.keep(39, Linkage.site(handle2(), MethodHandles.lookup(), "", type20(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(39, null, error);
      }
    }

    try {
      return (Definition) ((CallSite) linked.get()).getTarget().invokeExact(registry, kind);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type20() {
    return MethodType.methodType(Definition.class, Store.class, Kind.class);
  }

  /**
   * Cell 40, site type (Inventory, int, ItemStack)void; invokeExact here has no cast, so the
   * linked target must return void.
   */
  private static void setSlot(final Inventory inventory, final int slot, final ItemStack stack) {
    Linkage linked = Linkage.cells.get(40);
    if (linked == null) {
      try {
        linked = Linkage.keep(40, Linkage.site(handle2(), MethodHandles.lookup(), "", type21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(40, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, stack);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type21() {
    return MethodType.methodType(void.class, Inventory.class, int.class, ItemStack.class);
  }

  /**
   * Cell 41; its kind is the key cachedStack reads from the cache.
   */
  private static Kind kindOf5(final Definition def) {
    Linkage linked = Linkage.cells.get(41);
    if (linked == null) {
      try {
        linked = Linkage.keep(41, Linkage.site(handle2(), MethodHandles.lookup(), "", type9(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(41, null, error);
      }
    }

    try {
      return (Kind) ((CallSite) linked.get()).getTarget().invokeExact(def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 42, site type (CacheEntry)Definition; cachedStack compares the result with == against the
   * caller's definition.
   */
  private static Definition recordDefinition(final CacheEntry entry) {
    Linkage linked = Linkage.cells.get(42);
    if (linked == null) {
      try {
        linked = Linkage.keep(42, Linkage.site(handle2(), MethodHandles.lookup(), "", type22(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(42, null, error);
      }
    }

    try {
      return (Definition) ((CallSite) linked.get()).getTarget().invokeExact(entry);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type22() {
    return MethodType.methodType(Definition.class, CacheEntry.class);
  }

  /**
   * Cell 43; its Material is also compared by reference, which for enum constants means the same
   * constant.
   */
  private static Material recordMaterial(final CacheEntry entry) {
    Linkage linked = Linkage.cells.get(43);
    if (linked == null) {
      try {
        linked = Linkage.keep(43, Linkage.site(handle2(), MethodHandles.lookup(), "", type23(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(43, null, error);
      }
    }

    try {
      return (Material) ((CallSite) linked.get()).getTarget().invokeExact(entry);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type23() {
    return MethodType.methodType(Material.class, CacheEntry.class);
  }

  /**
   * Cell 44; returns the stored ItemStack that cachedStack hands out on a hit.
   */
  private static ItemStack recordStack(final CacheEntry entry) {
    Linkage linked = Linkage.cells.get(44);
    if (linked == null) {
      try {
        linked = Linkage.keep(44, Linkage.site(handle2(), MethodHandles.lookup(), "", type24(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(44, null, error);
      }
    }

    try {
      return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(entry);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type24() {
    return MethodType.methodType(ItemStack.class, CacheEntry.class);
  }

  /**
   * Cell 45, site type (ItemStack, Definition)ItemStack; cachedStack stores the stack this
   * returns, not the one it passed in.
   */
  private static ItemStack withDefinition(final ItemStack stack, final Definition def) {
    Linkage linked = Linkage.cells.get(45);
    if (linked == null) {
      try {
        linked = Linkage.keep(45, Linkage.site(handle2(), MethodHandles.lookup(), "", type25(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(45, null, error);
      }
    }

    try {
      return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(stack, def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type25() {
    return MethodType.methodType(ItemStack.class, ItemStack.class, Definition.class);
  }

  /**
   * Cell 46; supplies the key under which cachedStack stores a new entry.
   */
  private static Kind kindOf6(final Definition def) {
    Linkage linked = Linkage.cells.get(46);
    if (linked == null) {
      try {
        linked = Linkage.keep(46, Linkage.site(handle2(), MethodHandles.lookup(), "", type9(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(46, null, error);
      }
    }

    try {
      return (Kind) ((CallSite) linked.get()).getTarget().invokeExact(def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 47, site type (Kind)boolean; a false result sends giveItem to giveVanilla.
   */
  private static boolean kindEnabled(final Kind kind) {
    Linkage linked = Linkage.cells.get(47);
    if (linked == null) {
      try {
        linked = Linkage.keep(47, Linkage.site(handle2(), MethodHandles.lookup(), "", type26(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(47, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(kind);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type26() {
    return MethodType.methodType(boolean.class, Kind.class);
  }

  /**
   * Cell 48; gives the kind that giveItem tests with kindEnabled.
   */
  private static Kind kindOf7(final Definition def) {
    Linkage linked = Linkage.cells.get(48);
    if (linked == null) {
      try {
        linked = Linkage.keep(48, Linkage.site(handle2(), MethodHandles.lookup(), "", type9(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(48, null, error);
      }
    }

    try {
      return (Kind) ((CallSite) linked.get()).getTarget().invokeExact(def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 49, site type (Definition, Material)ItemStack; its stack is the first argument to
   * stackSetter.
   */
  private static ItemStack buildStack(final Definition def, final Material material) {
    Linkage linked = Linkage.cells.get(49);
    if (linked == null) {
      try {
        linked = Linkage.keep(49, Linkage.site(handle2(), MethodHandles.lookup(), "", type27(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(49, null, error);
      }
    }

    try {
      return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(def, material);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type27() {
    return MethodType.methodType(ItemStack.class, Definition.class, Material.class);
  }

  /**
   * Cell 50, site type (Player, Material, int)void; the fallback that giveItem reaches when it
   * does not return early.
   */
  private static void giveVanilla(final Player player, final Material material, final int amount) {
    Linkage linked = Linkage.cells.get(50);
    if (linked == null) {
      try {
        linked = Linkage.keep(50, Linkage.site(handle2(), MethodHandles.lookup(), "", type28(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(50, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(player, material, amount);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type28() {
    return MethodType.methodType(void.class, Player.class, Material.class, int.class);
  }

  /**
   * Cell 51, same (Kind)boolean type as kindEnabled but linked separately; a false result makes
   * countItem use countVanilla.
   */
  private static boolean kindCountable(final Kind kind) {
    Linkage linked = Linkage.cells.get(51);
    if (linked == null) {
      try {
        linked = Linkage.keep(51, Linkage.site(handle2(), MethodHandles.lookup(), "", type26(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(51, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(kind);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 52; gives the kind that countItem tests with kindCountable.
   */
  private static Kind kindOf8(final Definition def) {
    Linkage linked = Linkage.cells.get(52);
    if (linked == null) {
      try {
        linked = Linkage.keep(52, Linkage.site(handle2(), MethodHandles.lookup(), "", type9(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(52, null, error);
      }
    }

    try {
      return (Kind) ((CallSite) linked.get()).getTarget().invokeExact(def);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 53, same type as buildStack but linked separately; its stack is the argument to
   * countGetter.
   */
  private static ItemStack countStack(final Definition def, final Material material) {
    Linkage linked = Linkage.cells.get(53);
    if (linked == null) {
      try {
        linked = Linkage.keep(53, Linkage.site(handle2(), MethodHandles.lookup(), "", type27(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(53, null, error);
      }
    }

    try {
      return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(def, material);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 54, site type (Player, Material)int; the fallback count that countItem returns.
   */
  private static int countVanilla(final Player player, final Material material) {
    Linkage linked = Linkage.cells.get(54);
    if (linked == null) {
      try {
        linked = Linkage.keep(54, Linkage.site(handle2(), MethodHandles.lookup(), "", type29(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(54, null, error);
      }
    }

    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(player, material);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type29() {
    return MethodType.methodType(int.class, Player.class, Material.class);
  }

  /**
   * Cell 55, site type (NorroNorPlugin)boolean; a false result makes register do nothing.
   */
  private static boolean pluginReady(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(55);
    if (linked == null) {
      try {
        linked = Linkage.keep(55, Linkage.site(handle2(), MethodHandles.lookup(), "", type30(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(55, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type30() {
    return MethodType.methodType(boolean.class, NorroNorPlugin.class);
  }

  /**
   * Cell 56, site type (NorroNorPlugin)Handler; register proceeds only when this returns non-null.
   */
  private static Handler managerOf(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(56);
    if (linked == null) {
      try {
        linked = Linkage.keep(56, Linkage.site(handle2(), MethodHandles.lookup(), "", type31(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(56, null, error);
      }
    }

    try {
      return (Handler) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type31() {
    return MethodType.methodType(Handler.class, NorroNorPlugin.class);
  }

  /**
   * Cell 57, site type (PluginManager, Listener, Plugin)void; register passes the new instance as
   * the listener and the plugin as the owner.
   */
  private static void registerListener(final PluginManager manager, final Listener listener, final Plugin owner) {
    Linkage linked = Linkage.cells.get(57);
    if (linked == null) {
      try {
        linked = Linkage.keep(57, Linkage.site(handle2(), MethodHandles.lookup(), "", type32(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(57, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(manager, listener, owner);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type32() {
    return MethodType.methodType(void.class, PluginManager.class, Listener.class, Plugin.class);
  }

  /**
   * Cell 58, a call site with no arguments; its PluginManager is the first argument to
   * registerListener.
   */
  private static PluginManager pluginManager() {
    Linkage linked = Linkage.cells.get(58);
    if (linked == null) {
      try {
        linked = Linkage.keep(58, Linkage.site(handle2(), MethodHandles.lookup(), "", type33(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(58, null, error);
      }
    }

    try {
      return (PluginManager) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type33() {
    return MethodType.methodType(PluginManager.class);
  }

  /**
   * Cell 59, no arguments; the Collection is raw, so register casts each element to Player.
   */
  private static Collection onlinePlayers() {
    Linkage linked = Linkage.cells.get(59);
    if (linked == null) {
      try {
        linked = Linkage.keep(59, Linkage.site(handle2(), MethodHandles.lookup(), "", type34(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(59, null, error);
      }
    }

    try {
      return (Collection) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type34() {
    return MethodType.methodType(Collection.class);
  }

  /**
   * Cell 60, site type (Store, Inventory)void; refreshPlayerInventory, refreshJoin and
   * refreshJoin2 share this type in their own cells.
   */
  private static void refreshInventory(final Store registry, final Inventory inventory) {
    Linkage linked = Linkage.cells.get(60);
    if (linked == null) {
      try {
        linked = Linkage.keep(60, Linkage.site(handle2(), MethodHandles.lookup(), "", type35(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(60, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(registry, inventory);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type35() {
    return MethodType.methodType(void.class, Store.class, Inventory.class);
  }

  /**
   * Cell 61, site type (NorroNorPlugin)Store; registryFor, registryFor2 and registryFor3 share
   * this type in their own cells.
   */
  private static Store registryOf(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(61);
    if (linked == null) {
      try {
        linked = Linkage.keep(61, Linkage.site(handle2(), MethodHandles.lookup(), "", type36(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(61, null, error);
      }
    }

    try {
      return (Store) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type36() {
    return MethodType.methodType(Store.class, NorroNorPlugin.class);
  }

  /**
   * Cell 62, site type (Player)PlayerInventory; the result is passed where an Inventory is
   * expected, which works because PlayerInventory extends Inventory.
   */
  private static PlayerInventory inventoryOf(final Player player) {
    Linkage linked = Linkage.cells.get(62);
    if (linked == null) {
      try {
        linked = Linkage.keep(62, Linkage.site(handle2(), MethodHandles.lookup(), "", type37(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(62, null, error);
      }
    }

    try {
      return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type37() {
    return MethodType.methodType(PlayerInventory.class, Player.class);
  }

  /**
   * Cell 63; register's second refresh per player, applied to the Inventory that viewOf returns.
   */
  private static void refreshPlayerInventory(final Store registry, final Inventory inventory) {
    Linkage linked = Linkage.cells.get(63);
    if (linked == null) {
      try {
        linked = Linkage.keep(63, Linkage.site(handle2(), MethodHandles.lookup(), "", type35(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(63, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(registry, inventory);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 64; supplies the Store for register's second refresh.
   */
  private static Store registryFor(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(64);
    if (linked == null) {
      try {
        linked = Linkage.keep(64, Linkage.site(handle2(), MethodHandles.lookup(), "", type36(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(64, null, error);
      }
    }

    try {
      return (Store) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 65, site type (Player)Inventory; viewOf2 has the same type in cell 98 for the join
   * handler.
   */
  private static Inventory viewOf(final Player player) {
    Linkage linked = Linkage.cells.get(65);
    if (linked == null) {
      try {
        linked = Linkage.keep(65, Linkage.site(handle2(), MethodHandles.lookup(), "", type38(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(65, null, error);
      }
    }

    try {
      return (Inventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type38() {
    return MethodType.methodType(Inventory.class, Player.class);
  }

  /**
   * Cell 66, site type (Handler, Player)void; the last of register's three calls per online
   * player.
   */
  private static void tick(final Handler handler, final Player player) {
    Linkage linked = Linkage.cells.get(66);
    if (linked == null) {
      try {
        linked = Linkage.keep(66, Linkage.site(handle2(), MethodHandles.lookup(), "", type39(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(66, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(handler, player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type39() {
    return MethodType.methodType(void.class, Handler.class, Player.class);
  }

  /**
   * Cell 67; one of several (NorroNorPlugin)Handler sites, each linked in its own cell though all
   * have the same type.
   */
  private static Handler handlerOf(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(67);
    if (linked == null) {
      try {
        linked = Linkage.keep(67, Linkage.site(handle2(), MethodHandles.lookup(), "", type31(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(67, null, error);
      }
    }

    try {
      return (Handler) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 68, site type (Handler, Player, ItemStack, ItemStack)void; handleSwap has the same type
   * but links in cell 78.
   */
  private static void handleHeld(final Handler handler, final Player player, final ItemStack nextItem, final ItemStack currentItem) {
    Linkage linked = Linkage.cells.get(68);
    if (linked == null) {
      try {
        linked = Linkage.keep(68, Linkage.site(handle2(), MethodHandles.lookup(), "", type40(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(68, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(handler, player, nextItem, currentItem);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type40() {
    return MethodType.methodType(void.class, Handler.class, Player.class, ItemStack.class, ItemStack.class);
  }

  /**
   * Cell 69; supplies the Handler for onItemHeld.
   */
  private static Handler handlerFor(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(69);
    if (linked == null) {
      try {
        linked = Linkage.keep(69, Linkage.site(handle2(), MethodHandles.lookup(), "", type31(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(69, null, error);
      }
    }

    try {
      return (Handler) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 70, site type (PlayerItemHeldEvent)Player; eventPlayer and eventPlayer2 have the same
   * type in cells 73 and 77.
   */
  private static Player heldPlayer(final PlayerItemHeldEvent event) {
    Linkage linked = Linkage.cells.get(70);
    if (linked == null) {
      try {
        linked = Linkage.keep(70, Linkage.site(handle2(), MethodHandles.lookup(), "", type41(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(70, null, error);
      }
    }

    try {
      return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type41() {
    return MethodType.methodType(Player.class, PlayerItemHeldEvent.class);
  }

  /**
   * Cell 71, site type (PlayerInventory, int)ItemStack; onItemHeld passes it newSlot's index.
   */
  private static ItemStack itemAt(final PlayerInventory inventory, final int slot) {
    Linkage linked = Linkage.cells.get(71);
    if (linked == null) {
      try {
        linked = Linkage.keep(71, Linkage.site(handle2(), MethodHandles.lookup(), "", type42(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(71, null, error);
      }
    }

    try {
      return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type42() {
    return MethodType.methodType(ItemStack.class, PlayerInventory.class, int.class);
  }

  /**
   * Cell 72, site type (Player)PlayerInventory; gives the inventory that itemAt reads.
   */
  private static PlayerInventory playerInv(final Player player) {
    Linkage linked = Linkage.cells.get(72);
    if (linked == null) {
      try {
        linked = Linkage.keep(72, Linkage.site(handle2(), MethodHandles.lookup(), "", type37(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(72, null, error);
      }
    }

    try {
      return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 73; gives the player whose inventory itemAt reads.
   */
  private static Player eventPlayer(final PlayerItemHeldEvent event) {
    Linkage linked = Linkage.cells.get(73);
    if (linked == null) {
      try {
        linked = Linkage.keep(73, Linkage.site(handle2(), MethodHandles.lookup(), "", type41(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(73, null, error);
      }
    }

    try {
      return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 74, site type (PlayerItemHeldEvent)int; its index is passed to itemAt.
   */
  private static int newSlot(final PlayerItemHeldEvent event) {
    Linkage linked = Linkage.cells.get(74);
    if (linked == null) {
      try {
        linked = Linkage.keep(74, Linkage.site(handle2(), MethodHandles.lookup(), "", type43(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(74, null, error);
      }
    }

    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type43() {
    return MethodType.methodType(int.class, PlayerItemHeldEvent.class);
  }

  /**
   * Cell 75, site type (PlayerInventory)ItemStack; its stack is the fourth argument to handleHeld.
   */
  private static ItemStack mainHand(final PlayerInventory inventory) {
    Linkage linked = Linkage.cells.get(75);
    if (linked == null) {
      try {
        linked = Linkage.keep(75, Linkage.site(handle2(), MethodHandles.lookup(), "", type44(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(75, null, error);
      }
    }

    try {
      return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(inventory);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type44() {
    return MethodType.methodType(ItemStack.class, PlayerInventory.class);
  }

  /**
   * Cell 76; gives the inventory that mainHand reads.
   */
  private static PlayerInventory playerInv2(final Player player) {
    Linkage linked = Linkage.cells.get(76);
    if (linked == null) {
      try {
        linked = Linkage.keep(76, Linkage.site(handle2(), MethodHandles.lookup(), "", type37(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(76, null, error);
      }
    }

    try {
      return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 77; gives the player whose inventory mainHand reads.
   */
  private static Player eventPlayer2(final PlayerItemHeldEvent event) {
    Linkage linked = Linkage.cells.get(77);
    if (linked == null) {
      try {
        linked = Linkage.keep(77, Linkage.site(handle2(), MethodHandles.lookup(), "", type41(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(77, null, error);
      }
    }

    try {
      return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 78; receives the two stacks from swapMain and swapOff in that order.
   */
  private static void handleSwap(final Handler handler, final Player player, final ItemStack mainItem, final ItemStack offItem) {
    Linkage linked = Linkage.cells.get(78);
    if (linked == null) {
      try {
        linked = Linkage.keep(78, Linkage.site(handle2(), MethodHandles.lookup(), "", type40(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(78, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(handler, player, mainItem, offItem);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 79; supplies the Handler for onSwapHandItems.
   */
  private static Handler handlerOf2(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(79);
    if (linked == null) {
      try {
        linked = Linkage.keep(79, Linkage.site(handle2(), MethodHandles.lookup(), "", type31(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(79, null, error);
      }
    }

    try {
      return (Handler) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 80, site type (PlayerSwapHandItemsEvent)Player.
   */
  private static Player swapPlayer(final PlayerSwapHandItemsEvent event) {
    Linkage linked = Linkage.cells.get(80);
    if (linked == null) {
      try {
        linked = Linkage.keep(80, Linkage.site(handle2(), MethodHandles.lookup(), "", type45(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(80, null, error);
      }
    }

    try {
      return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type45() {
    return MethodType.methodType(Player.class, PlayerSwapHandItemsEvent.class);
  }

  /**
   * Cell 81, site type (PlayerSwapHandItemsEvent)ItemStack; swapOff has the same type in cell 82.
   */
  private static ItemStack swapMain(final PlayerSwapHandItemsEvent event) {
    Linkage linked = Linkage.cells.get(81);
    if (linked == null) {
      try {
        linked = Linkage.keep(81, Linkage.site(handle2(), MethodHandles.lookup(), "", type46(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(81, null, error);
      }
    }

    try {
      return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type46() {
    return MethodType.methodType(ItemStack.class, PlayerSwapHandItemsEvent.class);
  }

  /**
   * Cell 82; gives the fourth argument to handleSwap.
   */
  private static ItemStack swapOff(final PlayerSwapHandItemsEvent event) {
    Linkage linked = Linkage.cells.get(82);
    if (linked == null) {
      try {
        linked = Linkage.keep(82, Linkage.site(handle2(), MethodHandles.lookup(), "", type46(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(82, null, error);
      }
    }

    try {
      return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 83, site type (BukkitScheduler, Plugin, Runnable)BukkitTask; scheduleRefresh drops the
   * returned task, so the task cannot be cancelled from here.
   */
  private static BukkitTask runLater(final BukkitScheduler scheduler, final Plugin owner, final Runnable runnable) {
    Linkage linked = Linkage.cells.get(83);
    if (linked == null) {
      try {
        linked = Linkage.keep(83, Linkage.site(handle2(), MethodHandles.lookup(), "", type47(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(83, null, error);
      }
    }

    try {
      return (BukkitTask) ((CallSite) linked.get()).getTarget().invokeExact(scheduler, owner, runnable);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type47() {
    return MethodType.methodType(BukkitTask.class, BukkitScheduler.class, Plugin.class, Runnable.class);
  }

  /**
   * Cell 84, no arguments; supplies the scheduler that runLater receives.
   */
  private static BukkitScheduler scheduler() {
    Linkage linked = Linkage.cells.get(84);
    if (linked == null) {
      try {
        linked = Linkage.keep(84, Linkage.site(handle2(), MethodHandles.lookup(), "", type48(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(84, null, error);
      }
    }

    try {
      return (BukkitScheduler) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type48() {
    return MethodType.methodType(BukkitScheduler.class);
  }

  /**
   * Cell 85, site type (Player)boolean; evaluated inside the scheduled task, not when the task is
   * scheduled.
   */
  private static boolean needsRefresh(final Player player) {
    Linkage linked = Linkage.cells.get(85);
    if (linked == null) {
      try {
        linked = Linkage.keep(85, Linkage.site(handle2(), MethodHandles.lookup(), "", type49(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(85, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type49() {
    return MethodType.methodType(boolean.class, Player.class);
  }

  /**
   * Cell 86, site type (Handler, Player)void; runs only when needsRefresh returned true.
   */
  private static void refreshPlayer(final Handler handler, final Player player) {
    Linkage linked = Linkage.cells.get(86);
    if (linked == null) {
      try {
        linked = Linkage.keep(86, Linkage.site(handle2(), MethodHandles.lookup(), "", type39(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(86, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(handler, player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 87; the Handler is looked up inside the task as well, so the scheduled code does not hold
   * one taken at scheduling time.
   */
  private static Handler handlerFor2(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(87);
    if (linked == null) {
      try {
        linked = Linkage.keep(87, Linkage.site(handle2(), MethodHandles.lookup(), "", type31(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(87, null, error);
      }
    }

    try {
      return (Handler) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 88, site type (InventoryClickEvent)HumanEntity; onInventoryClick checks the result with
   * instanceof before casting it.
   */
  private static HumanEntity clickWho(final InventoryClickEvent event) {
    Linkage linked = Linkage.cells.get(88);
    if (linked == null) {
      try {
        linked = Linkage.keep(88, Linkage.site(handle2(), MethodHandles.lookup(), "", type50(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(88, null, error);
      }
    }

    try {
      return (HumanEntity) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type50() {
    return MethodType.methodType(HumanEntity.class, InventoryClickEvent.class);
  }

  /**
   * Cell 89, site type (ModelListener, Player)void; afterDrag and afterRespawn have the same type
   * in cells 91 and 111.
   */
  private static void afterClick(final ModelListener listener, final Player player) {
    Linkage linked = Linkage.cells.get(89);
    if (linked == null) {
      try {
        linked = Linkage.keep(89, Linkage.site(handle2(), MethodHandles.lookup(), "", type51(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(89, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(listener, player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type51() {
    return MethodType.methodType(void.class, ModelListener.class, Player.class);
  }

  /**
   * Cell 90, site type (InventoryDragEvent)HumanEntity.
   */
  private static HumanEntity dragWho(final InventoryDragEvent event) {
    Linkage linked = Linkage.cells.get(90);
    if (linked == null) {
      try {
        linked = Linkage.keep(90, Linkage.site(handle2(), MethodHandles.lookup(), "", type52(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(90, null, error);
      }
    }

    try {
      return (HumanEntity) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type52() {
    return MethodType.methodType(HumanEntity.class, InventoryDragEvent.class);
  }

  /**
   * Cell 91; called only for a Player that dragged.
   */
  private static void afterDrag(final ModelListener listener, final Player player) {
    Linkage linked = Linkage.cells.get(91);
    if (linked == null) {
      try {
        linked = Linkage.keep(91, Linkage.site(handle2(), MethodHandles.lookup(), "", type51(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(91, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(listener, player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 92; the first of onPlayerJoin's refreshes, applied to the joining player's
   * PlayerInventory.
   */
  private static void refreshJoin(final Store registry, final Inventory inventory) {
    Linkage linked = Linkage.cells.get(92);
    if (linked == null) {
      try {
        linked = Linkage.keep(92, Linkage.site(handle2(), MethodHandles.lookup(), "", type35(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(92, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(registry, inventory);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 93; supplies the Store for refreshJoin.
   */
  private static Store registryFor2(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(93);
    if (linked == null) {
      try {
        linked = Linkage.keep(93, Linkage.site(handle2(), MethodHandles.lookup(), "", type36(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(93, null, error);
      }
    }

    try {
      return (Store) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 94; gives the inventory that refreshJoin receives.
   */
  private static PlayerInventory playerInv3(final Player player) {
    Linkage linked = Linkage.cells.get(94);
    if (linked == null) {
      try {
        linked = Linkage.keep(94, Linkage.site(handle2(), MethodHandles.lookup(), "", type37(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(94, null, error);
      }
    }

    try {
      return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 95, site type (PlayerJoinEvent)Player; joinPlayer2 and joinPlayer3 read the same event
   * through cells 99 and 102.
   */
  private static Player joinPlayer(final PlayerJoinEvent event) {
    Linkage linked = Linkage.cells.get(95);
    if (linked == null) {
      try {
        linked = Linkage.keep(95, Linkage.site(handle2(), MethodHandles.lookup(), "", type53(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(95, null, error);
      }
    }

    try {
      return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type53() {
    return MethodType.methodType(Player.class, PlayerJoinEvent.class);
  }

  /**
   * Cell 96; the second join refresh, applied to the Inventory from viewOf2.
   */
  private static void refreshJoin2(final Store registry, final Inventory inventory) {
    Linkage linked = Linkage.cells.get(96);
    if (linked == null) {
      try {
        linked = Linkage.keep(96, Linkage.site(handle2(), MethodHandles.lookup(), "", type35(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(96, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(registry, inventory);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 97; supplies the Store for refreshJoin2.
   */
  private static Store registryFor3(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(97);
    if (linked == null) {
      try {
        linked = Linkage.keep(97, Linkage.site(handle2(), MethodHandles.lookup(), "", type36(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(97, null, error);
      }
    }

    try {
      return (Store) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 98, the join-time counterpart of viewOf, with the same (Player)Inventory type.
   */
  private static Inventory viewOf2(final Player player) {
    Linkage linked = Linkage.cells.get(98);
    if (linked == null) {
      try {
        linked = Linkage.keep(98, Linkage.site(handle2(), MethodHandles.lookup(), "", type38(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(98, null, error);
      }
    }

    try {
      return (Inventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 99; gives the player whose viewOf2 inventory is refreshed.
   */
  private static Player joinPlayer2(final PlayerJoinEvent event) {
    Linkage linked = Linkage.cells.get(99);
    if (linked == null) {
      try {
        linked = Linkage.keep(99, Linkage.site(handle2(), MethodHandles.lookup(), "", type53(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(99, null, error);
      }
    }

    try {
      return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 100, site type (Handler, Player)void; the last step of onPlayerJoin, as tick is in
   * register.
   */
  private static void tickJoin(final Handler handler, final Player player) {
    Linkage linked = Linkage.cells.get(100);
    if (linked == null) {
      try {
        linked = Linkage.keep(100, Linkage.site(handle2(), MethodHandles.lookup(), "", type39(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(100, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(handler, player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 101; supplies the Handler for tickJoin.
   */
  private static Handler handlerFor3(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(101);
    if (linked == null) {
      try {
        linked = Linkage.keep(101, Linkage.site(handle2(), MethodHandles.lookup(), "", type31(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(101, null, error);
      }
    }

    try {
      return (Handler) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 102; gives the player passed to tickJoin.
   */
  private static Player joinPlayer3(final PlayerJoinEvent event) {
    Linkage linked = Linkage.cells.get(102);
    if (linked == null) {
      try {
        linked = Linkage.keep(102, Linkage.site(handle2(), MethodHandles.lookup(), "", type53(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(102, null, error);
      }
    }

    try {
      return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 103, site type (Handler, UUID)void; forgetPlayer2 has the same type in cell 107 for
   * respawns.
   */
  private static void forgetPlayer(final Handler handler, final UUID uuid) {
    Linkage linked = Linkage.cells.get(103);
    if (linked == null) {
      try {
        linked = Linkage.keep(103, Linkage.site(handle2(), MethodHandles.lookup(), "", type54(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(103, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(handler, uuid);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type54() {
    return MethodType.methodType(void.class, Handler.class, UUID.class);
  }

  /**
   * Cell 104; supplies the Handler for the quit handler.
   */
  private static Handler handlerFor4(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(104);
    if (linked == null) {
      try {
        linked = Linkage.keep(104, Linkage.site(handle2(), MethodHandles.lookup(), "", type31(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(104, null, error);
      }
    }

    try {
      return (Handler) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 105, site type (Player)UUID; uuidOf2 has the same type in cell 109.
   */
  private static UUID uuidOf(final Player player) {
    Linkage linked = Linkage.cells.get(105);
    if (linked == null) {
      try {
        linked = Linkage.keep(105, Linkage.site(handle2(), MethodHandles.lookup(), "", type55(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(105, null, error);
      }
    }

    try {
      return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type55() {
    return MethodType.methodType(UUID.class, Player.class);
  }

  /**
   * Cell 106, site type (PlayerQuitEvent)Player.
   */
  private static Player quitPlayer(final PlayerQuitEvent event) {
    Linkage linked = Linkage.cells.get(106);
    if (linked == null) {
      try {
        linked = Linkage.keep(106, Linkage.site(handle2(), MethodHandles.lookup(), "", type56(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(106, null, error);
      }
    }

    try {
      return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type56() {
    return MethodType.methodType(Player.class, PlayerQuitEvent.class);
  }

  /**
   * Cell 107; the respawn handler's forget step, which runs before afterRespawn.
   */
  private static void forgetPlayer2(final Handler handler, final UUID uuid) {
    Linkage linked = Linkage.cells.get(107);
    if (linked == null) {
      try {
        linked = Linkage.keep(107, Linkage.site(handle2(), MethodHandles.lookup(), "", type54(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(107, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(handler, uuid);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 108; supplies the Handler for the respawn handler.
   */
  private static Handler handlerFor5(final NorroNorPlugin plugin) {
    Linkage linked = Linkage.cells.get(108);
    if (linked == null) {
      try {
        linked = Linkage.keep(108, Linkage.site(handle2(), MethodHandles.lookup(), "", type31(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(108, null, error);
      }
    }

    try {
      return (Handler) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 109; gives the UUID that forgetPlayer2 receives.
   */
  private static UUID uuidOf2(final Player player) {
    Linkage linked = Linkage.cells.get(109);
    if (linked == null) {
      try {
        linked = Linkage.keep(109, Linkage.site(handle2(), MethodHandles.lookup(), "", type55(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(109, null, error);
      }
    }

    try {
      return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 110, site type (PlayerRespawnEvent)Player; respawnPlayer2 reads the same event through
   * cell 112.
   */
  private static Player respawnPlayer(final PlayerRespawnEvent event) {
    Linkage linked = Linkage.cells.get(110);
    if (linked == null) {
      try {
        linked = Linkage.keep(110, Linkage.site(handle2(), MethodHandles.lookup(), "", type57(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(110, null, error);
      }
    }

    try {
      return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType type57() {
    return MethodType.methodType(Player.class, PlayerRespawnEvent.class);
  }

  /**
   * Cell 111; receives this listener and the respawned player after the forget step.
   */
  private static void afterRespawn(final ModelListener listener, final Player player) {
    Linkage linked = Linkage.cells.get(111);
    if (linked == null) {
      try {
        linked = Linkage.keep(111, Linkage.site(handle2(), MethodHandles.lookup(), "", type51(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(111, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(listener, player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 112, the highest cell index in use, which is why the cell array has 113 slots.
   */
  private static Player respawnPlayer2(final PlayerRespawnEvent event) {
    Linkage linked = Linkage.cells.get(112);
    if (linked == null) {
      try {
        linked = Linkage.keep(112, Linkage.site(handle2(), MethodHandles.lookup(), "", type57(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(112, null, error);
      }
    }

    try {
      return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  // Holds one resolved bootstrap result or linkage failure per call-site cell.
  private static final class Linkage {
    /**
     * Cells 0 to 112 are each owned by one method. A new wrapper needs a new index and a larger
     * array, or get will throw IndexOutOfBoundsException.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(113);
    /**
     * Exactly one of value and error is set by every keep call in this class: a linked object with
     * no error, or null with the failure.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet lets only the first writer fill a cell, and every caller returns whatever the
     * cell holds. Two threads racing to link may both run the bootstrap, but both end up with the
     * same stored result.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows the stored error on every call, so a failed link never tries again and always fails
     * the same way.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Arguments arrive as (lookup, name, type, extra), so index 2 is the MethodType the wrapper
     * will use with invokeExact.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        // A bootstrap that returns anything other than a CallSite is rejected, and the
        // ClassCastException is wrapped below.
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // Checks the type here, so a mismatch shows up as a linkage failure stored in the cell
        // rather than as an error at each invocation.
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Rejects a bootstrap with fewer than two parameters or without a Lookup first, before it
        // is ever invoked.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // The identity handle for the Class at index 2, invoked with invoke, casts the bootstrap's
        // result. A value of another type fails with ClassCastException, which is wrapped below.
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Maps reflective exceptions to matching LinkageErrors. For example, a NoSuchMethodException
     * with no cause becomes a NoSuchMethodError with the same message, whose cause is that
     * exception.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      // If the cause is already a LinkageError, that error is returned as is, with no new wrapper.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      // Types not named below, such as ClassNotFoundException, become an
      // IncompatibleClassChangeError.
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
      // Keeps the deepest useful cause: the exception's own cause when it has one, otherwise the
      // exception itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * T is inferred as an unchecked type at each call site, so the cast lets a checked Throwable
     * leave without a throws clause. The method never returns normally.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

  /**
   * Ties a stored stack to the exact Definition and Material it was built from, so cachedStack can
   * compare both by reference before reusing the stack.
   */
  private record CacheEntry(Definition definition, Material material, ItemStack stack) {
    public Definition definition() {
      return this.definition;
    }

    public Material material() {
      return this.material;
    }

    public ItemStack stack() {
      return this.stack;
    }
  }
}
