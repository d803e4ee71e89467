/*
 * Callback pair asking the implementer to open or close an info panel.
 */
package ru.pelvaFen.ui.interfaces;

public interface IInfoPanelTouchListener {
    void openPanel();

    void closePanel();
}
