package com.pelvaza.cjycer.alertdlg;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * A static helper that callers hand an anim resource id such as R.anim.modal_in.
 */
public class OptAnimationLoader {

	/** Loads an anim resource; a <set> comes back as an AnimationSet. */
	public static Animation loadAnimation(Context context, int id) throws Resources.NotFoundException {
		// Throws Resources.NotFoundException for an id that is not an anim resource.
		return AnimationUtils.loadAnimation(context, id);
	}
}
