// Stand-in for Minecraft's ItemStack: a count of an item, with the item's tags and a save form.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    /** Custom data carried with the stack (vanilla's custom_data component); Create keeps a package's address here. */
    private CompoundTag customData = new CompoundTag();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty() || count <= 0) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.customData = customData.copy();
        return copy;
    }

    /** Takes up to amount off this stack and returns them. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && BuiltInRegistries.ITEM.isInTag(tag, item);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Only the item and custom data are compared; Minecraft compares every data component of
        // the two stacks.
        return isSameItem(a, b) && a.customData.equals(b.customData);
    }

    /**
     * Minecraft throws for an empty stack and nests custom data under components; here an empty
     * stack saves with the air id and count 0, and custom_data sits at the top level.
     */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        if (!customData.isEmpty()) {
            tag.put("custom_data", customData.copy());
        }
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id").isEmpty() ? "air" : tag.getString("id")));
        ItemStack stack = new ItemStack(item, tag.getInt("count")).copy();
        if (!stack.isEmpty()) {
            stack.customData = tag.getCompound("custom_data").copy();
        }
        return stack;
    }

    public CompoundTag getCustomData() {
        return customData;
    }

    public void setCustomData(CompoundTag tag) {
        if (!isEmpty()) {
            customData = tag.copy();
        }
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
