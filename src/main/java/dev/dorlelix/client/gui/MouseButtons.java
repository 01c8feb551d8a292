package dev.dorlelix.client.gui;

final class MouseButtons {
    /**
     * Zero-based codes put RIGHT before MIDDLE, so input 3 becomes 1 and input 2 stays 2.
     */
    static final int LEFT = 0;
    static final int RIGHT = 1;
    static final int MIDDLE = 2;

    private MouseButtons() {}

    // Maps 1-based button numbers (1 left, 2 middle, 3 right) to LEFT/RIGHT/MIDDLE; -1 for any other button.
    static int normalize(int button) {
        if (button == 1) return LEFT;
        if (button == 3) return RIGHT;
        if (button == 2) return MIDDLE;
        return -1;
    }
}
