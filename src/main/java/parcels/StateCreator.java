/*
 * Rebuilds SideSheetSavedState from a parcel. Both createFromParcel forms go through the same
 * constructor; the plain form passes a null class loader.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import sidesheet.SideSheetSavedState;

/**
 * Kind 5 reads SideSheetSavedState, the only kind the sheet uses.
 */
public final class StateCreator implements Parcelable.ClassLoaderCreator<SideSheetSavedState> {
   public StateCreator(int kind) {
   }

   @Override
   public SideSheetSavedState createFromParcel(Parcel parcel) {
      return new SideSheetSavedState(parcel, null);
   }

   @Override
   public SideSheetSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
      return new SideSheetSavedState(parcel, loader);
   }

   @Override
   public SideSheetSavedState[] newArray(int size) {
      // Gives an array of nulls of the requested size, as Parcelable typed-array reads expect.
      return new SideSheetSavedState[size];
   }
}
