/*
 * Closes the promotion screen by finishing its owning activity when the attached view is clicked.
 */
package com.beldelin.puzzle.cross;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final CrossPromoteActivity activity;
	BackClickListener(CrossPromoteActivity owner){
		activity = owner;
	}
	@Override
	public void onClick(View view) {
		activity.finish();
	}

}
