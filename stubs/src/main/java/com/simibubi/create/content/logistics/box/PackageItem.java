// Stand-in for Create's PackageItem: a cardboard box carrying an address.
package com.simibubi.create.content.logistics.box;

import java.util.Locale;

import com.simibubi.create.AllItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PackageItem extends Item {
    public PackageItem(Properties properties) {
        super(properties);
    }

    public static boolean isPackage(ItemStack stack) {
        return stack.getItem() instanceof PackageItem;
    }

    /** A new box for the address. */
    public static ItemStack containing(String address) {
        ItemStack box = new ItemStack(AllItems.CARDBOARD_PACKAGE);
        addAddress(box, address);
        return box;
    }

    /**
     * The address goes into the stack's custom data tag under "Address", unlike Create, which
     * keeps it in its own data component; getAddress reads it back from that tag.
     */
    public static void addAddress(ItemStack box, String address) {
        CompoundTag data = box.getCustomData().copy();
        data.putString("Address", address);
        box.setCustomData(data);
    }

    public static String getAddress(ItemStack box) {
        return box.getCustomData().getString("Address");
    }

    /** Whether a box's address matches an address filter: case-insensitive, '*' matches any text; a blank filter takes only unaddressed boxes. */
    public static boolean matchAddress(String boxAddress, String address) {
        if (address == null || boxAddress == null) {
            return false;
        }
        if (address.isBlank()) {
            return boxAddress.isBlank();
        }
        return glob(boxAddress.trim().toLowerCase(Locale.ROOT), 0, address.trim().toLowerCase(Locale.ROOT), 0);
    }

    private static boolean glob(String text, int t, String pattern, int p) {
        if (p == pattern.length()) {
            return t == text.length();
        }
        if (pattern.charAt(p) == '*') {
            for (int skip = t; skip <= text.length(); skip++) {
                if (glob(text, skip, pattern, p + 1)) {
                    return true;
                }
            }
            return false;
        }
        return t < text.length() && text.charAt(t) == pattern.charAt(p) && glob(text, t + 1, pattern, p + 1);
    }
}
