package dev.thing451.frogportoverhaul.frogport;

import net.minecraft.core.Direction;

/**
 * Access to the attachment side stored in Frogport block entity data.
 */
public interface FrogportAttachmentAccessor {
	/**
	 * A null result is read as DOWN by FrogportAttachmentHelper.
	 */
	Direction frogportOverhaul$getAttachmentDirection();

	void frogportOverhaul$setAttachmentDirection(Direction direction);
}
