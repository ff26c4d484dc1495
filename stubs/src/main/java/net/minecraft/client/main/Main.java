// Stand-in for the host (Minecraft/NeoForge): the console start: reads one action a line from stdin and acts through GameHost.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's Main, which parses launch options and opens the game window, this one takes
 * only an optional game directory as its first argument, defaulting to the working directory.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        GameHost host = GameHost.start(new File(args.length > 0 ? args[0] : "."));
        System.out.println("Host started with " + host.mods().size() + " mod(s). One action a line; 'quit' to stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.isStopped() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                String result = act(host, line);
                host.drainOutput().forEach(System.out::println);
                if (result != null) {
                    System.out.println(result);
                }
            } catch (RuntimeException e) {
                host.drainOutput().forEach(System.out::println);
                System.out.println("! " + e);
            }
        }
        host.quit();
    }

    private static String act(GameHost host, String line) {
        String[] a = line.split("\\s+");
        String rest = line.substring(a[0].length()).trim();
        switch (a[0]) {
            case "key" -> host.key(a[1]);
            case "hold" -> host.hold(a[1]);
            case "release" -> host.release(a[1]);
            case "tick" -> host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "screen" -> { return host.screen(); }
            case "hud" -> { return host.hud(); }
            case "click" -> {
                if (rest.matches("-?[\\d.]+\\s+-?[\\d.]+")) host.click(d(a[1]), d(a[2])); else host.click(rest);
            }
            case "drag" -> host.drag(d(a[1]), d(a[2]), d(a[3]), d(a[4]));
            case "type" -> host.type(rest);
            case "scroll" -> host.scroll(d(a[1]), a.length > 3 ? d(a[2]) : null, a.length > 3 ? d(a[3]) : null);
            case "esc" -> host.esc();
            case "config" -> host.config();
            case "chat" -> host.chat(rest);
            case "look" -> host.look(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
            case "tp" -> host.tp(d(a[1]), d(a[2]), d(a[3]), a.length > 4 ? a[4] : null);
            case "setblock" -> host.setblock(i(a[1]), i(a[2]), i(a[3]), a[4]);
            case "spawn" -> { return "Spawned #" + host.spawn(a[1], a.length > 4 ? new Vec3(d(a[2]), d(a[3]), d(a[4])) : null).getId(); }
            case "give" -> host.give(a[1], a.length > 2 ? i(a[2]) : 1);
            case "food" -> host.food(i(a[1]));
            case "equip" -> host.equip(a[1], a[2], a.length > 4 ? a[3] : null, a.length > 4 ? i(a[4]) : 0);
            case "hurt" -> { return "Hurt: " + host.hurt(Float.parseFloat(a[1]), a.length > 2 ? a[2] : null, a.length > 3 ? i(a[3]) : null); }
            case "advance" -> host.advance(a[1]);
            case "gamerule" -> host.gamerule(a[1], a[2]);
            case "join" -> host.join(a[1]);
            case "as" -> host.as(a[1]);
            case "leave" -> host.leave(a[1]);
            case "op" -> host.op(a[1]);
            case "status" -> { return host.status(a.length > 1 ? Integer.valueOf(a[1]) : null); }
            case "entities" -> { return host.entities(); }
            case "save" -> host.save();
            case "quit" -> host.quit();
            default -> { return "Unknown action " + a[0]; }
        }
        return null;
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }
}
