// Stand-in for Minecraft's RegistryFriendlyByteBuf: the FriendlyByteBuf payload codecs are typed on.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Unlike Minecraft's, this constructor takes no RegistryAccess.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
