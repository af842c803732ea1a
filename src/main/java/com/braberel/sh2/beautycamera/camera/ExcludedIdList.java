/*
 * An Integer list of view ids that keeps a reference to its ViewRotator.
 */
package com.braberel.sh2.beautycamera.camera;

import java.util.ArrayList;

class ExcludedIdList extends ArrayList<Integer> {
	final ViewRotator owner;

	ExcludedIdList(ViewRotator viewrotator) {
		super();
		owner = viewrotator;
	}
}
