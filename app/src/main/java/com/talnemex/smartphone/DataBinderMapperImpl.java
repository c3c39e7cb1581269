/*
 * Maps inflated layout resource ids to their generated binding classes for data binding. A static
 * table turns each known R.layout id into a small internal number. getDataBinder switches on that
 * number, then checks the root view's tag to pick the exact binding class, including a landscape
 * variant of the sign-in page. Reverse tables turn a layout tag back into its resource id and a
 * variable id back into its name, matching the constants in BR. Layouts not listed here yield null
 * or 0, and collectDependencies names two other mappers from library modules.
 */
package com.talnemex.smartphone;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnemex.smartphone.databinding.ActivityChangePasswordBindingImpl;
import com.talnemex.smartphone.databinding.ActivityConfirmUserV3BindingImpl;
import com.talnemex.smartphone.databinding.ActivityPageSignInBindingImpl;
import com.talnemex.smartphone.databinding.ActivityPageSignInBindingLandImpl;
import com.talnemex.smartphone.databinding.ActivityPageSignInSimpleBindingImpl;
import com.talnemex.smartphone.databinding.ActivityProfileUsersBindingImpl;
import com.talnemex.smartphone.databinding.ActivitySignUpV3BindingImpl;
import com.talnemex.smartphone.databinding.ActivitySignUpWebBindingImpl;
import com.talnemex.smartphone.databinding.ItemUserNewProfileBindingImpl;
import com.talnemex.smartphone.databinding.ItemUserProfileBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids start at 1 because SparseIntArray.get returns 0 for a missing key, so in the
   * checks below 0 can only mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYCHANGEPASSWORD = 1;

  private static final int LAYOUT_ACTIVITYCONFIRMUSERV3 = 2;

  private static final int LAYOUT_ACTIVITYPAGESIGNIN = 3;

  private static final int LAYOUT_ACTIVITYPAGESIGNINSIMPLE = 4;

  private static final int LAYOUT_ACTIVITYPROFILEUSERS = 5;

  private static final int LAYOUT_ACTIVITYSIGNUPV3 = 6;

  private static final int LAYOUT_ACTIVITYSIGNUPWEB = 7;

  private static final int LAYOUT_ITEMUSERNEWPROFILE = 8;

  private static final int LAYOUT_ITEMUSERPROFILE = 9;

  /**
   * Holds nine entries, one per layout; the two sign-in orientations share a single layout id here
   * and are told apart only by tag in getDataBinder.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_password, LAYOUT_ACTIVITYCHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_confirm_user_v3, LAYOUT_ACTIVITYCONFIRMUSERV3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_page_sign_in, LAYOUT_ACTIVITYPAGESIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_page_sign_in_simple, LAYOUT_ACTIVITYPAGESIGNINSIMPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profile_users, LAYOUT_ACTIVITYPROFILEUSERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sign_up_v3, LAYOUT_ACTIVITYSIGNUPV3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sign_up_web, LAYOUT_ACTIVITYSIGNUPWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_user_new_profile, LAYOUT_ITEMUSERNEWPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_user_profile, LAYOUT_ITEMUSERPROFILE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout not in the table this yields 0, so the whole switch is skipped and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag names the resource folder and layout of the inflated variant. Without
      // it the variant cannot be chosen, so the method throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCHANGEPASSWORD: {
          // Each case accepts only the tag strings listed, and any other tag for a known layout
          // throws IllegalArgumentException rather than falling back to a default binding.
          if ("layout/activity_change_password_0".equals(tag)) {
            return new ActivityChangePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONFIRMUSERV3: {
          if ("layout/activity_confirm_user_v3_0".equals(tag)) {
            return new ActivityConfirmUserV3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_confirm_user_v3 is invalid. Received: " + tag);
        }
        // Example: layoutId R.layout.activity_page_sign_in maps to 3. A tag of
        // layout-land/activity_page_sign_in_0 fails the first check and yields
        // ActivityPageSignInBindingLandImpl, while layout/activity_page_sign_in_0 yields
        // ActivityPageSignInBindingImpl.
        case  LAYOUT_ACTIVITYPAGESIGNIN: {
          if ("layout/activity_page_sign_in_0".equals(tag)) {
            return new ActivityPageSignInBindingImpl(component, view);
          }
          if ("layout-land/activity_page_sign_in_0".equals(tag)) {
            return new ActivityPageSignInBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_page_sign_in is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAGESIGNINSIMPLE: {
          if ("layout/activity_page_sign_in_simple_0".equals(tag)) {
            return new ActivityPageSignInSimpleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_page_sign_in_simple is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFILEUSERS: {
          if ("layout/activity_profile_users_0".equals(tag)) {
            return new ActivityProfileUsersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_users is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNUPV3: {
          if ("layout/activity_sign_up_v3_0".equals(tag)) {
            return new ActivitySignUpV3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sign_up_v3 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNUPWEB: {
          if ("layout/activity_sign_up_web_0".equals(tag)) {
            return new ActivitySignUpWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sign_up_web is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMUSERNEWPROFILE: {
          if ("layout/item_user_new_profile_0".equals(tag)) {
            return new ItemUserNewProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_user_new_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMUSERPROFILE: {
          if ("layout/item_user_profile_0".equals(tag)) {
            return new ItemUserProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_user_profile is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * For several root views only the first view's tag is checked. A known layout with an untagged
   * first view throws, and every other path, known layouts included, returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before the table is consulted, so views[0] below always
    // exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverses the layout tags: both sign-in tags give the same layout id, and a null or unknown
    // tag gives 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id without an entry, so only ids 0 to 2 produce a name.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the mappers of two other modules, the data binding base adapters and
    // com.talnemex.adapters, as dependencies of this one; each call makes a new instance of both.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.talnemex.adapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Names match the BR constants, so id 1 resolves to handler and id 2 to model.
      sKeys.put(0, "_all");
      sKeys.put(1, "handler");
      sKeys.put(2, "model");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      // Keys are the same tag strings getDataBinder compares against. A new layout needs its tag
      // here as well as in that switch and in INTERNAL_LAYOUT_ID_LOOKUP, or a lookup by tag
      // returns 0.
      sKeys.put("layout/activity_change_password_0", com.talnemex.smartphone.R.layout.activity_change_password);
      sKeys.put("layout/activity_confirm_user_v3_0", com.talnemex.smartphone.R.layout.activity_confirm_user_v3);
      sKeys.put("layout/activity_page_sign_in_0", com.talnemex.smartphone.R.layout.activity_page_sign_in);
      sKeys.put("layout-land/activity_page_sign_in_0", com.talnemex.smartphone.R.layout.activity_page_sign_in);
      sKeys.put("layout/activity_page_sign_in_simple_0", com.talnemex.smartphone.R.layout.activity_page_sign_in_simple);
      sKeys.put("layout/activity_profile_users_0", com.talnemex.smartphone.R.layout.activity_profile_users);
      sKeys.put("layout/activity_sign_up_v3_0", com.talnemex.smartphone.R.layout.activity_sign_up_v3);
      sKeys.put("layout/activity_sign_up_web_0", com.talnemex.smartphone.R.layout.activity_sign_up_web);
      sKeys.put("layout/item_user_new_profile_0", com.talnemex.smartphone.R.layout.item_user_new_profile);
      sKeys.put("layout/item_user_profile_0", com.talnemex.smartphone.R.layout.item_user_profile);
    }
  }
}
