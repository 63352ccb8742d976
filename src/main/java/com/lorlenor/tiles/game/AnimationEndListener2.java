/*
 * Animation listener that records, once, that its animation has ended by setting a flag on the
 * first end event; start and repeat events do nothing.
 */
package com.lorlenor.tiles.game;

import android.view.animation.Animation;

final class AnimationEndListener2 implements Animation.AnimationListener {
	  
	  /**
	   * Starts false and, once set, stays true for the life of this listener.
	   */
	  private boolean ended = false;
	  
	  AnimationEndListener2(FlyingImageHandler flyingImageHandler) {
	  }

	  @Override
	public final void onAnimationEnd(Animation arg0) {
	    // Makes sure we ignore all but one. 
	    if (!ended) {
	      ended = true;
	    }
	  }

	  @Override
	  public final void onAnimationRepeat(Animation animation) {
	  }

	  @Override
	  public final void onAnimationStart(Animation animation) {
	  }
}
