/*
 * Moves a side sheet to a requested state when performed on a view. It rejects states 1 and 2 and
 * stores the state directly when the sheet has no live view. Otherwise it runs a StateTask at once
 * or posts it until a pending layout finishes.
 */
package sidesheet;

import accessibility.ViewCommand;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

import tasks.StateTask;

public final class SettleCommand implements ViewCommand {
   public final SideSheetBehavior behavior;
   public final int targetState;

   public SettleCommand(SideSheetBehavior behavior, int targetState) {
      this.behavior = behavior;
      this.targetState = targetState;
   }

   @Override
   public boolean perform(View view) {
      SideSheetBehavior sheetBehavior = this.behavior;
      int state = this.targetState;
      // States 1 and 2 are dragging and settling, as the exception message names them, and this
      // command never sets them.
      if (state != 1 && state != 2) {
         Reference viewRef = sheetBehavior.viewRef;
         if (viewRef != null && viewRef.get() != null) {
            View sheetView = sheetBehavior.viewRef.get();
            StateTask task = new StateTask(sheetBehavior, state, 1);
            ViewParent parent = sheetView.getParent();
            // Wait for the pending layout pass before applying the state.
            if (parent != null && parent.isLayoutRequested()) {
               // Posting needs an attached view; a detached view falls through and the task runs
               // at once.
               if (sheetView.isAttachedToWindow()) {
                  sheetView.post(task);
                  return true;
               }
            }

            task.run();
            return true;
         }

         // With no live view there is nothing to lay out, so only the behavior's stored state
         // changes.
         sheetBehavior.setStateInternal(state);
         return true;
      } else {
         StringBuilder message = new StringBuilder("STATE_");
         String stateName;
         if (state == 1) {
            stateName = "DRAGGING";
         } else {
            stateName = "SETTLING";
         }

         message.append(stateName);
         message.append(" should not be set externally.");
         throw new IllegalArgumentException(message.toString());
      }
   }
}
