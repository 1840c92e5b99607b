package com.nortedor.npca.utilities;

import com.nortedor.npca.R;

import java.util.Random;

public class AvatarColorHelper {
    private static final int[] COLORS = {R.color.avatarRed, R.color.avatarGreen, R.color.avatarBlue, R.color.avatarPurple};
    private final Random random = new Random();

    /**
     * A colour resource for an avatar's initials, picked at random.
     */
    public int getAvatarColor() {
        return COLORS[random.nextInt(COLORS.length)];
    }
}
