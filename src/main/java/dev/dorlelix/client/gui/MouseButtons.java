package dev.dorlelix.client.gui;

final class MouseButtons {
    /**
     * The same zero-based codes GLFW uses: RIGHT comes before MIDDLE.
     */
    static final int LEFT = 0;
    static final int RIGHT = 1;
    static final int MIDDLE = 2;

    private MouseButtons() {}

    // Maps GLFW button codes (0 left, 1 right, 2 middle) to LEFT/RIGHT/MIDDLE; -1 for any other button.
    static int normalize(int button) {
        if (button == 0) return LEFT;
        if (button == 1) return RIGHT;
        if (button == 2) return MIDDLE;
        return -1;
    }
}
