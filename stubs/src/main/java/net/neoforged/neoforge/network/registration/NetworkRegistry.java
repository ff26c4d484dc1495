// Stand-in for the host (Minecraft/NeoForge): the registered payloads and the one connection: every payload is encoded
// through its STREAM_CODEC into bytes, queued, then decoded to a new payload and handled on the receiving side.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler,
                         boolean toServer, boolean toClient, String version) {
    }

    /** A payload on the wire: its type id and its encoded bytes. */
    public record Packet(ResourceLocation id, byte[] data) {
    }

    private record Sent(UUID sender, Packet packet) {
    }

    private static final Map<ResourceLocation, Entry> ENTRIES = new LinkedHashMap<>();
    private static final Deque<Sent> TO_SERVER = new ArrayDeque<>();
    private static final Map<UUID, Deque<Packet>> TO_CLIENT = new HashMap<>();
    private static MinecraftServer server;
    private static int delivered;

    private NetworkRegistry() {
    }

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                         IPayloadHandler<?> handler, boolean toServer, boolean toClient, String version) {
        if (ENTRIES.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is registered twice");
        }
        // The version is stored but never compared with the other side's, unlike NeoForge, which
        // checks payload versions when a connection is set up.
        ENTRIES.put(type.id(), new Entry(codec, handler, toServer, toClient, version));
    }

    /** Host: forgets the registered payloads before the mods are loaded again (a second host start in one JVM). */
    public static void reset() {
        ENTRIES.clear();
        setServer(null);
    }

    public static boolean isRegistered(ResourceLocation id) {
        return ENTRIES.containsKey(id);
    }

    /** Host: the integrated server the connection leads to. */
    public static void setServer(MinecraftServer s) {
        server = s;
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }

    public static MinecraftServer server() {
        return server;
    }

    private static RegistryAccess registryAccess() {
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Packet encode(CustomPacketPayload payload, boolean toServer) {
        ResourceLocation id = payload.type().id();
        Entry e = ENTRIES.get(id);
        if (e == null || !(toServer ? e.toServer : e.toClient)) {
            throw new IllegalStateException("Payload " + id + " is not registered to go to the " + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        ((StreamCodec) e.codec).encode(buf, payload);
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return new Packet(id, data);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handle(Packet packet, Player receiver) {
        Entry e = ENTRIES.get(packet.id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(packet.data()), registryAccess());
        Object payload = ((StreamCodec) e.codec).decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + packet.id() + " left " + buf.readableBytes() + " bytes unread");
        }
        delivered++;
        ((IPayloadHandler) e.handler).handle((CustomPacketPayload) payload, new Context(receiver));
    }

    /** Client to server: sent by the player the client acts as. */
    public static void sendToServer(CustomPacketPayload payload) {
        Player sender = Minecraft.getInstance().player;
        if (sender == null) {
            throw new IllegalStateException("No connection to a server: the client has no player");
        }
        TO_SERVER.add(new Sent(sender.getUUID(), encode(payload, true)));
    }

    /** Server to one player's client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        TO_CLIENT.computeIfAbsent(player.getUUID(), u -> new ArrayDeque<>()).add(encode(payload, false));
    }

    /** Host: a player's connection closed; what waited for it is dropped. */
    public static void disconnect(UUID player) {
        TO_CLIENT.remove(player);
        TO_SERVER.removeIf(s -> s.sender().equals(player));
    }

    /** Host, at the start of a server tick: handle what the clients sent. */
    public static void deliverToServer() {
        while (!TO_SERVER.isEmpty()) {
            Sent s = TO_SERVER.poll();
            ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(s.sender());
            if (player != null) {
                handle(s.packet(), player);
            }
        }
    }

    /** Host, at the start of a client tick: handle what the server sent to the player the client acts as. */
    public static void deliverToClient() {
        Player local = Minecraft.getInstance().player;
        if (local == null) {
            return;
        }
        Deque<Packet> queue = TO_CLIENT.get(local.getUUID());
        while (queue != null && !queue.isEmpty() && Minecraft.getInstance().player == local) {
            handle(queue.poll(), local);
        }
    }

    public static int deliveredCount() {
        return delivered;
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
