/*
 * Turns a layout id plus an inflated view into the matching binding object for three color-picker
 * layouts, and names the base adapters mapper as a dependency. A static table first maps each
 * known layout id to a local code from 1 to 3. The single-view lookup then checks the view's tag
 * against the expected layout tag before building the binding.
 */
package org.jraf.android.androidwearcolorpicker;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import res.BindingIds;

import java.util.ArrayList;
import java.util.List;

import databinding.ColorPickBinding;
import databinding.ColorPickItemBinding;
import databinding.ColorPickItemColorBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps layout ids to local codes 1 to 3. SparseIntArray.get returns 0 for absent keys, and both
   * lookups treat any value of 0 or below as "not handled here".
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(3);

  static {
    layoutIds.put(BindingIds.colorPickLayout, 1);
    layoutIds.put(BindingIds.colorPickItemLayout, 2);
    layoutIds.put(BindingIds.colorPickItemColorLayout, 3);
  }

  @Override
  public List collectDependencies() {
    ArrayList result = new ArrayList(1);
    // This mapper's only declared dependency is the base adapters mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // An unknown layoutId gives 0, so the tag is never read and the method falls through to null.
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case  1: {
          // The tag must match exactly. For example, colorPickLayout with tag
          // "layout/awcp_color_pick_0" yields a ColorPickBinding, and any other non-null tag
          // throws.
          if ("layout/awcp_color_pick_0".equals(tag)) {
            return new ColorPickBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for awcp_color_pick is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/awcp_color_pick_item_0".equals(tag)) {
            return new ColorPickItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for awcp_color_pick_item is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/awcp_color_pick_item_color_0".equals(tag)) {
            return new ColorPickItemColorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for awcp_color_pick_item_color is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    if(view == null || view.length == 0) {
      return null;
    }
    if(layoutIds.get(layoutId) <= 0) {
      return null;
    }
    if(view[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }
}
