/*
 * Supplies the position math a side-sheet behavior needs for one edge, using the edge field to
 * mirror each calculation between left and right. Every value is read from the sheet's
 * parentWidth, sheetWidth, innerMargin and parentInnerEdge fields on each call, so results follow
 * the behavior's current layout. The hidden and expanded offsets feed calculateSlideOffset, which
 * gives 0 at the hidden offset and 1 at the expanded offset, while getMinPosition and
 * getMaxPosition bound drag positions.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import support.SheetEdgeBase;

/**
 * Edge geometry for a side sheet: edge 0 is the left edge, any other value the right edge.
 */
public final class SideSheetDragCallback extends SheetEdgeBase {
   public final int edge;
   public final SideSheetBehavior sheet;

   public SideSheetDragCallback(SideSheetBehavior sideSheetBehavior, int i) {
      this.edge = i;
      this.sheet = sideSheetBehavior;
   }

   @Override
   public int getEdgeType() {
      // The mapping is inverted: edge 0 gives type 1 and every other edge gives 0.
      switch (this.edge) {
         case 0:
            return 1;
         default:
            return 0;
      }
   }

   @Override
   public boolean isMovingOutward(float velocity) {
      // Both cases mean moving away from the screen edge the sheet is attached to: rightward for a
      // left sheet, leftward for a right sheet.
      switch (this.edge) {
         case 0:
            return velocity > 0.0F;
         default:
            return velocity < 0.0F;
      }
   }

   @Override
   public boolean isNearHiddenEdge(View view) {
      switch (this.edge) {
         case 0:
            return view.getRight() < (this.getExpandedOffset() - this.getHiddenOffset()) / 2;
         default:
            // The threshold is the midpoint between the expanded offset and sheet.parentWidth. With
            // 700 and 1000, the view counts once its left exceeds 850.
            return view.getLeft() > (this.getExpandedOffset() + this.sheet.parentWidth) / 2;
      }
   }

   @Override
   public boolean isSignificantSwipe(float velocityX, float velocityY) {
      // Both branches apply the same test: horizontal speed must exceed vertical speed and 500, so
      // velocityX -600 with velocityY 100 qualifies while 600 with 700 does not.
      switch (this.edge) {
         case 0:
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
               velocityX = Math.abs(velocityX);
               if (velocityX > 500) {
                  return true;
               }
            }

            return false;
         default:
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
               velocityX = Math.abs(velocityX);
               if (velocityX > 500) {
                  return true;
               }
            }

            return false;
      }
   }

   @Override
   public boolean shouldHide(View view, float velocity) {
      // The sheet's edge coordinate is projected ahead by hideFriction times velocity, and the
      // absolute result is compared with 0.5.
      switch (this.edge) {
         case 0:
            float left = view.getLeft();
            SideSheetBehavior behavior = this.sheet;
            left += behavior.hideFriction * velocity;
            return Math.abs(left) > 0.5F;
         default:
            float right = view.getRight();
            behavior = this.sheet;
            right += behavior.hideFriction * velocity;
            return Math.abs(right) > 0.5F;
      }
   }

   @Override
   public void updateSiblingMargin(ViewGroup.MarginLayoutParams params, int position, int margin) {
      switch (this.edge) {
         case 0:
            // In both branches, a position past sheet.parentWidth leaves the params unchanged.
            if (position <= this.sheet.parentWidth) {
               params.leftMargin = margin;
               return;
            }
            break;
         default:
            // The margin argument is overwritten here. The right margin becomes sheet.parentWidth
            // minus position, so parentWidth 1080 and position 780 give 300.
            margin = this.sheet.parentWidth;
            if (position <= margin) {
               params.rightMargin = margin - position;
               return;
            }
      }
   }

   @Override
   public int getSiblingMargin(ViewGroup.MarginLayoutParams params) {
      switch (this.edge) {
         case 0:
            return params.leftMargin;
         default:
            return params.rightMargin;
      }
   }

   @Override
   public float calculateSlideOffset(int position) {
      switch (this.edge) {
         case 0:
            float hidden = this.getHiddenOffset();
            return (float)(position - hidden) / (float)(this.getExpandedOffset() - hidden);
         default:
            hidden = this.sheet.parentWidth;
            // For the right edge, parentWidth 1000, expanded 700 and position 850 give
            // (1000 - 850) / 300 = 0.5.
            return (hidden - (float)position) / (hidden - (float)this.getExpandedOffset());
      }
   }

   @Override
   public int getExpandedOffset() {
      // The result is never below 0. For the right edge, parentWidth 1080, sheetWidth 300 and
      // innerMargin 16 give 764; for the left edge, parentInnerEdge 0 plus innerMargin 16 give 16.
      switch (this.edge) {
         case 0:
            SideSheetBehavior leftSheet = this.sheet;
            return Math.max(0, leftSheet.parentInnerEdge + leftSheet.innerMargin);
         default:
            SideSheetBehavior rightSheet = this.sheet;
            return Math.max(0, rightSheet.parentWidth - rightSheet.sheetWidth - rightSheet.innerMargin);
      }
   }

   @Override
   public int getHiddenOffset() {
      // The left sheet hides fully off-screen, so width 300 and margin 16 give -316; the right
      // sheet hides at the parent's width.
      switch (this.edge) {
         case 0:
            SideSheetBehavior behavior = this.sheet;
            return -behavior.sheetWidth - behavior.innerMargin;
         default:
            return this.sheet.parentWidth;
      }
   }

   @Override
   public int getMaxPosition() {
      // Left positions run from -sheet.sheetWidth to sheet.innerMargin. Right positions run from
      // the expanded offset to sheet.parentWidth.
      switch (this.edge) {
         case 0:
            return this.sheet.innerMargin;
         default:
            return this.sheet.parentWidth;
      }
   }

   @Override
   public int getMinPosition() {
      // Positions are clamped between this value and getMaxPosition.
      switch (this.edge) {
         case 0:
            return -this.sheet.sheetWidth;
         default:
            return this.getExpandedOffset();
      }
   }

   @Override
   public int getOuterEdge(View view) {
      // Returns the sheet's edge facing the content, pushed outward by innerMargin: a left sheet's
      // right plus the margin, a right sheet's left minus it.
      switch (this.edge) {
         case 0:
            return view.getRight() + this.sheet.innerMargin;
         default:
            return view.getLeft() - this.sheet.innerMargin;
      }
   }

   @Override
   public int getParentEdge(CoordinatorLayout layout) {
      // Returns the parent's side matching the sheet's edge.
      switch (this.edge) {
         case 0:
            return layout.getLeft();
         default:
            return layout.getRight();
      }
   }
}
