package ru.drarelor.merchant.utils.updateapp;

/**
 * A dotted version name such as "1.2.10", compared number by number; a part that is not a
 * number makes the constructor throw.
 */
public class BuildVersion {
    private final int[] parts;

    public BuildVersion(String version) {
        // Blanks are trimmed around the whole text only, so "1. 2" throws, and so does an empty
        // text.
        String[] split = version.trim().split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            parts[i] = Integer.parseInt(split[i]);
        }
    }

    /**
     * True when this version is higher than the other one; equal versions give forceYes. Missing
     * parts count as 0, so "1.2" equals "1.2.0".
     */
    public boolean isHigher(BuildVersion other, boolean forceYes) {
        // Example: 1.2.10 against 1.2.9 gives true on the third part, 10 > 9, where a text
        // comparison would say the opposite.
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a > b;
            }
        }
        return forceYes;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
