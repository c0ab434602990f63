package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain.print.Receipt4PrintResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4Print;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4PrintResponse;
import ru.drarelor.merchant.business.domain.report.CloseShiftResponse;
import ru.drarelor.merchant.business.domain.report.NonNullableSum;
import ru.drarelor.merchant.business.domain.report.Operation;
import ru.drarelor.merchant.business.domain.report.Report;
import ru.drarelor.merchant.business.domain.report.ReportResponse;
import ru.drarelor.merchant.business.domain.report.Shift;
import ru.drarelor.merchant.business.domain.report.ShiftReportsResponse;
import ru.drarelor.merchant.business.domain.report.TicketOperation;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Stand-in for the backend's receipt and report calls (ReportService, PrintService).
 * Routes: /payments/PutReceipt, /payments/printReceipt, /payments/printTerminalReceipt, /payments/printXReport, /payments/printZReport, /payments/closeShift, /history/ZReports
 * (the app never calls /payments/createreceipt4payment or createreceipt4cash: PrintService has no caller).
 * Receipts are made from a kept operation (a server receipt, through the OFD, gets the next
 * receipt number of the device: a sale's receipt once, its void or refund receipt once more);
 * a printer's receipt numbers are kept with its payment. A device's
 * shift holds its operations from the previous shift's close; reports sum its approved ones.
 */
public class PrintApi {

    static void install(final Backend b) {
        b.on("/payments/PutReceipt", req -> {
            Store.Device d = req.device();
            Store.Op op = op(b.store, d, req.param("Payment"));
            if (op.receiptNum != null) return fail(APIResult.transaction_already_fiscalizated, null);
            op.receiptNum = req.param("Num");
            op.receiptDocNum = req.param("DocNum");
            op.ptk = req.param("PTK");
            return ok(new Receipt4PrintResponse());
        });
        b.on("/payments/printReceipt", req -> {
            Store.Device d = req.device();
            Store.Op op = op(b.store, d, req.param("payment"));
            int type = Integer.parseInt(req.param("type"));
            boolean back = type >= ReceiptType.refundCard.value() && type <= ReceiptType.voidCash.value();
            synchronized (b.store) {
                if (back && op.returnReceiptNum == null) op.returnReceiptNum = String.valueOf(++d.receipts);
                if (!back && op.receiptNum == null) op.receiptNum = String.valueOf(++d.receipts);
            }
            Receipt4PrintResponse r = ok(new Receipt4PrintResponse());
            Receipt4Print p = r.receipt4Print = new Receipt4Print();
            p.num = back ? op.returnReceiptNum : op.receiptNum;
            p.amount = op.amount;
            p.dateTime = op.time;
            p.company = "Company " + d.payCode;
            p.cashRegisterId = d.ofd == OFDStatus.REGISTERED ? d.id : 0;
            p.items = new ArrayList<>(Collections.singletonList(new ReceiptItem(op.description, op.amount, 1)));
            return r;
        });
        b.on("/payments/printTerminalReceipt", req -> {
            Store.Op op = op(b.store, req.device(), req.param("Payment"));
            TerminalReceipt4PrintResponse r = ok(new TerminalReceipt4PrintResponse());
            r.terminalReceipt4Print = new TerminalReceipt4Print();
            r.terminalReceipt4Print.text = (op.kind == Store.Kind.refund ? "REFUND" : "PAYMENT") + " " + op.id + "\n" + op.cardType
                    + " " + op.maskedCardNumber + "\nAUTH CODE " + op.authCode + "\nAMOUNT " + String.format("%.2f", op.amount) + "\n";
            return r;
        });
        b.on("/payments/printXReport", req -> report(new ReportResponse(), b.store, req, false));
        b.on("/payments/printZReport", req -> report(new ReportResponse(), b.store, req, false));
        b.on("/payments/closeShift", req -> report(new CloseShiftResponse(), b.store, req, true));
        b.on("/history/ZReports", req -> {
            Store.Device d = req.device();
            ShiftReportsResponse r = ok(new ShiftReportsResponse());
            r.shifts = new ArrayList<>();
            for (Store.Shift s : shifts(b.store, d)) {
                Shift x = new Shift();
                x.shiftNumber = s.number;
                x.startDateTime = s.opened;
                x.endDateTime = s.closed;
                r.shifts.add(x);
            }
            return r;
        });
    }

    /** The device's operation with that id; any other is refused. */
    private static Store.Op op(Store s, Store.Device d, String id) {
        return s.op(d.id, id, null, fail(APIResult.server_error, "Unknown payment"));
    }

    /** The device's shifts in order; the last is open (one is opened when there is none). */
    private static List<Store.Shift> shifts(Store s, Store.Device d) {
        List<Store.Shift> out = new ArrayList<>();
        synchronized (s) {
            for (Store.Shift x : s.shifts) {
                if (x.device == d.id) out.add(x);
            }
            if (out.isEmpty() || out.get(out.size() - 1).closed != null) {
                Store.Shift x = new Store.Shift();
                x.device = d.id;
                x.number = out.size() + 1;
                if (!out.isEmpty()) x.opened = out.get(out.size() - 1).closed;
                for (Store.Op o : s.ops) {
                    if (out.isEmpty() && o.device == d.id && o.time.before(x.opened)) x.opened = o.time;
                }
                s.shifts.add(x);
                out.add(x);
            }
        }
        return out;
    }

    /**
     * The report of the first shift not closed before the request's dateTime (seconds; the open one without it):
     * sales (type 2) and refunds (type 3), cash (0) and card (1); close ends the open shift first.
     */
    private static ReportResponse report(ReportResponse r, Store s, Backend.Req req, boolean close) {
        Store.Device d = req.device();
        List<Store.Shift> all = shifts(s, d);
        Store.Shift shift = all.get(all.size() - 1);
        for (int i = all.size() - 1; i >= 0 && req.param("dateTime") != null; i--) {
            Date closed = all.get(i).closed;
            if (closed == null || closed.getTime() >= Long.parseLong(req.param("dateTime")) * 1000) shift = all.get(i);
        }
        if (close) all.get(all.size() - 1).closed = new Date();
        Report p = ok(r).report = new Report();
        p.shiftNumber = shift.number;
        p.dateTime = shift.closed != null ? shift.closed : new Date();
        p.operations = new ArrayList<>();
        p.ticketOperations = new ArrayList<>();
        for (int type = 2; type <= 3; type++) {
            Operation o = new Operation();
            TicketOperation t = new TicketOperation();
            o.type = t.type = type;
            t.payments = new ArrayList<>();
            for (int pay = 0; pay <= 1; pay++) {
                NonNullableSum n = new NonNullableSum();
                n.type = pay;
                synchronized (s) {
                    for (Store.Op op : s.ops) {
                        boolean refund = op.kind == Store.Kind.refund || op.kind == Store.Kind.cashRefund;
                        boolean cash = op.kind == Store.Kind.cash || op.kind == Store.Kind.cashRefund;
                        if (op.device == d.id && op.state == Store.State.approved && op.kind != Store.Kind.chargeback && refund == (type == 3) && cash == (pay == 0)
                                && !op.time.before(shift.opened) && (shift.closed == null || op.time.before(shift.closed))) {
                            n.count++;
                            n.sum += op.amount;
                        }
                    }
                }
                o.count += n.count;
                o.sum += n.sum;
                t.ticketsCount += n.count;
                t.ticketsSum += n.sum;
                t.payments.add(n);
            }
            p.operations.add(o);
            p.ticketOperations.add(t);
        }
        return r;
    }
}
