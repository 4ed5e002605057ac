// Stand-in for Minecraft's SignBlockEntity: the four lines written on each side of a sign.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SignBlockEntity extends BlockEntity {
    private final String[] front = {"", "", "", ""};
    private final String[] back = {"", "", "", ""};

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    public List<String> getMessages(boolean frontText) {
        return List.of(frontText ? front : back);
    }

    /** The lines a player wrote on one side, as the sign editor sends them when it closes; a player out of reach writes nothing. */
    public void updateSignText(Player player, boolean frontText, List<String> lines) {
        // Minecraft's updateSignText checks the allowed editor and waxing, not distance.
        if (player.distanceToSqr(Vec3.atCenterOf(getBlockPos())) > 8 * 8) {
            return;
        }
        String[] side = frontText ? front : back;
        for (int i = 0; i < side.length; i++) {
            side[i] = i < lines.size() ? lines.get(i) : "";
        }
        setChanged();
    }
}
