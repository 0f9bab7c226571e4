/*
 * One scene-mode row: display label, device mode code, summary and selection flag.
 */
package com.syvolin.devicefunction.scene;

public class SceneModeItem {
    public String label;
    public String summary;
    public int mode;
    public boolean selected;

    public SceneModeItem(String label, int mode) {
        this.label = label;
        this.mode = mode;
    }
}
