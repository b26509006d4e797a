package tasks;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Settles the sheet: moves its live view to the target state's offset (expanded for state 3,
 * hidden otherwise) and sets the state.
 */
public final class StateTask implements Runnable {
   public final SideSheetBehavior behavior;
   public final int state;

   /**
    * Kind 1 is the settle task, the only one the sheet runs.
    */
   public StateTask(SideSheetBehavior behavior, int state, int kind) {
      this.behavior = behavior;
      this.state = state;
   }

   @Override
   public void run() {
      View view = this.behavior.viewRef != null ? this.behavior.viewRef.get() : null;
      if (view != null) {
         int offset = this.state == 3 ? this.behavior.edgeGeometry.getExpandedOffset() : this.behavior.edgeGeometry.getHiddenOffset();
         view.offsetLeftAndRight(offset - view.getLeft());
      }

      this.behavior.setStateInternal(this.state);
   }
}
