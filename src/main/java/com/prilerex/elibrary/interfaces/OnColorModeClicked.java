package com.prilerex.elibrary.interfaces;

/**
 * Callback for a colour-mode choice; true asks for the default mode.
 */
public interface OnColorModeClicked {
    void onColorModeClicked(boolean setDefaultMode);
}
