/*
 * Concrete binding for layout_showcase that maps seven views from the inflated tree and pushes the
 * two state objects into them. Each setter stores its state, sets a dirty bit (0x1 tooltip, 0x2
 * showcase) and requests a rebind. executeBindings later takes and clears the bits under the lock
 * and updates only views that depend on what changed. invalidateAll sets bit 0x4 so the pass after
 * construction applies everything. Tooltip state drives button visibilities, the next text and the
 * tooltip view, while tooltip placement needs both states.
 */
package co.quadano.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import co.quadano.sdk.BR;

@SuppressWarnings("deprecation")
public class LayoutShowcaseBindingImpl extends LayoutShowcaseBinding {

    /**
     * Both tables are null, so mapBindings collects views only through their binding tags, with no
     * included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final co.quadano.sdk.showcase.ui.tooltip.TooltipView mboundView1;
    @NonNull
    private final co.quadano.sdk.showcase.util.RoboticMediumTextview mboundView6;

    public LayoutShowcaseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 sizes the bindings array; the constructor reads indices 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private LayoutShowcaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields means no observable fields are tracked; indices 4, 5, 3 and 2 feed
        // tvEmpty, tvNext, tvPreview and tvSkip.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (co.quadano.sdk.showcase.util.RoboticMediumTextview) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag used during mapping once the view is captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (co.quadano.sdk.showcase.ui.tooltip.TooltipView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView6 = (co.quadano.sdk.showcase.util.RoboticMediumTextview) bindings[6];
        this.mboundView6.setTag(null);
        this.tvEmpty.setTag(null);
        this.tvNext.setTag(null);
        this.tvPreview.setTag(null);
        this.tvSkip.setTag(null);
        // Marks the root so the binding can be found again from its view.
        setRootTag(root);
        // Runs last so the first pass sees every view assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside both masks 0x5 and 0x7, so the next pass rewrites every bound
                // view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown variable id leaves state untouched and returns false.
        if (BR.tooltipViewState == variableId) {
            setTooltipViewState((co.quadano.sdk.showcase.ui.tooltip.TooltipViewState) variable);
        }
        else if (BR.showcaseViewState == variableId) {
            setShowcaseViewState((co.quadano.sdk.showcase.ui.showcase.ShowcaseViewState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTooltipViewState(@Nullable co.quadano.sdk.showcase.ui.tooltip.TooltipViewState TooltipViewState) {
        this.mTooltipViewState = TooltipViewState;
        synchronized(this) {
            // OR keeps a pending showcase bit from being lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.tooltipViewState);
        super.requestRebind();
    }
    public void setShowcaseViewState(@Nullable co.quadano.sdk.showcase.ui.showcase.ShowcaseViewState ShowcaseViewState) {
        this.mShowcaseViewState = ShowcaseViewState;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.showcaseViewState);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock lets a setter that runs during this pass set
            // bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults apply when a state is null: 0 equals View.VISIBLE, so with no tooltip state all
        // four buttons show.
        int tooltipViewStateNextButtonVisibility = 0;
        int tooltipViewStatePreviousButtonVisibility = 0;
        java.lang.String tooltipViewStateNextActionText = null;
        int tooltipViewStateSkipButtonVisibility = 0;
        co.quadano.sdk.showcase.ui.tooltip.TooltipViewState tooltipViewState = mTooltipViewState;
        co.quadano.sdk.showcase.ui.tooltip.ArrowPosition tooltipViewStateArrowPosition = null;
        co.quadano.sdk.showcase.ui.showcase.ShowcaseViewState showcaseViewState = mShowcaseViewState;
        int showcaseViewStateMargin = 0;

        if ((dirtyFlags & 0x7L) != 0) {


            // Only the tooltip bit or full invalidation triggers these reads; a showcase-only
            // change (0x2) skips them.
            if ((dirtyFlags & 0x5L) != 0) {

                if (tooltipViewState != null) {
                    // read tooltipViewState.nextButtonVisibility
                    tooltipViewStateNextButtonVisibility = tooltipViewState.getNextButtonVisibility();
                    // read tooltipViewState.previousButtonVisibility
                    tooltipViewStatePreviousButtonVisibility = tooltipViewState.getPreviousButtonVisibility();
                    // read tooltipViewState.nextActionText
                    tooltipViewStateNextActionText = tooltipViewState.getNextActionText();
                    // read tooltipViewState.skipButtonVisibility
                    tooltipViewStateSkipButtonVisibility = tooltipViewState.getSkipButtonVisibility();
                }
            }
            // Read on any dirty bit, because placement below needs it even when only the showcase
            // state changed.
            if (tooltipViewState != null) {
                // read tooltipViewState.arrowPosition
                tooltipViewStateArrowPosition = tooltipViewState.getArrowPosition();
            }
            if (showcaseViewState != null) {
                // read showcaseViewState.margin
                showcaseViewStateMargin = showcaseViewState.getMargin();
            }
        }
        // Example: after only setShowcaseViewState, dirtyFlags is 0x2; 0x2 & 0x5 is 0, so this
        // block is skipped, while 0x2 & 0x7 is nonzero, so placement still runs.
        if ((dirtyFlags & 0x5L) != 0) {

            co.quadano.sdk.showcase.ui.binding.BindingSetter.setTooltipViewState(this.mboundView1, tooltipViewState);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, tooltipViewStateNextActionText);
            // tvEmpty follows the previous-button visibility, the same value as tvPreview.
            this.tvEmpty.setVisibility(tooltipViewStatePreviousButtonVisibility);
            this.tvNext.setVisibility(tooltipViewStateNextButtonVisibility);
            this.tvPreview.setVisibility(tooltipViewStatePreviousButtonVisibility);
            this.tvSkip.setVisibility(tooltipViewStateSkipButtonVisibility);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Margin is 0 when the showcase state is null, and the arrow position is null when the
            // tooltip state is null.
            co.quadano.sdk.showcase.ui.binding.BindingSetter.placeTooltip(this.mboundView1, showcaseViewStateMargin, tooltipViewStateArrowPosition);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): tooltipViewState
        flag 1 (0x2L): showcaseViewState
        flag 2 (0x4L): null
    flag mapping end*/
}
