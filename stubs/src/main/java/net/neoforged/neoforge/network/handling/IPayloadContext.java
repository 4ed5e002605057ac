// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about where the payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/**
 * Only player() exists here. NeoForge's context also offers enqueueWork and reply.
 */
public interface IPayloadContext {
    /** The player on the receiving side: the sender's ServerPlayer on the server, the local player on the client. */
    Player player();
}
