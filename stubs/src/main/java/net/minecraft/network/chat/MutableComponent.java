// Stand-in for the host (Minecraft/NeoForge): a component that can be appended to; translatable keys resolve via assets/<ns>/lang/en_us.json.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private static final Map<String, String> LANG = new ConcurrentHashMap<>();
    private static final Set<String> LOADED = new HashSet<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : resolve());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public ComponentContents getContents() {
        // The contents carry only the key here, not the arguments that the game's
        // TranslatableContents also keeps.
        return key != null ? new net.minecraft.network.chat.contents.TranslatableContents(key) : ComponentContents.PLAIN_TEXT;
    }

    private String resolve() {
        String pattern = translate(key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            if ("%".equals(m.group(2))) {
                sb.append('%');
            } else {
                int idx = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object a = idx >= 0 && idx < args.length ? args[idx] : "";
                sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            }
            last = m.end();
        }
        sb.append(pattern.substring(last));
        return sb.toString();
    }

    /**
     * Keys are looked up in en_us.json files read once per namespace from the classpath:
     * minecraft's first, then the key's second dot-separated part, with an earlier-loaded value
     * kept. The game instead asks its current Language. In both, an unknown key gives back the key
     * itself.
     */
    private static synchronized String translate(String key) {
        String[] parts = key.split("\\.");
        loadLang("minecraft");
        if (parts.length > 1) loadLang(parts[1]);
        return LANG.getOrDefault(key, key);
    }

    private static void loadLang(String namespace) {
        if (!LOADED.add(namespace)) return;
        try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            obj.entrySet().forEach(e -> LANG.putIfAbsent(e.getKey(), e.getValue().getAsString()));
        } catch (Exception ignored) {
            // a broken or missing lang file leaves keys untranslated, as in the game
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && java.util.Arrays.equals(args, c.args) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(text, key, siblings); }

    @Override
    public String toString() { return getString(); }
}
