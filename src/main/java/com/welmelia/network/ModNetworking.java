/*
 * Registers the mod's custom network payloads with NeoForge and provides static helpers for
 * sending them. When the mod event bus posts RegisterPayloadHandlersEvent, register() builds one
 * versioned registrar. For each payload it binds the TYPE, the STREAM_CODEC and a lambda that
 * passes the decoded payload and its context to that payload's static handle method. The first
 * group is registered for the play phase in the client-to-server direction and the second in the
 * server-to-client direction, so each type is decoded and handled on one side only. The send
 * helpers at the end wrap PacketDistributor, hold no state, and expect payload types registered
 * here in the matching direction.
 */
package com.welmelia.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * No dist is given, so this subscriber is active on both the physical client and a dedicated
 * server. Both sides must register the same payload set for the versioned() check to pass. bus =
 * MOD puts register() on the mod event bus, where RegisterPayloadHandlersEvent is posted during
 * loading, before any connection exists.
 */
@EventBusSubscriber(modid = "welmelia", bus = EventBusSubscriber.Bus.MOD)
public class ModNetworking {

    /**
     * Every registration goes through the single registrar built at the top of this method. Each
     * one therefore shares that registrar's namespace handling and version string; a payload
     * registered through a different registrar would carry its own version.
     */
    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent event) {
        // The "welmelia" registrar only namespaces the payloads that declare the same
        // namespace in their TYPE. The string given to versioned() is compared between client and
        // server. If it is changed on one side only, the connection is refused instead of
        // exchanging packets that might decode differently. Bump it whenever a STREAM_CODEC's wire
        // layout or the set of registered payloads changes.
        final PayloadRegistrar registrar = event.registrar("welmelia")
                .versioned("1.0");

        // CLIENT → SERVER Packets
        registrar.playToServer(
                SelectClassPacket.TYPE,
                SelectClassPacket.STREAM_CODEC,
                (payload, context) -> SelectClassPacket.handle(payload, context)
        );

        // Each entry has the same three parts. TYPE identifies the payload on the wire.
        // STREAM_CODEC encodes it on the client and decodes it on the server. The lambda fits the
        // handler interface and forwards both arguments to the static handle method; a method
        // reference would behave the same.
        registrar.playToServer(
                UseAbilityPacket.TYPE,
                UseAbilityPacket.STREAM_CODEC,
                (payload, context) -> UseAbilityPacket.handle(payload, context)
        );

        // Registration order has no meaning on the wire, because custom payloads are written with
        // their identifier rather than with a position in this list. A new entry can go anywhere
        // in this group without changing how existing payloads are read.
        registrar.playToServer(
                UseTNTAbilityPacket.TYPE,
                UseTNTAbilityPacket.STREAM_CODEC,
                (payload, context) -> UseTNTAbilityPacket.handle(payload, context)
        );

        // Because this is a playToServer registration, only the server gets a decoder and a
        // handler for this type. The client encodes it but is never set up to receive it.
        registrar.playToServer(
                UseEndCrystalAbilityPacket.TYPE,
                UseEndCrystalAbilityPacket.STREAM_CODEC,
                (payload, context) -> UseEndCrystalAbilityPacket.handle(payload, context)
        );

        // Even a payload whose codec writes no fields is still sent with its identifier, and the
        // server reaches the handler through that identifier alone. Two entries therefore must
        // never share one TYPE, or their codecs and handlers could not be told apart.
        registrar.playToServer(
                UseSelfDestructAbilityPacket.TYPE,
                UseSelfDestructAbilityPacket.STREAM_CODEC,
                (payload, context) -> UseSelfDestructAbilityPacket.handle(payload, context)
        );

        // The numbered entries in this group and the groups below are separate payload types, each
        // with its own TYPE, codec and handler. Nothing in this method routes them through a
        // shared handler or an ability index.
        registrar.playToServer(
                UsePortalDemonAbility1Packet.TYPE,
                UsePortalDemonAbility1Packet.STREAM_CODEC,
                (payload, context) -> UsePortalDemonAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UsePortalDemonAbility2Packet.TYPE,
                UsePortalDemonAbility2Packet.STREAM_CODEC,
                (payload, context) -> UsePortalDemonAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UsePortalDemonAbility3Packet.TYPE,
                UsePortalDemonAbility3Packet.STREAM_CODEC,
                (payload, context) -> UsePortalDemonAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UsePortalDemonAbility4Packet.TYPE,
                UsePortalDemonAbility4Packet.STREAM_CODEC,
                (payload, context) -> UsePortalDemonAbility4Packet.handle(payload, context)
        );

        // The context reaches the handler unchanged from the registrar. Anything the handler needs
        // about the sender, such as the player, has to come from that context; this registration
        // supplies nothing else.
        registrar.playToServer(
                TogglePortalDemonGhostFormPacket.TYPE,
                TogglePortalDemonGhostFormPacket.STREAM_CODEC,
                (payload, context) -> TogglePortalDemonGhostFormPacket.handle(payload, context)
        );

        // Like the other numbered groups, these four types are registered one per number. A number
        // with no entry here has no decoder on the server, so sending it would fail rather than
        // fall through to a neighbouring handler.
        registrar.playToServer(
                UseCyborgAbility1Packet.TYPE,
                UseCyborgAbility1Packet.STREAM_CODEC,
                (payload, context) -> UseCyborgAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseCyborgAbility2Packet.TYPE,
                UseCyborgAbility2Packet.STREAM_CODEC,
                (payload, context) -> UseCyborgAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseCyborgAbility3Packet.TYPE,
                UseCyborgAbility3Packet.STREAM_CODEC,
                (payload, context) -> UseCyborgAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseCyborgAbility4Packet.TYPE,
                UseCyborgAbility4Packet.STREAM_CODEC,
                (payload, context) -> UseCyborgAbility4Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseIceAgeAbility1Packet.TYPE,
                UseIceAgeAbility1Packet.STREAM_CODEC,
                (payload, context) -> UseIceAgeAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseIceAgeAbility2Packet.TYPE,
                UseIceAgeAbility2Packet.STREAM_CODEC,
                (payload, context) -> UseIceAgeAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseIceAgeAbility3Packet.TYPE,
                UseIceAgeAbility3Packet.STREAM_CODEC,
                (payload, context) -> UseIceAgeAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseIceAgeAbility4Packet.TYPE,
                UseIceAgeAbility4Packet.STREAM_CODEC,
                (payload, context) -> UseIceAgeAbility4Packet.handle(payload, context)
        );

        // This entry sits between ability groups, but placement has no effect on dispatch, which
        // looks up only the identifier.
        registrar.playToServer(
                DoubleJumpPacket.TYPE,
                DoubleJumpPacket.STREAM_CODEC,
                (payload, context) -> DoubleJumpPacket.handle(payload, context)
        );

        registrar.playToServer(
                UseRabbitAbility1Packet.TYPE,
                UseRabbitAbility1Packet.STREAM_CODEC,
                (payload, context) -> UseRabbitAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseRabbitAbility2Packet.TYPE,
                UseRabbitAbility2Packet.STREAM_CODEC,
                (payload, context) -> UseRabbitAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseRabbitAbility3Packet.TYPE,
                UseRabbitAbility3Packet.STREAM_CODEC,
                (payload, context) -> UseRabbitAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseRabbitAbility4Packet.TYPE,
                UseRabbitAbility4Packet.STREAM_CODEC,
                (payload, context) -> UseRabbitAbility4Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseLordAbility1Packet.TYPE,
                UseLordAbility1Packet.STREAM_CODEC,
                (payload, context) -> UseLordAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseLordAbility2Packet.TYPE,
                UseLordAbility2Packet.STREAM_CODEC,
                (payload, context) -> UseLordAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseLordAbility3Packet.TYPE,
                UseLordAbility3Packet.STREAM_CODEC,
                (payload, context) -> UseLordAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseLordAbility4Packet.TYPE,
                UseLordAbility4Packet.STREAM_CODEC,
                (payload, context) -> UseLordAbility4Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseKrystellAbility1Packet.TYPE,
                UseKrystellAbility1Packet.STREAM_CODEC,
                (payload, context) -> UseKrystellAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseKrystellAbility2Packet.TYPE,
                UseKrystellAbility2Packet.STREAM_CODEC,
                (payload, context) -> UseKrystellAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseKrystellAbility3Packet.TYPE,
                UseKrystellAbility3Packet.STREAM_CODEC,
                (payload, context) -> UseKrystellAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseKrystellAbility4Packet.TYPE,
                UseKrystellAbility4Packet.STREAM_CODEC,
                (payload, context) -> UseKrystellAbility4Packet.handle(payload, context)
        );

        // Every serverbound entry is decoded from bytes the client wrote. The registration adds no
        // checks on the decoded values, so any limits must live in the codec's read side or in
        // handle.
        registrar.playToServer(
                UseDashPacket.TYPE,
                UseDashPacket.STREAM_CODEC,
                (payload, context) -> UseDashPacket.handle(payload, context)
        );

        registrar.playToServer(
                UseLichZenAbility1Packet.TYPE,
                UseLichZenAbility1Packet.STREAM_CODEC,
                (payload, context) -> UseLichZenAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseLichZenAbility2Packet.TYPE,
                UseLichZenAbility2Packet.STREAM_CODEC,
                (payload, context) -> UseLichZenAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseLichZenAbility3Packet.TYPE,
                UseLichZenAbility3Packet.STREAM_CODEC,
                (payload, context) -> UseLichZenAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseLichZenAbility4Packet.TYPE,
                UseLichZenAbility4Packet.STREAM_CODEC,
                (payload, context) -> UseLichZenAbility4Packet.handle(payload, context)
        );

        // Several Toggle entries in this group share a name stem with Sync entries in the
        // clientbound group below. This method registers each direction independently and does not
        // link them, so any reply to the client has to be sent by code outside this method.
        registrar.playToServer(
                ToggleFormExclusionPacket.TYPE,
                ToggleFormExclusionPacket.STREAM_CODEC,
                (payload, context) -> ToggleFormExclusionPacket.handle(payload, context)
        );

        // This type is registered apart from ToggleIceAgeWaterWalkPacket and
        // ToggleLordLavaWalkPacket further down. Each toggle has its own identifier and handler,
        // even where the feature names look alike.
        registrar.playToServer(
                ToggleLichZenWaterWalkPacket.TYPE,
                ToggleLichZenWaterWalkPacket.STREAM_CODEC,
                (payload, context) -> ToggleLichZenWaterWalkPacket.handle(payload, context)
        );

        // As with every entry here, the handler receives only the payload and the context. Which
        // container opens, and for whom, is decided inside handle, not by this registration.
        registrar.playToServer(
                OpenOwnEnderChestPacket.TYPE,
                OpenOwnEnderChestPacket.STREAM_CODEC,
                (payload, context) -> OpenOwnEnderChestPacket.handle(payload, context)
        );

        // ContractOfferPacket and SecondContractOfferPacket are registered in the clientbound
        // group instead. Each type here is registered for one direction only, so anything that
        // must travel both ways needs two types.
        registrar.playToServer(
                ContractResponsePacket.TYPE,
                ContractResponsePacket.STREAM_CODEC,
                (payload, context) -> ContractResponsePacket.handle(payload, context)
        );

        // This request and its clientbound ContractListDataPacket are separate registrations.
        // Nothing here pairs a request with the data sent back for it.
        registrar.playToServer(
                OpenContractListPacket.TYPE,
                OpenContractListPacket.STREAM_CODEC,
                (payload, context) -> OpenContractListPacket.handle(payload, context)
        );

        // TerminateContractPacket and BreakContractPacket below are distinct types with separate
        // codecs and handlers. Changing the fields of one leaves the other's wire layout
        // untouched.
        registrar.playToServer(
                TerminateContractPacket.TYPE,
                TerminateContractPacket.STREAM_CODEC,
                (payload, context) -> TerminateContractPacket.handle(payload, context)
        );

        registrar.playToServer(
                BreakContractPacket.TYPE,
                BreakContractPacket.STREAM_CODEC,
                (payload, context) -> BreakContractPacket.handle(payload, context)
        );

        // The rabbit variant has this serverbound setter plus two distinct clientbound sync types,
        // SyncRabbitVariantPacket and SyncPlayerRabbitVariantPacket. This method treats all three
        // as independent payloads.
        registrar.playToServer(
                SetRabbitVariantPacket.TYPE,
                SetRabbitVariantPacket.STREAM_CODEC,
                (payload, context) -> SetRabbitVariantPacket.handle(payload, context)
        );

        registrar.playToServer(
                SetPortalDemonFormSkinPacket.TYPE,
                SetPortalDemonFormSkinPacket.STREAM_CODEC,
                (payload, context) -> SetPortalDemonFormSkinPacket.handle(payload, context)
        );

        // The clientbound EnderChestContractsDataPacket is registered separately below. This
        // request type only gets a server-side decoder and handler.
        registrar.playToServer(
                RequestEnderChestContractsPacket.TYPE,
                RequestEnderChestContractsPacket.STREAM_CODEC,
                (payload, context) -> RequestEnderChestContractsPacket.handle(payload, context)
        );

        // This type and RequestEnderChestContractsPacket above are two distinct registrations. A
        // client sending one is never dispatched to the other's handler.
        registrar.playToServer(
                RequestContractedEnderChestPacket.TYPE,
                RequestContractedEnderChestPacket.STREAM_CODEC,
                (payload, context) -> RequestContractedEnderChestPacket.handle(payload, context)
        );

        // Each contract action from here down is its own registered type, not a value inside one
        // shared payload. A new action therefore needs a new class and a new entry.
        registrar.playToServer(
                TeleportToContractedPlayerPacket.TYPE,
                TeleportToContractedPlayerPacket.STREAM_CODEC,
                (payload, context) -> TeleportToContractedPlayerPacket.handle(payload, context)
        );

        // A stun request enters through this serverbound type. The clientbound SyncStunPacket and
        // SyncSilentStunPacket are registered separately below.
        registrar.playToServer(
                StunContractedPlayerPacket.TYPE,
                StunContractedPlayerPacket.STREAM_CODEC,
                (payload, context) -> StunContractedPlayerPacket.handle(payload, context)
        );

        registrar.playToServer(
                ToggleIceAgeWaterWalkPacket.TYPE,
                ToggleIceAgeWaterWalkPacket.STREAM_CODEC,
                (payload, context) -> ToggleIceAgeWaterWalkPacket.handle(payload, context)
        );

        registrar.playToServer(
                ToggleLordLavaWalkPacket.TYPE,
                ToggleLordLavaWalkPacket.STREAM_CODEC,
                (payload, context) -> ToggleLordLavaWalkPacket.handle(payload, context)
        );

        registrar.playToServer(
                ToggleVoidSightPacket.TYPE,
                ToggleVoidSightPacket.STREAM_CODEC,
                (payload, context) -> ToggleVoidSightPacket.handle(payload, context)
        );

        registrar.playToServer(
                ToggleParticleAuraPacket.TYPE,
                ToggleParticleAuraPacket.STREAM_CODEC,
                (payload, context) -> ToggleParticleAuraPacket.handle(payload, context)
        );

        registrar.playToServer(
                ToggleRabbitMiningPacket.TYPE,
                ToggleRabbitMiningPacket.STREAM_CODEC,
                (payload, context) -> ToggleRabbitMiningPacket.handle(payload, context)
        );

        registrar.playToServer(
                ToggleWorldEaterAutoSmeltPacket.TYPE,
                ToggleWorldEaterAutoSmeltPacket.STREAM_CODEC,
                (payload, context) -> ToggleWorldEaterAutoSmeltPacket.handle(payload, context)
        );

        registrar.playToServer(
                ToggleKrystellMiningModePacket.TYPE,
                ToggleKrystellMiningModePacket.STREAM_CODEC,
                (payload, context) -> ToggleKrystellMiningModePacket.handle(payload, context)
        );

        registrar.playToServer(
                ToggleWorldEaterMiningModePacket.TYPE,
                ToggleWorldEaterMiningModePacket.STREAM_CODEC,
                (payload, context) -> ToggleWorldEaterMiningModePacket.handle(payload, context)
        );

        registrar.playToServer(
                ToggleWorldEaterEatingModePacket.TYPE,
                ToggleWorldEaterEatingModePacket.STREAM_CODEC,
                (payload, context) -> ToggleWorldEaterEatingModePacket.handle(payload, context)
        );

        // Toggle and reset for explosion power are separate payload types, each with its own
        // handler. One can be changed without touching the other's codec.
        registrar.playToServer(
                ToggleExplosionPowerPacket.TYPE,
                ToggleExplosionPowerPacket.STREAM_CODEC,
                (payload, context) -> ToggleExplosionPowerPacket.handle(payload, context)
        );

        registrar.playToServer(
                ResetExplosionPowerPacket.TYPE,
                ResetExplosionPowerPacket.STREAM_CODEC,
                (payload, context) -> ResetExplosionPowerPacket.handle(payload, context)
        );

        // Three teleport target types are registered here instead of one payload with a mode
        // field. Each has its own codec and handler, so a further target means another
        // registration rather than a new value in an existing codec.
        registrar.playToServer(
                RabbitTeleportToCoordinatesPacket.TYPE,
                RabbitTeleportToCoordinatesPacket.STREAM_CODEC,
                (payload, context) -> RabbitTeleportToCoordinatesPacket.handle(payload, context)
        );

        registrar.playToServer(
                RabbitTeleportToRespawnPacket.TYPE,
                RabbitTeleportToRespawnPacket.STREAM_CODEC,
                (payload, context) -> RabbitTeleportToRespawnPacket.handle(payload, context)
        );

        registrar.playToServer(
                RabbitTeleportToHomePacket.TYPE,
                RabbitTeleportToHomePacket.STREAM_CODEC,
                (payload, context) -> RabbitTeleportToHomePacket.handle(payload, context)
        );

        registrar.playToServer(
                UseLavadonAbility1Packet.TYPE,
                UseLavadonAbility1Packet.STREAM_CODEC,
                (payload, context) -> UseLavadonAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseLavadonAbility2Packet.TYPE,
                UseLavadonAbility2Packet.STREAM_CODEC,
                (payload, context) -> UseLavadonAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseLavadonAbility3Packet.TYPE,
                UseLavadonAbility3Packet.STREAM_CODEC,
                (payload, context) -> UseLavadonAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseLavadonAbility4Packet.TYPE,
                UseLavadonAbility4Packet.STREAM_CODEC,
                (payload, context) -> UseLavadonAbility4Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseTimeDragonAbility1Packet.TYPE,
                UseTimeDragonAbility1Packet.STREAM_CODEC,
                (payload, context) -> UseTimeDragonAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseTimeDragonAbility2Packet.TYPE,
                UseTimeDragonAbility2Packet.STREAM_CODEC,
                (payload, context) -> UseTimeDragonAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseTimeDragonAbility3Packet.TYPE,
                UseTimeDragonAbility3Packet.STREAM_CODEC,
                (payload, context) -> UseTimeDragonAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseTimeDragonAbility4Packet.TYPE,
                UseTimeDragonAbility4Packet.STREAM_CODEC,
                (payload, context) -> UseTimeDragonAbility4Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseVoidLordAbility1Packet.TYPE,
                UseVoidLordAbility1Packet.STREAM_CODEC,
                (payload, context) -> UseVoidLordAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseVoidLordAbility2Packet.TYPE,
                UseVoidLordAbility2Packet.STREAM_CODEC,
                (payload, context) -> UseVoidLordAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseVoidLordAbility3Packet.TYPE,
                UseVoidLordAbility3Packet.STREAM_CODEC,
                (payload, context) -> UseVoidLordAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseVoidLordAbility4Packet.TYPE,
                UseVoidLordAbility4Packet.STREAM_CODEC,
                (payload, context) -> UseVoidLordAbility4Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseWorldEaterAbility1Packet.TYPE,
                UseWorldEaterAbility1Packet.STREAM_CODEC,
                (payload, context) -> UseWorldEaterAbility1Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseWorldEaterAbility2Packet.TYPE,
                UseWorldEaterAbility2Packet.STREAM_CODEC,
                (payload, context) -> UseWorldEaterAbility2Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseWorldEaterAbility3Packet.TYPE,
                UseWorldEaterAbility3Packet.STREAM_CODEC,
                (payload, context) -> UseWorldEaterAbility3Packet.handle(payload, context)
        );

        registrar.playToServer(
                UseWorldEaterAbility4Packet.TYPE,
                UseWorldEaterAbility4Packet.STREAM_CODEC,
                (payload, context) -> UseWorldEaterAbility4Packet.handle(payload, context)
        );

        // This entry follows the same pattern as the rest: whatever the client sends must fit this
        // type's STREAM_CODEC, or decoding fails before handle is reached.
        registrar.playToServer(
                PurchaseEnchantmentBookPacket.TYPE,
                PurchaseEnchantmentBookPacket.STREAM_CODEC,
                (payload, context) -> PurchaseEnchantmentBookPacket.handle(payload, context)
        );

        // Listing and setting the disguise are two serverbound types. VoidLordDisguiseListPacket
        // and SyncVoidLordDisguisePacket carry data the other way and are registered below.
        registrar.playToServer(
                OpenVoidLordDisguiseListPacket.TYPE,
                OpenVoidLordDisguiseListPacket.STREAM_CODEC,
                (payload, context) -> OpenVoidLordDisguiseListPacket.handle(payload, context)
        );

        registrar.playToServer(
                SetVoidLordDisguisePacket.TYPE,
                SetVoidLordDisguisePacket.STREAM_CODEC,
                (payload, context) -> SetVoidLordDisguisePacket.handle(payload, context)
        );

        // Offer and response for the second contract are both serverbound here. The clientbound
        // SecondContractOfferPacket is a different type again, with its own codec.
        registrar.playToServer(
                OfferSecondContractPacket.TYPE,
                OfferSecondContractPacket.STREAM_CODEC,
                (payload, context) -> OfferSecondContractPacket.handle(payload, context)
        );

        registrar.playToServer(
                SecondContractResponsePacket.TYPE,
                SecondContractResponsePacket.STREAM_CODEC,
                (payload, context) -> SecondContractResponsePacket.handle(payload, context)
        );

        // This is one of several contract payloads registered as separate serverbound types. Their
        // handlers are independent of each other as far as this method is concerned.
        registrar.playToServer(
                OpenContractedPlayerInventoryPacket.TYPE,
                OpenContractedPlayerInventoryPacket.STREAM_CODEC,
                (payload, context) -> OpenContractedPlayerInventoryPacket.handle(payload, context)
        );

        registrar.playToServer(
                TeleportContractedPlayerToLichPacket.TYPE,
                TeleportContractedPlayerToLichPacket.STREAM_CODEC,
                (payload, context) -> TeleportContractedPlayerToLichPacket.handle(payload, context)
        );

        // The registration is identical in shape to the others. What the payload triggers is
        // decided entirely in its handle method.
        registrar.playToServer(
                SpawnWardenFromContractPacket.TYPE,
                SpawnWardenFromContractPacket.STREAM_CODEC,
                (payload, context) -> SpawnWardenFromContractPacket.handle(payload, context)
        );

        // This is the end of the serverbound group; every type registered above is decoded only on
        // the server.
        registrar.playToServer(
                ToggleLichZenSelfContactPacket.TYPE,
                ToggleLichZenSelfContactPacket.STREAM_CODEC,
                (payload, context) -> ToggleLichZenSelfContactPacket.handle(payload, context)
        );

        // SERVER → CLIENT Packets
        registrar.playToClient(
                SyncPlayerClassPacket.TYPE,
                SyncPlayerClassPacket.STREAM_CODEC,
                (payload, context) -> SyncPlayerClassPacket.handle(payload, context)
        );

        // From here on, playToClient registers the reverse flow: the server encodes with
        // STREAM_CODEC, and only the client decodes the payload and runs the handler. A dedicated
        // server still registers these types so that it can send them and so that both sides
        // present the same payload set.
        registrar.playToClient(
                SyncCooldownPacket.TYPE,
                SyncCooldownPacket.STREAM_CODEC,
                (payload, context) -> SyncCooldownPacket.handle(payload, context)
        );

        // For clientbound handlers, the context is received on the client side, so the player it
        // exposes is the local player, not a sender.
        registrar.playToClient(
                SyncAbilityUnlocksPacket.TYPE,
                SyncAbilityUnlocksPacket.STREAM_CODEC,
                (payload, context) -> SyncAbilityUnlocksPacket.handle(payload, context)
        );

        // Each Sync type has its own codec, so the state it carries is only as complete as that
        // codec's fields. This registration does not merge it with any other Sync payload.
        registrar.playToClient(
                SyncBodyFormPacket.TYPE,
                SyncBodyFormPacket.STREAM_CODEC,
                (payload, context) -> SyncBodyFormPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncDoubleJumpPacket.TYPE,
                SyncDoubleJumpPacket.STREAM_CODEC,
                (payload, context) -> SyncDoubleJumpPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncFormExclusionsPacket.TYPE,
                SyncFormExclusionsPacket.STREAM_CODEC,
                (payload, context) -> SyncFormExclusionsPacket.handle(payload, context)
        );

        // Counters and flags travel through separate Sync types. A client that receives one learns
        // nothing about the state carried by the others.
        registrar.playToClient(
                SyncSoulCountPacket.TYPE,
                SyncSoulCountPacket.STREAM_CODEC,
                (payload, context) -> SyncSoulCountPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncWaterLavaWalkPacket.TYPE,
                SyncWaterLavaWalkPacket.STREAM_CODEC,
                (payload, context) -> SyncWaterLavaWalkPacket.handle(payload, context)
        );

        // The serverbound ContractResponsePacket and SecondContractResponsePacket are registered
        // above as different types. This method does not tie an offer to a response.
        registrar.playToClient(
                ContractOfferPacket.TYPE,
                ContractOfferPacket.STREAM_CODEC,
                (payload, context) -> ContractOfferPacket.handle(payload, context)
        );

        registrar.playToClient(
                SecondContractOfferPacket.TYPE,
                SecondContractOfferPacket.STREAM_CODEC,
                (payload, context) -> SecondContractOfferPacket.handle(payload, context)
        );

        registrar.playToClient(
                ContractListDataPacket.TYPE,
                ContractListDataPacket.STREAM_CODEC,
                (payload, context) -> ContractListDataPacket.handle(payload, context)
        );

        // Two distinct clientbound rabbit-variant types are registered, one with Player in its
        // name. They are separate identifiers with separate codecs, so a payload sent as one is
        // never decoded as the other.
        registrar.playToClient(
                SyncRabbitVariantPacket.TYPE,
                SyncRabbitVariantPacket.STREAM_CODEC,
                (payload, context) -> SyncRabbitVariantPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncPlayerRabbitVariantPacket.TYPE,
                SyncPlayerRabbitVariantPacket.STREAM_CODEC,
                (payload, context) -> SyncPlayerRabbitVariantPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncPortalDemonFormSkinsPacket.TYPE,
                SyncPortalDemonFormSkinsPacket.STREAM_CODEC,
                (payload, context) -> SyncPortalDemonFormSkinsPacket.handle(payload, context)
        );

        registrar.playToClient(
                EnderChestContractsDataPacket.TYPE,
                EnderChestContractsDataPacket.STREAM_CODEC,
                (payload, context) -> EnderChestContractsDataPacket.handle(payload, context)
        );

        // The cooldown for contract teleports has its own type, apart from SyncCooldownPacket
        // above. Each is decoded with its own codec and sent only where server code chooses.
        registrar.playToClient(
                SyncContractTeleportCooldownPacket.TYPE,
                SyncContractTeleportCooldownPacket.STREAM_CODEC,
                (payload, context) -> SyncContractTeleportCooldownPacket.handle(payload, context)
        );

        // SyncStunPacket and SyncSilentStunPacket are separate registrations. Each is dispatched
        // to its own handle, even if their codecs write the same fields.
        registrar.playToClient(
                SyncStunPacket.TYPE,
                SyncStunPacket.STREAM_CODEC,
                (payload, context) -> SyncStunPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncSilentStunPacket.TYPE,
                SyncSilentStunPacket.STREAM_CODEC,
                (payload, context) -> SyncSilentStunPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncCarrotRushPacket.TYPE,
                SyncCarrotRushPacket.STREAM_CODEC,
                (payload, context) -> SyncCarrotRushPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncIceAgeWaterWalkPacket.TYPE,
                SyncIceAgeWaterWalkPacket.STREAM_CODEC,
                (payload, context) -> SyncIceAgeWaterWalkPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncLordLavaWalkPacket.TYPE,
                SyncLordLavaWalkPacket.STREAM_CODEC,
                (payload, context) -> SyncLordLavaWalkPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncVoidSightPacket.TYPE,
                SyncVoidSightPacket.STREAM_CODEC,
                (payload, context) -> SyncVoidSightPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncParticleAuraPacket.TYPE,
                SyncParticleAuraPacket.STREAM_CODEC,
                (payload, context) -> SyncParticleAuraPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncRabbitMiningPacket.TYPE,
                SyncRabbitMiningPacket.STREAM_CODEC,
                (payload, context) -> SyncRabbitMiningPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncWorldEaterAutoSmeltPacket.TYPE,
                SyncWorldEaterAutoSmeltPacket.STREAM_CODEC,
                (payload, context) -> SyncWorldEaterAutoSmeltPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncKrystellMiningModePacket.TYPE,
                SyncKrystellMiningModePacket.STREAM_CODEC,
                (payload, context) -> SyncKrystellMiningModePacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncWorldEaterMiningModePacket.TYPE,
                SyncWorldEaterMiningModePacket.STREAM_CODEC,
                (payload, context) -> SyncWorldEaterMiningModePacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncWorldEaterEatingModePacket.TYPE,
                SyncWorldEaterEatingModePacket.STREAM_CODEC,
                (payload, context) -> SyncWorldEaterEatingModePacket.handle(payload, context)
        );

        // The explosion-power state comes back to the client through this single type. The
        // serverbound toggle and reset types above share no codec with it.
        registrar.playToClient(
                SyncExplosionPowerPacket.TYPE,
                SyncExplosionPowerPacket.STREAM_CODEC,
                (payload, context) -> SyncExplosionPowerPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncLavadonModePacket.TYPE,
                SyncLavadonModePacket.STREAM_CODEC,
                (payload, context) -> SyncLavadonModePacket.handle(payload, context)
        );

        // Like every clientbound entry, this type has no server-side handler, so a client that
        // tried to send it would not reach any code registered here.
        registrar.playToClient(
                SyncWarpPacket.TYPE,
                SyncWarpPacket.STREAM_CODEC,
                (payload, context) -> SyncWarpPacket.handle(payload, context)
        );

        registrar.playToClient(
                VoidLordDisguiseListPacket.TYPE,
                VoidLordDisguiseListPacket.STREAM_CODEC,
                (payload, context) -> VoidLordDisguiseListPacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncVoidLordDisguisePacket.TYPE,
                SyncVoidLordDisguisePacket.STREAM_CODEC,
                (payload, context) -> SyncVoidLordDisguisePacket.handle(payload, context)
        );

        registrar.playToClient(
                SyncLichZenSelfContactsPacket.TYPE,
                SyncLichZenSelfContactsPacket.STREAM_CODEC,
                (payload, context) -> SyncLichZenSelfContactsPacket.handle(payload, context)
        );

        // This is the last clientbound entry. As in the serverbound group, adding one below
        // changes nothing for existing payloads, because each is found by its identifier.
        registrar.playToClient(
                SyncLavadonBooksPacket.TYPE,
                SyncLavadonBooksPacket.STREAM_CODEC,
                (payload, context) -> SyncLavadonBooksPacket.handle(payload, context)
        );
    }

    // Helper-Methoden zum Senden von Paketen
    public static <T extends net.minecraft.network.protocol.common.custom.CustomPacketPayload>
    void sendToServer(T payload) {
        // PacketDistributor.sendToServer goes out through the client's connection to its server,
        // so this helper belongs in client-side code. The payload should be a type registered with
        // playToServer above.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(payload);
    }

    /**
     * The payload comes first and the player second, the reverse of
     * PacketDistributor.sendToPlayer. Callers of this helper and callers of the distributor pass
     * arguments in different orders.
     */
    public static <T extends net.minecraft.network.protocol.common.custom.CustomPacketPayload>
    void sendToPlayer(T payload, net.minecraft.server.level.ServerPlayer player) {
        // This reaches only that one player's connection. The payload should be a playToClient
        // type, so the client has a decoder and handler for it.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * The type parameter only ties the argument to CustomPacketPayload. Direction is not checked
     * at compile time, so passing a serverbound type to a client-sending helper compiles without
     * complaint.
     */
    public static <T extends net.minecraft.network.protocol.common.custom.CustomPacketPayload>
    void sendToAllPlayers(T payload) {
        // This reaches every player connected to the current server, whatever their dimension or
        // position. To reach only the players near one entity, use sendToAllTracking below.
        net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(payload);
    }

    /**
     * This targets the players whose clients are tracking the given player as an entity, which
     * depends on their distance and dimension at the time of the call.
     */
    public static <T extends net.minecraft.network.protocol.common.custom.CustomPacketPayload>
    void sendToAllTracking(T payload, net.minecraft.server.level.ServerPlayer player) {
        // sendToPlayersTrackingEntity leaves out the tracked player itself; PacketDistributor
        // offers a separate AndSelf variant for that. If the player must also receive the payload,
        // a sendToPlayer call is needed as well.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(player, payload);
    }
}
