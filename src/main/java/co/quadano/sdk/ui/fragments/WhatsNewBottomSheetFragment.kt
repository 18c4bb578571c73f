/*
 * Shows the app's "what's new" notes in a bottom sheet, using the shared
 * ShareGApplication.whatsNew list. The first entry fills the title and the HTML description. Any
 * later entries go to a WhatsNewBottomSheetAdapter in a RecyclerView, and an empty list dismisses
 * the sheet at once. When the dialog shows, the sheet is expanded with a peek height equal to the
 * full screen height. The close icon dismisses the sheet, and the review button opens the app's
 * store listing.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.WhatsNewBottomSheetAdapter
import co.quadano.sdk.databinding.WhatsNewBottomSheetBinding
import co.quadano.sdk.utils.Utils
import co.quadano.sdk.utils.WhatsNewObj
import co.quadano.sdk.utils.gone

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WhatsNewBottomSheetFragment : BottomSheetDialogFragment() {
    val TAG = javaClass.name

    /**
     * This is set in onCreateView; the nullable binding getter lets every view access be skipped
     * safely when it is absent.
     */
    private var _binding: WhatsNewBottomSheetBinding? = null
    private val binding get() = _binding

    var adapter: WhatsNewBottomSheetAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = WhatsNewBottomSheetBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no context attached, the adapter stays null and no items are added.
        adapter = context?.let { WhatsNewBottomSheetAdapter(it) }
        binding?.recyclerViewWhatsNew?.adapter = adapter
        // With no entries there is nothing to show, so the sheet closes right away.
        if (!ShareGApplication.whatsNew.isEmpty()) {
            binding?.tvTitle?.text = ShareGApplication.whatsNew?.get(0)?.title
            binding?.tvDescription?.let {
                Utils.setTextViewHTML(it, ShareGApplication.whatsNew?.get(0)?.descriptions,
                    requireContext())
            }

            if (ShareGApplication.whatsNew.size > 1) {
                val data = ArrayList<WhatsNewObj>()
                // With three entries, indices 1 and 2 go to the list. With a single entry, the
                // list is hidden instead.
                for (i in 1 until ShareGApplication.whatsNew.size) {
                    data.add(ShareGApplication.whatsNew[i])
                }
                adapter?.addItems(data)
            } else {
                binding?.recyclerViewWhatsNew?.gone()
            }
        } else {
            dismiss()
        }
        binding?.ivClose?.setOnClickListener {
            dismiss()
        }
        binding?.btnReview?.setOnClickListener {
            redirectPlayStore()
        }
    }

    private fun redirectPlayStore() {
        try {
            // The web store URL is tried first; if no activity can handle it, the market: scheme
            // is tried.
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().packageName)))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + requireActivity().packageName)))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { di: DialogInterface? ->
            val d = di as BottomSheetDialog?
            if (d != null) {
                setupFullHeight(d)
            }
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<FrameLayout?> = BottomSheetBehavior.from<FrameLayout?>(
                bottomSheet!!)
            // The peek height is the full display height, so the sheet opens at full size.
            behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)
        val behavior: BottomSheetBehavior<FrameLayout?> = BottomSheetBehavior.from<FrameLayout?>(
            bottomSheet!!)
        val layoutParams = bottomSheet.getLayoutParams()
        // The existing layout params are applied again unchanged; unlike the web view sheet, this
        // one does not change its height.
        bottomSheet.setLayoutParams(layoutParams)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
