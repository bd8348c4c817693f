/*
 * Connects to Play Billing when built and, once connected, loads both subscriptions' details and
 * the purchases the user already owns. The details fill the price strings and productDetails,
 * which purchase needs before it can open Play's purchase sheet. Outcomes of that sheet arrive in
 * onPurchasesUpdated, which acknowledges new purchases, sets isSubscribed and runs the
 * setOnSubscribe callback.
 */
package eu.quatera.transparentnote.viewmodels

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The Pro subscription on Google Play Billing: the yearly and monthly prices, the purchase flows,
 * and whether the user has subscribed.
 */
class SubscriptionViewModel(private val activity: ComponentActivity) : ViewModel(), PurchasesUpdatedListener {
    companion object {
        const val YEARLY_PRODUCT_ID = "pro_yearly"
        const val MONTHLY_PRODUCT_ID = "pro_monthly"
    }

    /**
     * Starts false and is only ever set to true, either by an owned purchase found at setup or by
     * a new one.
     */
    val isSubscribed = MutableStateFlow(false)
    /**
     * Empty until Play's details arrive, and left empty when an offer has no pricing phase.
     */
    var annualPrice by mutableStateOf("")
    var monthlyPrice by mutableStateOf("")

    /**
     * A no-op until set, so a purchase made before setOnSubscribe is called still marks the user
     * subscribed.
     */
    private var onSubscribe: () -> Unit = {}
    private val productDetails = mutableMapOf<String, ProductDetails>()

    /**
     * This object is the purchases listener, so the outcome of every billing flow reaches
     * onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Both queries wait for a successful setup; with any other response code, no
                // prices or earlier purchases load.
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    queryProductDetails()
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun setOnSubscribe(callback: () -> Unit) {
        onSubscribe = callback
    }

    fun purchase1Year() = purchase(YEARLY_PRODUCT_ID)

    fun purchase1Month() = purchase(MONTHLY_PRODUCT_ID)

    private fun purchase(productId: String) {
        // Nothing to buy until Play has sent the product's details
        val details = productDetails[productId] ?: return
        // The first offer is the one bought, the same one whose price is shown; a product with no
        // offer cannot be bought.
        val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).setOfferToken(offerToken).build()
        )).build()
        // The result of the purchase comes back through onPurchasesUpdated, not from this call.
        billingClient.launchBillingFlow(activity, params)
    }

    private fun queryProductDetails() {
        val products = listOf(YEARLY_PRODUCT_ID, MONTHLY_PRODUCT_ID).map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(ProductType.SUBS).build()
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { _, detailsList ->
            for (details in detailsList) {
                productDetails[details.productId] = details
                val price = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: ""
                // Any id other than the yearly one is taken as monthly; only the two ids above are
                // queried.
                if (details.productId == YEARLY_PRODUCT_ID) annualPrice = price else monthlyPrice = price
            }
        }
    }

    private fun queryPurchases() {
        // Finds subscriptions already owned, so a subscriber is recognised at each start without
        // buying again; pending ones do not count.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.SUBS).build()) { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK && purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                isSubscribed.value = true
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancelled and failed flows leave every state untouched.
        if (billingResult.responseCode != BillingResponseCode.OK) return
        // A null list counts as empty, and pending purchases are left out.
        val purchased = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        // Only unacknowledged purchases are acknowledged; Play refunds purchases that are not
        // acknowledged in time.
        purchased.filterNot { it.isAcknowledged }.forEach { purchase ->
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {}
        }
        // The callback leaves the subscription screen, so it runs once however many purchases came
        if (purchased.isNotEmpty()) {
            // Set before the callback, so code run by onSubscribe already sees the subscription.
            isSubscribed.value = true
            onSubscribe()
        }
    }
}
