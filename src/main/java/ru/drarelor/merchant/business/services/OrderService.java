/*
 * Fetches order data from the payment server for a device identified by its id and hash. Each
 * order lookup first asks Network whether the connection is available. If it is not, the lookup
 * returns a bare ResponseBase carrying that status and sends nothing. Otherwise the order number
 * is trimmed and wrapped in an OrderRequest, then Connector posts it to the order URL from
 * RequestHelper. The parsed reply goes through getResult from ServiceBase before it reaches the
 * caller. The context given at construction serves every network check, URL lookup and request.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.RequestHelper;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.order.Invoice;
import ru.drarelor.merchant.business.domain.order.InvoiceResponse;
import ru.drarelor.merchant.business.domain.order.OrderRequest;
import ru.drarelor.merchant.business.domain.order.OrderResponse;
import ru.drarelor.merchant.business.domain.order.OrderShopResponse;

public class OrderService extends ServiceBase {
    /**
     * Keeps the no-argument constructor private, so outside code can only build the service with a
     * Context.
     */
    @SuppressWarnings("unused")
    private OrderService() {
        super();
    }

    public OrderService(Context context) {
        this.context = context;
    }

    /**
     * numOrder must not be null, because it is trimmed before use; for example " 1042 " is sent,
     * and written onto the returned order, as "1042".
     */
    public ResponseBase getOrderInfo(String deviceId, String deviceHash, String numOrder) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            numOrder = numOrder.trim();
            result = Connector.execute( context,
                                        RequestHelper.PAYMENT_GET_ORDER_URL(context),
                                        new OrderRequest(deviceId, deviceHash, numOrder).toString(),
                                        OrderResponse.class );
            
            /* Keep the requested order number on the returned order. */
            OrderResponse orderResponse = (OrderResponse) result;
            // The reply and its order may each be null; in that case nothing is copied and the
            // reply goes on unchanged.
            if ((orderResponse != null) && (orderResponse.order != null))
                orderResponse.order.numOrder = numOrder;
            
            result = getResult(result);
        }
        return result;
    }

    /**
     * Posts the same OrderRequest to the same order URL as getOrderInfo, but parses the reply as
     * OrderShopResponse and does not copy the order number onto it.
     */
    public ResponseBase getOrderShopInfo(String deviceId, String deviceHash, String numOrder) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            numOrder = numOrder.trim();
            result = Connector.execute( context,
                                        RequestHelper.PAYMENT_GET_ORDER_URL(context),
                                        new OrderRequest(deviceId, deviceHash, numOrder).toString(),
                                        OrderShopResponse.class);
            result = getResult(result);
        }
        return result;
    }

    public ResponseBase getInvoiceInfo(String deviceId, String deviceHash, String numOrder) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            numOrder = numOrder.trim();

            ///// test
            InvoiceResponse test = new InvoiceResponse();
            test.id = numOrder;
            test.items = new ArrayList<Invoice>();

            Invoice invoice = new Invoice();
            invoice.name = "name";
            invoice.articulus = "articulus";
            invoice.quantity = 2d;
            invoice.oneUnitCost = 200d;
            test.items.add(invoice);

            Invoice invoice2 = new Invoice();
            invoice2.name = "name2";
            invoice2.articulus = "articulus2";
            invoice2.quantity = 5d;
            invoice2.oneUnitCost = 400d;
            test.items.add(invoice2);

            result = getResult(test);
        }
        return result;
    }
}
