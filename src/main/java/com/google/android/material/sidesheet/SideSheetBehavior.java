package com.google.android.material.sidesheet;

import android.view.View;

import java.lang.ref.WeakReference;

import sidesheet.SideSheetDragCallback;

import support.SheetEdgeBase;

/**
 * A side sheet's state and measurements. States: 1 dragging, 2 settling, 3 expanded, 5 hidden.
 */
public class SideSheetBehavior {
   /** The state. */
   public int h = 5;
   /** Hide friction: how far a fling's velocity carries the sheet. */
   public float k = 0.1F;
   /** The sheet's width. */
   public int l;
   /** The parent's width. */
   public int m;
   /** The parent's inner edge. */
   public int n;
   /** The margin on the sheet's inner side. */
   public int o;
   /** The sheet's view, once laid out. */
   public WeakReference<View> p;
   /** The edge geometry: edge 0 is the left edge, any other the right edge. */
   public final SheetEdgeBase edgeGeometry;

   public SideSheetBehavior(int edge) {
      this.edgeGeometry = new SideSheetDragCallback(this, edge);
   }

   public void r(int state) {
      this.h = state;
   }
}
