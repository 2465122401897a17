package com.parse;

/** Stand-in for the Parse installation record, which needs a Parse server: nothing is saved. */
public class ParseInstallation {
    private static final ParseInstallation CURRENT = new ParseInstallation();

    public static ParseInstallation getCurrentInstallation() {
        return CURRENT;
    }

    /**
     * Returns without saving, whereas Parse saves the installation to its server in the
     * background.
     */
    public void saveInBackground() {
    }
}
