// Stand-in for Minecraft's BlockStateProperties: the shared block-state properties the stand-in blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final DirectionProperty HORIZONTAL_FACING =
        DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<AttachFace> ATTACH_FACE = EnumProperty.create("face", AttachFace.class);
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    private BlockStateProperties() {
    }
}
