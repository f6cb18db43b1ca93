/*
 * Holds a list entry's label together with enabled and selected flags. The fields stay null or
 * false until set, and no method derives anything from them.
 */
package com.velronia.wefmanager.model;

public class ListItem {

    private String label;
    private boolean enabled;
    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

}
