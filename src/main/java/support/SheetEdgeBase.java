package support;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * The edge geometry of a side sheet: where it sits expanded and hidden, and how drags and flings
 * near its edge are read.
 */
public abstract class SheetEdgeBase {
   public abstract int getEdgeType();

   public abstract boolean isMovingOutward(float velocity);

   public abstract boolean isNearHiddenEdge(View view);

   public abstract boolean isSignificantSwipe(float velocityX, float velocityY);

   public abstract boolean shouldHide(View view, float velocity);

   public abstract void updateSiblingMargin(ViewGroup.MarginLayoutParams params, int position, int margin);

   public abstract int getSiblingMargin(ViewGroup.MarginLayoutParams params);

   public abstract float calculateSlideOffset(int position);

   public abstract int getExpandedOffset();

   public abstract int getHiddenOffset();

   public abstract int getMaxPosition();

   public abstract int getMinPosition();

   public abstract int getOuterEdge(View view);

   public abstract int getParentEdge(CoordinatorLayout layout);
}
