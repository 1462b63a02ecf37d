/*
 * Loads a WorldEdit clipboard from a file under the plugin's data folder, checks its size and
 * places its blocks around the player through a GuiListener session. The placement can be turned
 * by quarter turns, can use one material for every block and can add cloud particles. place
 * resolves the file, reads and closes the clipboard, works out an origin, a vertical offset and a
 * rotation, and marks the rotated footprint. It then walks the clipboard cells and passes each
 * block that isAir rejects to placeBlock. The call helpers below place each invoke a call site
 * that is linked on first use and kept in a numbered Linkage cell, and constants such as
 * configuration keys and error messages are resolved the same way through a static table shared by
 * every instance and thread.
 */
package pl.norronor;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.registry.BlockMaterial;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds no per-placement state of its own, so one instance can serve repeated calls; the linked
 * call sites and constants live in the static Linkage table.
 */
public final class ClipboardLoader {

    /**
     * Used only to look up the data folder that bounds which files place may read.
     */
    private final JavaPlugin plugin;
    /**
     * Passed to markArea, createSession and placeBlock; the loader itself never inspects it.
     */
    private final GuiListener manager;

    public ClipboardLoader(JavaPlugin plugin, GuiListener manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    /**
     * Returns the session only when sessionCode reports a non-zero value. Otherwise it discards
     * the session and throws the failure built from exceptionKey. Any exception, checked ones
     * included, leaves unchanged through sneakyThrow. applySettings picks the suffix key and the
     * source of the vertical offset, and it gates rotation, the material override and particles;
     * with it false, none of those three are applied.
     */
    public GuiListener.Session place(Player player, Definition config, boolean applySettings) {
        try {
            // The folder is made absolute and normalized so that the startsWith test below
            // compares paths in the same form. For example, a resolved name containing ".." that
            // climbs out of the folder normalizes to a path outside it and is rejected.
            Path dataFolder = dataFolder(this.plugin).toPath().toAbsolutePath().normalize();
            String prefix = prefixKey();
            // suffixKey is used when settings apply and suffixKeyAlt otherwise, so the two modes
            // can resolve different file names from the same definition.
            String suffix = applySettings ? suffixKey() : suffixKeyAlt();
            Path path = dataFolder.resolve(resolveName(config, prefix, suffix)).normalize();
            // Only regular files inside the data folder may be loaded
            if (!path.startsWith(dataFolder) || !Files.isRegularFile(path)) {
                throw new IllegalArgumentException(fileErrorMessage());
            }
            // When no format is found for the file, the null result is turned into an
            // IllegalArgumentException before any stream is opened.
            ClipboardFormat format = findFormat(path.toFile());
            if (format == null) {
                throw new IllegalArgumentException(formatErrorMessage());
            }
            Clipboard clipboard;
            // The reader is closed inside this block, so it is always closed before the
            // try-with-resources closes the underlying stream.
            try (InputStream stream = Files.newInputStream(path)) {
                ClipboardReader reader = newReader(format, stream);
                try {
                    clipboard = readClipboard(reader);
                } catch (Throwable error) {
                    if (reader != null) {
                        try {
                            closeReaderOnError(reader);
                        } catch (Throwable suppressed) {
                            error.addSuppressed(suppressed);
                        }
                    }
                    throw error;
                }
                // On success the reader is closed through its own cell (11), separate from the
                // error path's cell (10). A failure here propagates, and the stream is still
                // closed by the enclosing try.
                if (reader != null) {
                    closeReader(reader);
                }
            }
            BlockVector3 dimensions = getDimensions(clipboard);
            BlockVector3 min = getMinimumPoint(clipboard);
            // The long cast makes the whole product long, so large dimensions cannot overflow int
            // and slip under the limit. Example: 50 × 40 × 60 = 120000 exceeds 100000 and is
            // rejected even though no single value passes 64.
            if ((long) sizeX(dimensions) * sizeY(dimensions) * sizeZ(dimensions) > 100000L
                    || spanX(dimensions) > 64
                    || spanY(dimensions) > 64
                    || spanZ(dimensions) > 64) {
                throw new IllegalArgumentException(sizeErrorMessage());
            }
            // Example: radiusX 9 and radiusZ 5 give max 9, 9 / 2.0 = 4.5, ceil 5, plus 2 = 7. The
            // int is widened to double when passed to createSession.
            int radius = (int) Math.ceil(Math.max(radiusX(dimensions), radiusZ(dimensions)) / 2.0) + 2;
            // The player's Location is turned into a Block and back into a Location; that result
            // is the origin for the marks, the session and the particles.
            Location origin = blockLocation(locationBlock(playerLocation(player)));
            int yOffset;
            if (applySettings) {
                yOffset = readInt(config, offsetKey());
            } else {
                // Without settings the offset is never read from the definition: it is -1 when
                // isEnabled holds and 0 otherwise.
                yOffset = isEnabled(config, enabledKey()) ? -1 : 0;
            }
            // The returned Location is not kept; every later step works from origin itself or from
            // clone helpers applied to it.
            addOffset(origin, 0.0, yOffset, 0.0);
            int rotationSteps;
            // Example: yaw 135 gives 135 / 90 = 1.5, which Math.round makes 2; a configured offset
            // of 1 gives 3. Yaw -100 gives -1.11, rounded to -1, and floorMod(-1, 4) is 3, so
            // negative sums still land in 0..3.
            if (applySettings && isActive(config, activeKey())) {
                // Quarter turns derived from the player's yaw plus the configured offset
                rotationSteps = Math.floorMod(Math.round(playerYaw(player) / 90.0F) + readOffset(config, rotationKey()), 4);
            } else {
                rotationSteps = 0;
            }
            // These sentinels never survive, because the nested loop always visits exactly four
            // corners and each updates all four bounds.
            int minX = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            // Rotate the corners of the footprint to find the bounds of the rotated area
            for (int cornerX : new int[] {0, boundsWidth(dimensions) - 1}) {
                for (int cornerZ : new int[] {0, boundsLength(dimensions) - 1}) {
                    // Centres the corner on the origin. With cornerWidth 5, (5 - 1) / 2.0 = 2, so
                    // corners 0 and 4 map to -2 and 2. With 4, the offset is 1.5, and Math.round
                    // sends -1.5 to -1 and 1.5 to 2, so even widths extend one block further on
                    // the positive side.
                    int relX = (int) Math.round(cornerX - (cornerWidth(dimensions) - 1) / 2.0);
                    int relZ = (int) Math.round(cornerZ - (cornerLength(dimensions) - 1) / 2.0);
                    int dx;
                    // A quarter turn maps (relX, relZ) to (relZ, -relX). For example, (2, 1)
                    // becomes (1, -2) at step 1, (-2, -1) at step 2 and (-1, 2) at step 3. These
                    // switches must match the ones in the block loop, or the marked area will not
                    // cover the placed blocks.
                    switch (rotationSteps) {
                        case 1:
                            dx = relZ;
                            break;
                        case 2:
                            dx = -relX;
                            break;
                        case 3:
                            dx = -relZ;
                            break;
                        default:
                            dx = relX;
                            break;
                    }
                    int dz;
                    switch (rotationSteps) {
                        case 1:
                            dz = -relX;
                            break;
                        case 2:
                            dz = -relZ;
                            break;
                        case 3:
                            dz = relX;
                            break;
                        default:
                            dz = relZ;
                            break;
                    }
                    minX = Math.min(minX, dx);
                    maxX = Math.max(maxX, dx);
                    minZ = Math.min(minZ, dz);
                    maxZ = Math.max(maxZ, dz);
                }
            }
            // The marked box runs from (minX, 0, minZ) to (maxX, boundsHeight - 1, maxZ) relative
            // to origin, so its top layer is inclusive. Each corner is shifted from its own clone
            // helper's result rather than from origin directly.
            markArea(manager, player, shiftLocation(cloneLocation(origin), minX, 0.0, minZ),
                    moveMax(cloneMaxLocation(origin), maxX, boundsHeight(dimensions) - 1, maxZ),
                    prepareSettings(config));
            // The session is created after the area is marked, so only failures from here on reach
            // closeSession below.
            GuiListener.Session session = createSession(manager, origin, radius, resolveSettings(config));
            try {
                // Items is the vertical index: it is the y argument of offsetVector, placeBlock
                // and the particle height. The three counts are re-read through their helpers on
                // every loop test.
                for (int Items = 0; Items < layerCount(dimensions); Items++) {
                    for (int z = 0; z < rowCount(dimensions); z++) {
                        for (int x = 0; x < columnCount(dimensions); x++) {
                            // Cells are addressed relative to the clipboard's minimum point, so x,
                            // Items and z start at 0 whatever the clipboard's own coordinates.
                            BlockState state = blockStateAt(clipboard, offsetVector(min, x, Items, z));
                            // Skipped cells place nothing and spawn no particles.
                            if (isAir(getMaterial(getBlockType(state)))) {
                                continue;
                            }
                            BlockData data = getBlockData(state);
                            // With the override on, each placed block uses data built from the
                            // material that resolveKey yields from the two keys. It is resolved
                            // again for every block rather than once per call.
                            if (applySettings && isSet(config, setKey())) {
                                data = createBlockData(findMaterial(resolveKey(config, materialKey(), materialFallbackKey())));
                            }
                            // Same centring and rotation as the corner pass, but using centerWidth
                            // and centerLength; if these values differed from cornerWidth and
                            // cornerLength, blocks could fall outside the marked box.
                            int relX = (int) Math.round(x - (centerWidth(dimensions) - 1) / 2.0);
                            int relZ = (int) Math.round(z - (centerLength(dimensions) - 1) / 2.0);
                            int dx;
                            switch (rotationSteps) {
                                case 1:
                                    dx = relZ;
                                    break;
                                case 2:
                                    dx = -relX;
                                    break;
                                case 3:
                                    dx = -relZ;
                                    break;
                                default:
                                    dx = relX;
                                    break;
                            }
                            int dz;
                            switch (rotationSteps) {
                                case 1:
                                    dz = -relX;
                                    break;
                                case 2:
                                    dz = -relZ;
                                    break;
                                case 3:
                                    dz = relX;
                                    break;
                                default:
                                    dz = relZ;
                                    break;
                            }
                            // Only offsets from the origin are passed here; the origin itself
                            // reached the session through createSession.
                            placeBlock(manager, session, player, dx, Items, dz, data);
                            // Read for every placed block; without settings it is 0, so no
                            // particles appear.
                            int amount = applySettings ? readAmount(config, amountKey()) : 0;
                            // Only cells whose x + Items + z is even get particles, a checkerboard
                            // that halves the count. For example, (1, 0, 1) sums to 2 and
                            // qualifies, while (1, 0, 0) does not. A count of 1 gives 1 / 2 = 0,
                            // which Math.max lifts to 1, and 7 gives 3.
                            if (amount > 0 && (x + Items + z) % 2 == 0) {
                                // Particles are placed at the block's centre horizontally and 0.7
                                // above its base, on a copy made by cloneForParticle, with 0.3
                                // spread per axis and 0.01 as the last argument.
                                spawnParticles(getWorld(origin), Particle.CLOUD,
                                        particleAt(cloneForParticle(origin), dx + 0.5, Items + 0.7, dz + 0.5),
                                        Math.max(1, amount / 2), 0.3, 0.3, 0.3, 0.01);
                            }
                        }
                    }
                }
                // A zero code means the session is discarded and a failure is thrown instead of
                // returned; that throw passes through the catch below whenever it is an Exception.
                if (sessionCode(session) != 0) {
                    return session;
                }
                discardSession(session);
                throw newError(exceptionKey(), new String[0]);
            } catch (Exception error) {
                closeSession(session);
                throw error;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * T is inferred as RuntimeException at the call, and the cast is erased at run time, so the
     * original object is rethrown unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Links the call site kept in the given cell on first use. */
    private static CallSite callSite(int cell, MethodType type) {
        // Cell indices run from 0 to 80 and each helper owns one. On a cache hit the type argument
        // is ignored, so a cell must always be asked for with the same MethodType.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell,
                        Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", type, ""),
                        null);
            } catch (LinkageError error) {
                // Only LinkageError is cached; Linkage.site wraps other failures in
                // BootstrapMethodError, a LinkageError, so a failed link is stored and every later
                // call on this cell rethrows the same error without retrying.
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (CallSite) linked.get();
    }

    /** Resolves the string constant kept in the given cell on first use. */
    private static String constantString(int cell) {
        // Works like callSite, but the bootstrap yields a value checked as a String and cached for
        // the life of the class.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell,
                        Linkage.constant(constantBootstrap(), MethodHandles.lookup(), "", String.class, ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (String) linked.get();
    }

    private static MethodHandle siteBootstrap() {
        // Cell 1 holds the bootstrap handle itself, so the reflective lookup runs at most once per
        // successful or failed attempt that wins the cell.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(j.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is converted by Linkage.failure into the matching
                // LinkageError and cached like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodHandle constantBootstrap() {
        // Cell 3 holds the bootstrap handle for constants, looked up and cached the same way as
        // cell 1.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(B.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType siteBootstrapType() {
        // Lookup, name, MethodType and one extra String argument, returning a CallSite: the
        // standard invokedynamic bootstrap shape with a single static argument.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
    }

    private static MethodType constantBootstrapType() {
        // Lookup, name and Class plus one extra String argument, returning Object: the
        // dynamic-constant bootstrap shape with a single static argument.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, Class.class, String.class);
    }

    private static MethodType pluginFileType() {
        // Each type helper here must equal the cast and argument types of the invokeExact in the
        // helper that uses it; Linkage.site checks the linked target against it, and invokeExact
        // fails on any mismatch.
        return MethodType.methodType(File.class, JavaPlugin.class);
    }

    private static MethodType configStringType() {
        return MethodType.methodType(String.class, Definition.class, String.class, String.class);
    }

    private static MethodType formatType() {
        return MethodType.methodType(ClipboardFormat.class, File.class);
    }

    private static MethodType readerType() {
        return MethodType.methodType(ClipboardReader.class, ClipboardFormat.class, InputStream.class);
    }

    private static MethodType clipboardType() {
        return MethodType.methodType(Clipboard.class, ClipboardReader.class);
    }

    private static MethodType readerVoidType() {
        return MethodType.methodType(void.class, ClipboardReader.class);
    }

    private static MethodType clipboardVectorType() {
        return MethodType.methodType(BlockVector3.class, Clipboard.class);
    }

    private static MethodType vectorIntType() {
        // Shared by every BlockVector3-to-int helper; each still links its own call site because
        // each passes a different cell.
        return MethodType.methodType(int.class, BlockVector3.class);
    }

    private static MethodType blockLocationType() {
        return MethodType.methodType(Location.class, Block.class);
    }

    private static MethodType locationBlockType() {
        return MethodType.methodType(Block.class, Location.class);
    }

    private static MethodType playerLocationType() {
        return MethodType.methodType(Location.class, Player.class);
    }

    private static MethodType configBooleanType() {
        return MethodType.methodType(boolean.class, Definition.class, String.class);
    }

    private static MethodType configIntType() {
        return MethodType.methodType(int.class, Definition.class, String.class);
    }

    private static MethodType locationShiftType() {
        // Shared by addOffset, shiftLocation, moveMax and particleAt, which differ only in their
        // cells.
        return MethodType.methodType(Location.class, Location.class, double.class, double.class, double.class);
    }

    private static MethodType playerFloatType() {
        return MethodType.methodType(float.class, Player.class);
    }

    private static MethodType markAreaType() {
        return MethodType.methodType(void.class, GuiListener.class, Player.class, Location.class, Location.class, Kind.class);
    }

    private static MethodType locationCopyType() {
        // Shared by the three clone helpers, each with its own cell.
        return MethodType.methodType(Location.class, Location.class);
    }

    private static MethodType settingsType() {
        // Used by both prepareSettings and resolveSettings.
        return MethodType.methodType(Kind.class, Definition.class);
    }

    private static MethodType sessionType() {
        return MethodType.methodType(GuiListener.Session.class, GuiListener.class, Location.class, double.class, Kind.class);
    }

    private static MethodType sessionIntType() {
        return MethodType.methodType(int.class, GuiListener.Session.class);
    }

    private static MethodType sessionVoidType() {
        return MethodType.methodType(void.class, GuiListener.Session.class);
    }

    private static MethodType errorType() {
        // The failure's type is Dispatcher.Failure, which place throws directly, so it is a
        // Throwable.
        return MethodType.methodType(Dispatcher.Failure.class, String.class, String[].class);
    }

    private static MethodType blockStateType() {
        return MethodType.methodType(BlockState.class, Clipboard.class, BlockVector3.class);
    }

    private static MethodType vectorShiftType() {
        return MethodType.methodType(BlockVector3.class, BlockVector3.class, int.class, int.class, int.class);
    }

    private static MethodType materialBooleanType() {
        return MethodType.methodType(boolean.class, BlockMaterial.class);
    }

    private static MethodType blockMaterialType() {
        return MethodType.methodType(BlockMaterial.class, BlockType.class);
    }

    private static MethodType blockTypeType() {
        return MethodType.methodType(BlockType.class, BlockState.class);
    }

    private static MethodType blockDataType() {
        // The parameter is BlockStateHolder, not BlockState, which is why getBlockData declares
        // that parameter type: invokeExact matches on the static argument type.
        return MethodType.methodType(BlockData.class, BlockStateHolder.class);
    }

    private static MethodType materialDataType() {
        return MethodType.methodType(BlockData.class, Material.class);
    }

    private static MethodType materialType() {
        return MethodType.methodType(Material.class, String.class);
    }

    private static MethodType placeBlockType() {
        // Argument order is manager, session, player, the three block offsets, then the block
        // data, matching placeBlock.
        return MethodType.methodType(void.class, GuiListener.class, GuiListener.Session.class, Player.class, int.class, int.class, int.class,
                BlockData.class);
    }

    private static MethodType particleType() {
        return MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class,
                double.class, double.class, double.class);
    }

    private static MethodType worldType() {
        return MethodType.methodType(World.class, Location.class);
    }

    private static File dataFolder(JavaPlugin p0) {
        try {
            // The (File) cast and the JavaPlugin argument spell out the exact call type
            // (JavaPlugin)File; anything thrown, checked or not, is rethrown unchanged by
            // Linkage.pass.
            return (File) callSite(0, pluginFileType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String prefixKey() {
        // Combined with one of the suffix keys by resolveName to find the clipboard file.
        return constantString(2);
    }

    private static String suffixKeyAlt() {
        return constantString(4);
    }

    private static String suffixKey() {
        return constantString(5);
    }

    /**
     * Cell 6; resolveKey uses the same type with cell 62, so the two link separately.
     */
    private static String resolveName(Definition p0, String p1, String p2) {
        try {
            return (String) callSite(6, configStringType()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ClipboardFormat findFormat(File p0) {
        try {
            return (ClipboardFormat) callSite(7, formatType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ClipboardReader newReader(ClipboardFormat p0, InputStream p1) {
        try {
            return (ClipboardReader) callSite(8, readerType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Clipboard readClipboard(ClipboardReader p0) {
        try {
            return (Clipboard) callSite(9, clipboardType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void closeReaderOnError(ClipboardReader p0) {
        try {
            callSite(10, readerVoidType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void closeReader(ClipboardReader p0) {
        try {
            callSite(11, readerVoidType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static BlockVector3 getDimensions(Clipboard p0) {
        try {
            return (BlockVector3) callSite(12, clipboardVectorType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static BlockVector3 getMinimumPoint(Clipboard p0) {
        try {
            return (BlockVector3) callSite(13, clipboardVectorType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The cell argument selects which call site to invoke. Every size, span, count and centre
     * helper below funnels through here with its own index.
     */
    private static int vectorInt(int cell, BlockVector3 p0) {
        try {
            return (int) callSite(cell, vectorIntType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int sizeX(BlockVector3 p0) {
        // Cells 14 to 16 feed the product limit in place, 17 to 19 the per-axis limit of 64, and
        // 20 and 21 the radius.
        return vectorInt(14, p0);
    }

    private static int sizeY(BlockVector3 p0) {
        return vectorInt(15, p0);
    }

    private static int sizeZ(BlockVector3 p0) {
        return vectorInt(16, p0);
    }

    private static int spanX(BlockVector3 p0) {
        return vectorInt(17, p0);
    }

    private static int spanY(BlockVector3 p0) {
        return vectorInt(18, p0);
    }

    private static int spanZ(BlockVector3 p0) {
        return vectorInt(19, p0);
    }

    private static int radiusX(BlockVector3 p0) {
        return vectorInt(20, p0);
    }

    private static int radiusZ(BlockVector3 p0) {
        return vectorInt(21, p0);
    }

    private static Location blockLocation(Block p0) {
        try {
            return (Location) callSite(22, blockLocationType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Block locationBlock(Location p0) {
        try {
            return (Block) callSite(23, locationBlockType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location playerLocation(Player p0) {
        try {
            return (Location) callSite(24, playerLocationType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean isEnabled(Definition p0, String p1) {
        try {
            return (boolean) callSite(25, configBooleanType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String enabledKey() {
        return constantString(26);
    }

    private static int readInt(Definition p0, String p1) {
        try {
            return (int) callSite(27, configIntType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String offsetKey() {
        return constantString(28);
    }

    /**
     * Cell 29; the result is ignored by place.
     */
    private static Location addOffset(Location p0, double p1, double p2, double p3) {
        try {
            return (Location) callSite(29, locationShiftType()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean isActive(Definition p0, String p1) {
        try {
            return (boolean) callSite(30, configBooleanType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String activeKey() {
        return constantString(31);
    }

    private static float playerYaw(Player p0) {
        try {
            return (float) callSite(32, playerFloatType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int readOffset(Definition p0, String p1) {
        try {
            return (int) callSite(33, configIntType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String rotationKey() {
        return constantString(34);
    }

    private static int boundsWidth(BlockVector3 p0) {
        return vectorInt(35, p0);
    }

    /**
     * Receives the two corner Locations already shifted by the rotated bounds, plus the Kind from
     * prepareSettings.
     */
    private static void markArea(GuiListener p0, Player p1, Location p2, Location p3, Kind p4) {
        try {
            callSite(36, markAreaType()).getTarget().invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location shiftLocation(Location p0, double p1, double p2, double p3) {
        try {
            return (Location) callSite(37, locationShiftType()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location cloneLocation(Location p0) {
        try {
            return (Location) callSite(38, locationCopyType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location moveMax(Location p0, double p1, double p2, double p3) {
        try {
            return (Location) callSite(39, locationShiftType()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location cloneMaxLocation(Location p0) {
        try {
            return (Location) callSite(40, locationCopyType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int boundsHeight(BlockVector3 p0) {
        return vectorInt(41, p0);
    }

    private static Kind prepareSettings(Definition p0) {
        try {
            return (Kind) callSite(42, settingsType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The radius arrives as double; place widens its int radius here.
     */
    private static GuiListener.Session createSession(GuiListener p0, Location p1, double p2, Kind p3) {
        try {
            return (GuiListener.Session) callSite(43, sessionType()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Kind resolveSettings(Definition p0) {
        try {
            return (Kind) callSite(44, settingsType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int layerCount(BlockVector3 p0) {
        return vectorInt(45, p0);
    }

    /**
     * Read once after all blocks are placed; place treats zero as failure.
     */
    private static int sessionCode(GuiListener.Session p0) {
        try {
            return (int) callSite(46, sessionIntType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void discardSession(GuiListener.Session p0) {
        try {
            callSite(47, sessionVoidType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The empty array passed by place means the failure carries no arguments beyond its key.
     */
    private static Dispatcher.Failure newError(String p0, String[] p1) {
        try {
            return (Dispatcher.Failure) callSite(48, errorType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String exceptionKey() {
        return constantString(49);
    }

    private static int rowCount(BlockVector3 p0) {
        return vectorInt(50, p0);
    }

    private static int columnCount(BlockVector3 p0) {
        return vectorInt(51, p0);
    }

    private static BlockState blockStateAt(Clipboard p0, BlockVector3 p1) {
        try {
            return (BlockState) callSite(52, blockStateType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Offsets the minimum point by (x, Items, z) in place's loop order.
     */
    private static BlockVector3 offsetVector(BlockVector3 p0, int p1, int p2, int p3) {
        try {
            return (BlockVector3) callSite(53, vectorShiftType()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean isAir(BlockMaterial p0) {
        try {
            return (boolean) callSite(54, materialBooleanType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static BlockMaterial getMaterial(BlockType p0) {
        try {
            return (BlockMaterial) callSite(55, blockMaterialType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static BlockType getBlockType(BlockState p0) {
        try {
            return (BlockType) callSite(56, blockTypeType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Called only for cells that isAir rejected, before any material override replaces the result.
     */
    private static BlockData getBlockData(BlockStateHolder p0) {
        try {
            return (BlockData) callSite(57, blockDataType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean isSet(Definition p0, String p1) {
        try {
            return (boolean) callSite(58, configBooleanType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String setKey() {
        return constantString(59);
    }

    private static BlockData createBlockData(Material p0) {
        try {
            return (BlockData) callSite(60, materialDataType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Material findMaterial(String p0) {
        try {
            return (Material) callSite(61, materialType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveKey(Definition p0, String p1, String p2) {
        try {
            return (String) callSite(62, configStringType()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String materialKey() {
        return constantString(63);
    }

    private static String materialFallbackKey() {
        return constantString(64);
    }

    private static int centerWidth(BlockVector3 p0) {
        return vectorInt(65, p0);
    }

    private static int centerLength(BlockVector3 p0) {
        return vectorInt(66, p0);
    }

    /**
     * Cell 67; called once for each block that isAir rejected.
     */
    private static void placeBlock(GuiListener p0, GuiListener.Session p1, Player p2, int p3, int p4, int p5, BlockData p6) {
        try {
            callSite(67, placeBlockType()).getTarget().invokeExact(p0, p1, p2, p3, p4, p5, p6);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int readAmount(Definition p0, String p1) {
        try {
            return (int) callSite(68, configIntType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String amountKey() {
        return constantString(69);
    }

    /**
     * Arguments follow place's call: world, particle, location, count, three spreads, then the
     * final extra value.
     */
    private static void spawnParticles(World p0, Particle p1, Location p2, int p3, double p4, double p5, double p6,
            double p7) {
        try {
            callSite(70, particleType()).getTarget().invokeExact(p0, p1, p2, p3, p4, p5, p6, p7);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static World getWorld(Location p0) {
        try {
            return (World) callSite(71, worldType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location particleAt(Location p0, double p1, double p2, double p3) {
        try {
            return (Location) callSite(72, locationShiftType()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location cloneForParticle(Location p0) {
        try {
            return (Location) callSite(73, locationCopyType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74, reached only from place's catch; discardSession uses a separate cell (47) of the
     * same type.
     */
    private static void closeSession(GuiListener.Session p0) {
        try {
            callSite(74, sessionVoidType()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * boundsLength, cornerWidth and cornerLength feed only the corner pass that computes the
     * marked footprint.
     */
    private static int boundsLength(BlockVector3 p0) {
        return vectorInt(75, p0);
    }

    private static int cornerWidth(BlockVector3 p0) {
        return vectorInt(76, p0);
    }

    private static int cornerLength(BlockVector3 p0) {
        return vectorInt(77, p0);
    }

    /**
     * Messages for the three IllegalArgumentException checks in place: size, format and file.
     */
    private static String sizeErrorMessage() {
        return constantString(78);
    }

    private static String formatErrorMessage() {
        return constantString(79);
    }

    private static String fileErrorMessage() {
        return constantString(80);
    }

    /** Lazily linked call sites and constants, each kept in its own cell once resolved or failed. */
    private static final class Linkage {
        /**
         * Sized 81 to cover indices 0 to 80; an atomic array lets concurrent first uses agree on
         * one entry per cell.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(81);
        /**
         * Exactly one of value and error is set by the callers shown; a null value is still
         * cached, because the Linkage object itself is non-null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // The first entry stored wins; a thread that loses the race drops its own result and
            // returns the winner's, so every caller sees the same value or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // The same error instance is rethrown on every access to a failed cell.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, since the arguments are lookup, name,
                // type and the extra String. The ClassCastException and WrongMethodTypeException
                // thrown here are caught below and wrapped in BootstrapMethodError.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Wrapping makes every non-Error failure a LinkageError, which callSite then
                // caches.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects a handle that cannot take a Lookup first; the BootstrapMethodError
                // thrown here is an Error and passes through unwrapped.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the requested class adapts the bootstrap's Object result
                // with a cast, so a result that is not a String fails with ClassCastException,
                // which is wrapped below.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise the exception type picks the
            // error. For example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError whose cause is that exception, and any unmatched type becomes
            // IncompatibleClassChangeError.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Callers write throw Linkage.pass(thrown) so the compiler sees the path end; the object
         * actually thrown is the original one, unchanged.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
