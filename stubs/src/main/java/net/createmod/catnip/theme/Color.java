// Stand-in for Catnip's Color: an RGB colour value.
package net.createmod.catnip.theme;

public class Color {
    private final int rgb;

    public Color(int rgb) {
        // Drops the alpha byte; Catnip's Color keeps alpha.
        this.rgb = rgb & 0xFFFFFF;
    }

    public int getRGB() {
        return rgb;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color color && color.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }

    @Override
    public String toString() {
        return String.format("#%06X", rgb);
    }
}
