// Stand-in for the server that loads a plug-in: reads plugin.yml, creates the main class, enables and disables it.
package host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> descriptor = readDescriptor();
        String name = descriptor.get("name");
        System.out.println("[Server] Loading " + name + " v" + descriptor.get("version"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(descriptor.get("main")).getDeclaredConstructor().newInstance();
        System.out.println("[Server] Enabling " + name);
        try {
            plugin.onEnable();
            System.out.println("[Server] Enabled " + name);
        } catch (Throwable thrown) {
            System.out.println("[Server] Error occurred while enabling " + name);
            thrown.printStackTrace(System.out);
        }
        // Disabling follows at once, even if enabling threw, unlike a real server, which keeps the
        // plugin enabled until shutdown.
        System.out.println("[Server] Disabling " + name);
        try {
            plugin.onDisable();
            System.out.println("[Server] Disabled " + name);
        } catch (Throwable thrown) {
            System.out.println("[Server] Error occurred while disabling " + name);
            thrown.printStackTrace(System.out);
        }
    }

    /** Reads the top-level "key: value" lines of plugin.yml from the classpath. */
    private static Map<String, String> readDescriptor() throws Exception {
        Map<String, String> descriptor = new HashMap<>();
        try (InputStream stream = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml");
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int colon = line.indexOf(':');
                // Indented lines are skipped, so lists and nested values that a real server reads
                // from the YAML are lost.
                if (colon > 0 && !line.startsWith(" ")) {
                    descriptor.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim().replace("'", ""));
                }
            }
        }
        return descriptor;
    }
}
