/*
 * Callback for a tapped sound item, given its list position.
 */
package com.lantavel.template.interfaces;

public interface InterfaceSoundItemClickListener {
    void  onSoundItemClicked(int pos);
}
