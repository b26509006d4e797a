package com.google.android.material.sidesheet;

import android.view.View;

import java.lang.ref.WeakReference;

import sidesheet.SideSheetDragCallback;

import support.SheetEdgeBase;

/**
 * A side sheet's state and measurements. States: 1 dragging, 2 settling, 3 expanded, 5 hidden.
 */
public class SideSheetBehavior {
   public int state = 5;
   /** How far a fling's velocity carries the sheet. */
   public float hideFriction = 0.1F;
   public int sheetWidth;
   public int parentWidth;
   public int parentInnerEdge;
   /** The margin on the sheet's inner side. */
   public int innerMargin;
   /** The sheet's view, once laid out. */
   public WeakReference<View> viewRef;
   /** The edge geometry: edge 0 is the left edge, any other the right edge. */
   public final SheetEdgeBase edgeGeometry;

   public SideSheetBehavior(int edge) {
      this.edgeGeometry = new SideSheetDragCallback(this, edge);
   }

   public void setStateInternal(int state) {
      this.state = state;
   }
}
