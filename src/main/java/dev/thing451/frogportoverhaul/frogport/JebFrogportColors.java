/*
 * Tracks a colour index for each frogport, from 0 to 15 or -1 when inactive. It is stored through
 * FrogportOverhaulData and only active while the address filter contains MARKER. On the server,
 * refreshAddressState gives a random colour when the marker appears and clears it when the marker
 * goes. advanceForTransfer then moves to a different colour on each transfer.
 */
package dev.thing451.frogportoverhaul.frogport;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public final class JebFrogportColors {

	public static final String MARKER = "jeb_";
	public static final int COLOR_COUNT = 16;
	public static final int INACTIVE_COLOR = -1;

	/**
	 * Indexed directly by colour id, so its length must stay equal to COLOR_COUNT.
	 */
	private static final int[] RGB = {
		0xF9FFFE, 0xF9801D, 0xC74EBD, 0x3AB3DA,
		0xFED83D, 0x80C71F, 0xF38BAA, 0x474F52,
		0x9D9D97, 0x169C9C, 0x8932B8, 0x3C44AA,
		0x835432, 0x5E7C16, 0xB02E26, 0x1D1D21
	};

	private JebFrogportColors() {
	}

	public static boolean hasJebMarker(FrogportBlockEntity frogport) {
		return frogport != null
			&& frogport.addressFilter != null
			&& frogport.addressFilter.contains(MARKER);
	}

	public static int normalizeColorId(int colorId) {
		return colorId >= 0 && colorId < COLOR_COUNT ? colorId : INACTIVE_COLOR;
	}

	public static int rgb(int colorId) {
		int normalized = normalizeColorId(colorId);
		// An out-of-range or inactive id returns 0xFFFFFF instead of indexing the table.
		return normalized == INACTIVE_COLOR ? 0xFFFFFF : RGB[normalized];
	}

	public static int initialColor(BlockPos position) {
		if (position == null) {
			return 0;
		}
		// floorMod keeps the result in 0..15 even when the hash is negative.
		return Math.floorMod(Long.hashCode(position.asLong()), COLOR_COUNT);
	}

	public static int nextDifferentColor(RandomSource random, int currentColor) {
		if (random == null) {
			// Without a random source it steps through the colours in order: -1 goes to 0, and 15
			// wraps to 0.
			return (normalizeColorId(currentColor) + 1) % COLOR_COUNT;
		}

		int current = normalizeColorId(currentColor);
		if (current == INACTIVE_COLOR) {
			return random.nextInt(COLOR_COUNT);
		}

		// Draws from 15 values and shifts any value at or above the current one up by one, so the
		// current colour is never picked. With current 5, a draw of 5 gives 6 and a draw of 4
		// stays 4.
		int candidate = random.nextInt(COLOR_COUNT - 1);
		return candidate >= current ? candidate + 1 : candidate;
	}

	public static boolean refreshAddressState(FrogportBlockEntity frogport) {
		if (frogport == null
			|| frogport.getLevel() == null
			|| frogport.getLevel().isClientSide()) {
			return false;
		}

		// The cast requires the block entity to implement FrogportOverhaulData.
		FrogportOverhaulData data = (FrogportOverhaulData) frogport;
		int previous = data.frogportOverhaul$getJebColorId();
		int next;
		if (!hasJebMarker(frogport)) {
			next = INACTIVE_COLOR;
		} else if (normalizeColorId(previous) != INACTIVE_COLOR) {
			return false;
		} else {
			next = nextDifferentColor(frogport.getLevel().random, INACTIVE_COLOR);
		}

		// Skips the write and setChanged when nothing differs, for example an unmarked frogport
		// already at -1.
		if (previous == next) {
			return false;
		}
		data.frogportOverhaul$setJebColorId(next);
		frogport.setChanged();
		return true;
	}

	public static void advanceForTransfer(FrogportBlockEntity frogport) {
		if (frogport == null
			|| frogport.getLevel() == null
			|| frogport.getLevel().isClientSide()
			|| !hasJebMarker(frogport)) {
			return;
		}

		FrogportOverhaulData data = (FrogportOverhaulData) frogport;
		// If the stored id is inactive, any of the 16 colours can be drawn.
		int next = nextDifferentColor(frogport.getLevel().random, data.frogportOverhaul$getJebColorId());
		data.frogportOverhaul$setJebColorId(next);
		frogport.setChanged();
	}
}
