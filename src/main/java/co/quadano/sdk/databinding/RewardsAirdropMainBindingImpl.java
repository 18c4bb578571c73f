/*
 * Concrete binding for the rewards airdrop layout. A static table maps thirteen view IDs to slot
 * numbers. mapBindings fills a fourteen-slot array from the view tree, and the private constructor
 * casts each slot into the matching field of RewardsAirdropMainBinding. The binding has no
 * variables or observed fields, so the dirty-flag cycle only marks itself dirty, requests a rebind
 * and clears the flag again. mDirtyFlags is the one mutable field, and it is read and written only
 * under this object's lock.
 */
package co.quadano.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.google.android.material.tabs.TabLayout;

public class RewardsAirdropMainBindingImpl extends RewardsAirdropMainBinding  {

    /**
     * Null because this layout has no included layouts for mapBindings to expand.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view ID to its slot in the bindings array; slot 0 is left for the root, so the
        // thirteen IDs take slots 1 to 13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_lay, 1);
        sViewsWithIds.put(R.id.action_view, 2);
        sViewsWithIds.put(R.id.iv_back, 3);
        sViewsWithIds.put(R.id.tvBannerMessage, 4);
        sViewsWithIds.put(R.id.banner_view, 5);
        sViewsWithIds.put(R.id.tvQuestEndTime, 6);
        sViewsWithIds.put(R.id.tvLevel, 7);
        sViewsWithIds.put(R.id.tvQuesReward, 8);
        sViewsWithIds.put(R.id.tvAirDropMessage, 9);
        sViewsWithIds.put(R.id.userLevelTag, 10);
        sViewsWithIds.put(R.id.payment_options, 11);
        sViewsWithIds.put(R.id.tabs, 12);
        sViewsWithIds.put(R.id.viewPager, 13);
    }
    /**
     * The root LinearLayout of the layout, taken from slot 0.
     */
    @NonNull
    private final LinearLayout mboundView0;

    public RewardsAirdropMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the slot count: the root at index 0 plus the thirteen IDs in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private RewardsAirdropMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are registered, which matches
        // onFieldChange always returning false. Each slot index below matches its entry in
        // sViewsWithIds; for example, slot 2 is action_view and becomes actionView.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[2]
            , (CardView) bindings[5]
            , (RelativeLayout) bindings[1]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[11]
            , (TabLayout) bindings[12]
            , (RoboticTextview) bindings[9]
            , (RoboticMediumTextview) bindings[4]
            , (RoboticMediumTextview) bindings[7]
            , (RoboticMediumTextview) bindings[8]
            , (RoboticMediumTextview) bindings[6]
            , (ImageView) bindings[10]
            , (ViewPager2) bindings[13]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's tag once mapping is done; setRootTag then records this binding on the
        // root view so the library can later return it for that view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last so that the first executeBindings runs only after every field has been
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the flag, so the all-ones starting value is replaced by
                // the single bit 1.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings through the library; executeBindings then resets mDirtyFlags
        // to 0.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero from construction until the first executeBindings, and again after each
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flags, since no expressions or variables are bound to views in this
        // layout.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then sets it to 1, and
     * executeBindings sets it to 0.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
