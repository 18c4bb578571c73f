package co.quadano.sdk.ui.fragments;

import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.crypto.UI.CryptoPaymentBottomSheet;
import co.quadano.sdk.pojo.InAppPurchasePackItems;

/**
 * The "Crypto Pay" tab: the same prepaid packs as InAppPurchaseFragment, a chosen pack paid in
 * crypto through CryptoPaymentBottomSheet.
 */
public class BuyCreditBasedCrypto extends InAppPurchaseFragment {

    @Override
    protected void pay(InAppPurchasePackItems item) {
        // The pack is passed through this shared field; the sheet is given no arguments.
        ShareGApplication.selectedPurchasePack = item;
        // The child manager ties the sheet to this fragment.
        new CryptoPaymentBottomSheet().show(getChildFragmentManager(), null);
    }
}
