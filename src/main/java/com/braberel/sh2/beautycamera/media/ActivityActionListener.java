/*
 * Receives the save prompt's answer: onSave for the save button, onNotSave for the don't-save
 * button.
 */
package com.braberel.sh2.beautycamera.media;

public interface ActivityActionListener {
    public void onSave();
    public void onNotSave();
}
