/*
 * Saves a side sheet's state value together with the view's own saved state. The behavior
 * constructor captures behavior.state, writeToParcel appends it after the parent's data, and the
 * Parcel constructor reads it back in that same order.
 */
package sidesheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

import parcels.StateCreator;

import viewstate.ViewSavedState;

public final class SideSheetSavedState extends ViewSavedState {
   public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new StateCreator(5);
   public final int state;

   public SideSheetSavedState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      // This read must come after super has consumed its own data, matching the write order.
      this.state = parcel.readInt();
   }

   public SideSheetSavedState(AbsSavedState superState, SideSheetBehavior behavior) {
      super(superState);
      this.state = behavior.state;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeInt(this.state);
   }
}
