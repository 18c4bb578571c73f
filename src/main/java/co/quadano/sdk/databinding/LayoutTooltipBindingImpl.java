/*
 * Fills a tooltip layout from a tooltip view state using data binding. The constructor collects
 * the inflated views into a ten-slot array, passes the typed ones to the superclass, clears their
 * tags and marks everything dirty. setTooltipViewState sets dirty bit 0x1 and invalidateAll sets
 * bit 0x2, and each then requests a rebind. executeBindings takes and clears the dirty mask under
 * a lock, reads each state getter once and writes visibility, arrow margins, background color,
 * texts and tints to the views.
 */
package co.quadano.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import co.quadano.sdk.BR;
import co.quadano.sdk.R;

public class LayoutTooltipBindingImpl extends LayoutTooltipBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that have an id but no binding expression to their slot in the bindings array.
     * Slot 8 becomes the card and slot 9 the title RelativeLayout passed to the superclass.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.card_content, 8);
        sViewsWithIds.put(R.id.title_view, 9);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Slot 2 is the inner container, whose background executeBindings sets from the state's
     * background color.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView2;

    public LayoutTooltipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private LayoutTooltipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass constructor's parameter order. The 0 is the count
        // of observed local fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (co.quadano.sdk.showcase.util.RoboticMediumTextview) bindings[4]
            , (co.quadano.sdk.showcase.util.RoboticTextview) bindings[5]
            , (co.quadano.sdk.showcase.util.RoboticMediumTextview) bindings[3]
            , (android.widget.RelativeLayout) bindings[9]
            );
        // Tags are cleared once mapBindings has used them to locate the views.
        this.imageViewBottomArrow.setTag(null);
        this.imageViewTooltipClose.setTag(null);
        this.imageViewTopArrow.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.textViewTooltipCount.setTag(null);
        this.textViewTooltipDescription.setTag(null);
        this.textViewTooltipTitle.setTag(null);
        setRootTag(root);
        // Makes the first executeBindings write every view, even if no state is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any earlier bit is absorbed. This is harmless
                // because both 0x1 and 0x2 fall in the 0x3 mask that triggers a full pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // tooltipViewState is the only variable. Any other id returns false, so the caller knows
        // this layout does not declare it.
        if (BR.tooltipViewState == variableId) {
            setTooltipViewState((co.quadano.sdk.showcase.ui.tooltip.TooltipViewState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTooltipViewState(@Nullable co.quadano.sdk.showcase.ui.tooltip.TooltipViewState TooltipViewState) {
        // The field is written before the dirty bit, so the pass requested below reads the new
        // state.
        this.mTooltipViewState = TooltipViewState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.tooltipViewState);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed local fields, no field change can ever mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is read and reset under the same lock the setters use. A change arriving
        // mid-pass therefore sets a fresh bit and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int tooltipViewStateCloseButtonVisibility = 0;
        java.lang.Integer tooltipViewStateArrowPercentage = null;
        int tooltipViewStateArrowMargin = 0;
        java.lang.String tooltipViewStateCountText = null;
        java.lang.String tooltipViewStateDescriptionText = null;
        java.lang.String tooltipViewStateTitleText = null;
        co.quadano.sdk.showcase.ui.tooltip.TooltipViewState tooltipViewState = mTooltipViewState;
        int tooltipViewStateTopArrowVisibility = 0;
        int tooltipViewStateBackground = 0;
        int tooltipViewStateCloseButtonColor = 0;
        int tooltipViewStateBottomArrowVisibility = 0;

        // After setTooltipViewState the mask is 0x1, and 0x1 & 0x3 is nonzero. After invalidateAll
        // it is 0x2, with the same result. Either bit causes every getter to be read.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null state, every int stays 0 and every string and the percentage stay
                // null. Visibilities become View.VISIBLE, texts are cleared and the background
                // color is 0, which is fully transparent.
                if (tooltipViewState != null) {
                    // read tooltipViewState.closeButtonVisibility
                    tooltipViewStateCloseButtonVisibility = tooltipViewState.getCloseButtonVisibility();
                    // read tooltipViewState.arrowPercentage
                    tooltipViewStateArrowPercentage = tooltipViewState.getArrowPercentage();
                    // read tooltipViewState.arrowMargin
                    tooltipViewStateArrowMargin = tooltipViewState.getArrowMargin();
                    // read tooltipViewState.topArrowVisibility
                    tooltipViewStateTopArrowVisibility = tooltipViewState.getTopArrowVisibility();
                    // read tooltipViewState.backgroundColor
                    tooltipViewStateBackground = tooltipViewState.getBackgroundColor();
                    // read tooltipViewState.closeButtonColor
                    tooltipViewStateCloseButtonColor = tooltipViewState.getCloseButtonColor();
                    // read tooltipViewState.countText
                    tooltipViewStateCountText = tooltipViewState.getCountText();
                    // read tooltipViewState.descriptionText
                    tooltipViewStateDescriptionText = tooltipViewState.getDescriptionText();
                    // read tooltipViewState.titleText
                    tooltipViewStateTitleText = tooltipViewState.getTitleText();
                    // read tooltipViewState.bottomArrowVisibility
                    tooltipViewStateBottomArrowVisibility = tooltipViewState.getBottomArrowVisibility();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.imageViewBottomArrow.setVisibility(tooltipViewStateBottomArrowVisibility);
            // Both arrows receive the same margin and percentage, so whichever one is visible is
            // placed by the same values.
            co.quadano.sdk.showcase.ui.binding.BindingSetter.layoutMarginStart(this.imageViewBottomArrow, tooltipViewStateArrowMargin, tooltipViewStateArrowPercentage);
            this.imageViewTooltipClose.setVisibility(tooltipViewStateCloseButtonVisibility);
            this.imageViewTopArrow.setVisibility(tooltipViewStateTopArrowVisibility);
            co.quadano.sdk.showcase.ui.binding.BindingSetter.layoutMarginStart(this.imageViewTopArrow, tooltipViewStateArrowMargin, tooltipViewStateArrowPercentage);
            // The int color is wrapped in a drawable for the container. The arrows are tinted with
            // this same color below.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView2, androidx.databinding.adapters.Converters.convertColorToDrawable(tooltipViewStateBackground));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewTooltipCount, tooltipViewStateCountText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewTooltipDescription, tooltipViewStateDescriptionText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewTooltipTitle, tooltipViewStateTitleText);
            // ImageView.setImageTintList exists only from API 21, so on older builds the arrows
            // and close button keep their drawable colors.
            if(getBuildSdkInt() >= 21) {

                this.imageViewBottomArrow.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(tooltipViewStateBackground));
                this.imageViewTooltipClose.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(tooltipViewStateCloseButtonColor));
                this.imageViewTopArrow.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(tooltipViewStateBackground));
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): tooltipViewState
        flag 1 (0x2L): null
    flag mapping end*/
}
