/*
 * Draws a centered instruction panel over the game view, but only while a frogport retarget
 * session is active and the overlay is enabled in the config. Three translated paragraphs are
 * wrapped to a width limited by both the config and the screen, and the widest line sets the panel
 * width. Config, or screen height in AUTO mode, places the panel at the top or just above the
 * action bar. The background alpha comes from the configured opacity percent, and the title and
 * paragraphs are drawn stacked from the top padding down.
 */
package dev.thing451.frogportoverhaul.client;

import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.config.MoveLinkOverlayPosition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Draws the instructions shown while Move Frogport Link mode is active. */
public final class MoveLinkInstructionOverlay {
    private static final int MIN_TEXT_WIDTH = 80;
    private static final int SCREEN_MARGIN = 12;
    private static final int HORIZONTAL_PADDING = 8;
    private static final int VERTICAL_PADDING = 6;
    private static final int TITLE_GAP = 3;
    private static final int PARAGRAPH_GAP = 3;
    /**
     * In AUTO mode, screens shorter than 300 scaled pixels put the panel at the top.
     */
    private static final int COMPACT_HEIGHT_THRESHOLD = 300;
    /**
     * The bottom edge stays this far above the screen bottom to keep clear of the action bar.
     */
    private static final int ACTION_BAR_CLEARANCE = 72;
    private static final int TITLE_COLOR = 0xFF55FFFF;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int CANCEL_COLOR = 0xFFE0E0E0;

    private MoveLinkInstructionOverlay() {
    }

    public static void render(GuiGraphics graphics) {
        if (!ClientFrogportRetargetSession.isActive() || !FrogportOverhaulConfig.moveLinkOverlayEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        Font font = minecraft.font;
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // For example, a 480-wide screen leaves 480 - 24 - 16 = 440; a 100-wide screen would give
        // 60, which is raised to the 80 minimum.
        int availableTextWidth = Math.max(MIN_TEXT_WIDTH, screenWidth - SCREEN_MARGIN * 2 - HORIZONTAL_PADDING * 2);
        // The configured maximum applies only when it is narrower than the space available.
        int wrapWidth = Math.min(FrogportOverhaulConfig.moveLinkOverlayMaxTextWidth(), availableTextWidth);
        Component title = Component.translatable("frogport_overhaul.retarget.overlay.title").withStyle(ChatFormatting.BOLD);
        List<FormattedCharSequence> selectionLines = font.split(Component.translatable("frogport_overhaul.retarget.overlay.select"), wrapWidth);
        List<FormattedCharSequence> validityLines = font.split(Component.translatable("frogport_overhaul.retarget.overlay.validity"), wrapWidth);
        List<FormattedCharSequence> cancellationLines = font.split(Component.translatable("frogport_overhaul.retarget.overlay.cancel"), wrapWidth);

        List<FormattedCharSequence> measuredLines = new ArrayList<>();
        measuredLines.addAll(selectionLines);
        measuredLines.addAll(validityLines);
        measuredLines.addAll(cancellationLines);

        // Starts from the title width, so a short set of wrapped lines can never make the panel
        // narrower than the title.
        int contentWidth = font.width(title);
        for (FormattedCharSequence line : measuredLines) {
            contentWidth = Math.max(contentWidth, font.width(line));
        }
        // Title line, title gap, all wrapped lines and two paragraph gaps; for example, a 9-pixel
        // line height with 5 lines gives 9 + 3 + 45 + 6 = 63, and with padding the panel is 75
        // tall.
        int contentHeight = font.lineHeight + TITLE_GAP + measuredLines.size() * font.lineHeight
                + PARAGRAPH_GAP * 2;

        int panelWidth = contentWidth + HORIZONTAL_PADDING * 2;
        int panelHeight = contentHeight + VERTICAL_PADDING * 2;
        int centerX = screenWidth / 2;
        MoveLinkOverlayPosition position = FrogportOverhaulConfig.moveLinkOverlayPosition();
        boolean topPlacement = position == MoveLinkOverlayPosition.TOP
                || (position == MoveLinkOverlayPosition.AUTO && screenHeight < COMPACT_HEIGHT_THRESHOLD);
        int top;
        int bottom;
        if (topPlacement) {
            top = SCREEN_MARGIN;
            bottom = top + panelHeight;
        } else {
            bottom = screenHeight - ACTION_BAR_CLEARANCE;
            // On short screens, keeps the panel from going above the margin; for example, a
            // 360-high screen with a 75-high panel gives bottom 288 and top 213.
            top = Math.max(SCREEN_MARGIN, bottom - panelHeight);
            // Recomputed so the panel keeps its full height even when clamping pushes it into the
            // action bar clearance.
            bottom = top + panelHeight;
        }
        // Integer halving can put an odd-width panel one pixel left of true center.
        int left = centerX - panelWidth / 2;
        int right = left + panelWidth;

        // Clamped to 0 to 100, so out-of-range config values cannot overflow the alpha byte.
        int opacity = Math.max(0, Math.min(100, FrogportOverhaulConfig.moveLinkOverlayBackgroundOpacityPercent()));
        // For example, 50 percent gives 50 * 255 / 100.0 = 127.5, which rounds to 128 (0x80).
        int alpha = Math.round(opacity * 255 / 100.0F);
        int backgroundColor = (alpha << 24) | 0x101010;
        int borderColor = (alpha << 24) | 0x808080;
        // At zero alpha the background and border are skipped entirely and only the text is drawn.
        if (alpha > 0) {
            graphics.fill(left, top, right, bottom, backgroundColor);
            // Four one-pixel strips along the inside edges of the panel form the border.
            graphics.fill(left, top, right, top + 1, borderColor);
            graphics.fill(left, bottom - 1, right, bottom, borderColor);
            graphics.fill(left, top, left + 1, bottom, borderColor);
            graphics.fill(right - 1, top, right, bottom, borderColor);
        }

        boolean shadow = FrogportOverhaulConfig.moveLinkOverlayTextShadow();
        int y = top + VERTICAL_PADDING;
        drawCenteredComponent(graphics, font, title, centerX, y, TITLE_COLOR, shadow);
        // Each paragraph starts where the previous one ended plus the paragraph gap, using the y
        // returned by drawCenteredLines.
        y += font.lineHeight + TITLE_GAP;
        y = drawCenteredLines(graphics, font, selectionLines, centerX, y, TEXT_COLOR, shadow);
        y += PARAGRAPH_GAP;
        y = drawCenteredLines(graphics, font, validityLines, centerX, y, TEXT_COLOR, shadow);
        y += PARAGRAPH_GAP;
        drawCenteredLines(graphics, font, cancellationLines, centerX, y, CANCEL_COLOR, shadow);
    }

    private static void drawCenteredComponent(
            GuiGraphics graphics,
            Font font,
            Component component,
            int centerX,
            int y,
            int color,
            boolean shadow
    ) {
        int x = centerX - font.width(component) / 2;
        graphics.drawString(font, component, x, y, color, shadow);
    }

    private static int drawCenteredLines(
            GuiGraphics graphics,
            Font font,
            List<FormattedCharSequence> lines,
            int centerX,
            int startY,
            int color,
            boolean shadow
    ) {
        // Returns the y just below the last drawn line, or startY unchanged for an empty list, so
        // callers can chain paragraphs.
        int y = startY;
        for (FormattedCharSequence line : lines) {
            int x = centerX - font.width(line) / 2;
            graphics.drawString(font, line, x, y, color, shadow);
            y += font.lineHeight;
        }
        return y;
    }
}
