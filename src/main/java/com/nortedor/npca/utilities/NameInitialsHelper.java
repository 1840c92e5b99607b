package com.nortedor.npca.utilities;

public class NameInitialsHelper {
    /**
     * The first letters of the first and last words, upper case: "Asha Rao Admin" gives "AA".
     */
    public String getInitials(String name) {
        String[] words = name.trim().split("\\s+");
        String initials = words[0].isEmpty() ? "" : words[0].substring(0, 1);
        if (words.length > 1) initials += words[words.length - 1].substring(0, 1);
        return initials.toUpperCase();
    }
}
