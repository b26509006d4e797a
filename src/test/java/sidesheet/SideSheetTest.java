/*
 * Robolectric tests for the side sheet classes. The first test checks that SettleCommand moves an
 * attached view or only records the state, and that it rejects two states. The second checks
 * SideSheetDragCallback offsets, slide fractions, swipe checks and sibling margins for both edges.
 * The third checks that nested SideSheetSavedState objects survive a Parcel round trip.
 */
package sidesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.AbsSavedState;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideSheetTest {
   /**
    * Shared fixture with a 1000-wide parent and a 300-wide sheet, so the expanded left edge
    * asserted later is 1000 - 300 = 700.
    */
   private static SideSheetBehavior rightSheet() {
      SideSheetBehavior behavior = new SideSheetBehavior(1);
      behavior.parentWidth = 1000;
      behavior.sheetWidth = 300;
      return behavior;
   }

   @Test
   public void settleMovesLiveViewOrSetsStateAndRefusesTransientStates() {
      SideSheetBehavior behavior = rightSheet();
      View sheet = new View(RuntimeEnvironment.getApplication());
      // The view starts with its left at 1000, the parent's right edge; settling to state 3 must
      // move that left to 700.
      sheet.layout(1000, 0, 1300, 100);
      behavior.viewRef = new WeakReference<>(sheet);
      assertTrue(new SettleCommand(behavior, 3).perform(sheet));
      assertEquals(700, sheet.getLeft());
      assertEquals(3, behavior.state);

      // With no view reference, perform only records state 5 and leaves the view at 700.
      behavior.viewRef = null;
      assertTrue(new SettleCommand(behavior, 5).perform(sheet));
      assertEquals(5, behavior.state);
      assertEquals(700, sheet.getLeft());

      // States 1 and 2 throw IllegalArgumentException, and the exact message text is asserted.
      assertEquals("STATE_DRAGGING should not be set externally.",
            assertThrows(IllegalArgumentException.class, () -> new SettleCommand(behavior, 1).perform(sheet)).getMessage());
      assertEquals("STATE_SETTLING should not be set externally.",
            assertThrows(IllegalArgumentException.class, () -> new SettleCommand(behavior, 2).perform(sheet)).getMessage());
   }

   @Test
   public void leftAndRightEdgeGeometry() {
      SideSheetBehavior right = rightSheet();
      SideSheetDragCallback rightEdge = new SideSheetDragCallback(right, 1);
      View view = new View(RuntimeEnvironment.getApplication());
      // Left 851 lies past the midpoint 850 between 700 and 1000, which is the case the
      // near-hidden assertion covers; slide offset at 850 is (1000 - 850) / 300 = 0.5.
      view.layout(851, 0, 1151, 100);
      assertEquals(0, rightEdge.getEdgeType());
      assertEquals(700, rightEdge.getExpandedOffset());
      assertTrue(rightEdge.isNearHiddenEdge(view));
      assertEquals(0.5F, rightEdge.calculateSlideOffset(850), 0F);
      assertFalse(rightEdge.isSignificantSwipe(600, 700));
      assertTrue(rightEdge.isSignificantSwipe(-600, 100));
      // With parent width 1080 and left 780, the asserted right margin is 1080 - 780 = 300.
      right.parentWidth = 1080;
      ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(0, 0);
      rightEdge.updateSiblingMargin(params, 780, 5);
      assertEquals(300, params.rightMargin);

      // On this sheet the hidden offset is -300 and the expanded offset is 0, so at -150 the slide
      // offset is (-150 + 300) / 300 = 0.5.
      SideSheetBehavior left = new SideSheetBehavior(0);
      left.sheetWidth = 300;
      SideSheetDragCallback leftEdge = new SideSheetDragCallback(left, 0);
      assertEquals(1, leftEdge.getEdgeType());
      assertEquals(-300, leftEdge.getHiddenOffset());
      assertEquals(0, leftEdge.getExpandedOffset());
      assertEquals(0.5F, leftEdge.calculateSlideOffset(-150), 0F);
      assertTrue(leftEdge.isMovingOutward(1F));
   }

   @Test
   public void savedStateParcelKeepsStateAndSuperState() {
      SideSheetBehavior behavior = rightSheet();
      behavior.state = 3;
      // Each saved state takes the behavior's state when it is built: inner holds 3, outer holds
      // 5, and the later reset to 3 must not change them.
      SideSheetSavedState inner = new SideSheetSavedState(AbsSavedState.EMPTY_STATE, behavior);
      behavior.state = 5;
      SideSheetSavedState saved = new SideSheetSavedState(inner, behavior);
      behavior.state = 3;

      Parcel parcel = Parcel.obtain();
      saved.writeToParcel(parcel, 0);
      // The parcel is rewound so reading starts at the first byte written.
      parcel.setDataPosition(0);
      SideSheetSavedState read = SideSheetSavedState.CREATOR.createFromParcel(parcel);
      assertEquals(5, read.state);
      assertEquals(3, ((SideSheetSavedState)read.getSuperState()).state);
      assertSame(AbsSavedState.EMPTY_STATE, ((SideSheetSavedState)read.getSuperState()).getSuperState());
   }
}
