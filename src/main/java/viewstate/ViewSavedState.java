package viewstate;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

/**
 * A view's saved state that keeps the state of the class above it (the super state).
 */
public abstract class ViewSavedState extends AbsSavedState {
   protected ViewSavedState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
   }

   protected ViewSavedState(Parcelable superState) {
      super(superState);
   }
}
