/*
 * Callbacks that receive gallery selections and clicks as indexes into the loaded data.
 */
package com.norrilor.ui.base.emgallery;

public interface OnEMGalleryListener {
	public void onEMItemSelected(int index);
	public void onEMItemClick(int index);
}
