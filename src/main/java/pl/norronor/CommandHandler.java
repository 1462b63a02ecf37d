/*
 * Bukkit command entry point that hands every executed label and its arguments to CommandRoutes
 * and offers no tab completions.
 */
package pl.norronor;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * The plugin's commandExecutor: runs the route registered under the label.
 */
class CommandHandler implements CommandExecutor, TabCompleter {

    CommandHandler(NorroNorPlugin plugin) {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // An unknown label makes run throw IllegalArgumentException, so this method then exits
        // without reaching the return.
        CommandRoutes.run(sender, label, args);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return List.of();
    }
}
