/*
 * Each message launches one falling-star animation: it advances a slot index held in the
 * LoadingActivity, picks a random frame and angle, puts the rotated frame on the view in that
 * slot, and slides that view linearly far off to the lower left with a random duration. The index,
 * random source, frames and views are all fields of the activity.
 */
package com.lorlenor.tiles.game;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class FlyingImageHandler extends Handler {
  
  private LoadingActivity activity;

  FlyingImageHandler(LoadingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    activity.elapsed++;
    // Cycles the slot through 0 to 6, so fallingViews needs at least seven entries.
    if (activity.elapsed > 6) {
      activity.elapsed = 0;
    }
    // Angle is 30 to 59 degrees; frame index is 0 to 4, so fallingStarFrames needs at least five
    // entries.
    int angle = 30 + activity.random.nextInt(30);
    int animationIndex = activity.random.nextInt(5);
    Bitmap springImage =
        activity.decodeRawResource(activity.fallingStarFrames[animationIndex]);

    Bitmap anchorImage = springImage;
    Bitmap rotatedImage = LoadingActivity.rotateAndScale(anchorImage, anchorImage.getWidth(), anchorImage.getHeight(), -angle);
    ((GameTile) activity.fallingViews.get(activity.elapsed)).setImageBitmap(rotatedImage);
    // A 5000-pixel move along the angle, left and down: at 45 degrees x = -(int)3535.5 = -3535 and
    // y = 3535.
    int x = (int) -(5000 * Math.cos(Math.abs(angle) * (Math.PI / 180)));
    int y = (int) (5000 * Math.sin(Math.abs(angle) * (Math.PI / 180)));
    Animation translateAnimation = new TranslateAnimation(0.0f, x, 0.0f, y);
    
    // Duration is a whole number of seconds from 1 to 8.
    translateAnimation.setDuration((1 + activity.random.nextInt(8)) * 1000);
    // Fill-after keeps the star at its end position instead of snapping back when the animation
    // finishes.
    translateAnimation.setFillAfter(true);
    translateAnimation.setFillEnabled(true);
    
    AnimationSet stars = new AnimationSet(true);
    stars.addAnimation(translateAnimation);
    
    LinearInterpolator linearInterpolator = new LinearInterpolator();
    stars.setInterpolator(linearInterpolator);
    ((GameTile) activity.fallingViews.get(activity.elapsed)).startAnimation(stars);

    // Attached after startAnimation; the listener only latches its own flag and triggers nothing
    // further.
    stars.setAnimationListener(new AnimationEndListener2(this));
  }
}
