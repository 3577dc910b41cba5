// Stand-in for the store billing client the vendor union SDK hands a created order to. There is
// no store here, so the purchase flow answers unpaid; only a test may install a flow that pays.
package com.nd.union;

import android.app.Activity;

import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;

public final class UnionBilling {
    /** Answers (0, purchase data) when the order was paid, else a non-zero code. */
    public interface PurchaseFlow {
        void purchase(Activity activity, UnionPayInfo payInfo, UnionOrderInfo order, UnionCallback<String> result);
    }

    /** No store is reachable: nothing is ever paid. */
    private static final PurchaseFlow UNPAID = (activity, payInfo, order, result) -> {
        result.setMessage("billing unavailable: order " + order.orderId + " not paid");
        result.callback(-3, null);
    };

    private static PurchaseFlow flow = UNPAID;

    private UnionBilling() {
    }

    /** null restores the unpaid flow. */
    public static void setPurchaseFlow(PurchaseFlow purchaseFlow) {
        flow = purchaseFlow == null ? UNPAID : purchaseFlow;
    }

    static void purchase(Activity activity, UnionPayInfo payInfo, UnionOrderInfo order, UnionCallback<String> result) {
        flow.purchase(activity, payInfo, order, result);
    }
}
