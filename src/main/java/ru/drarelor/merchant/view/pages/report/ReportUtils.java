/*
 * Builds the lines of a printed shift report as a list of strings. Each public generator adds one
 * header line naming the report kind and the shift number, then generateBody appends an optional
 * timestamp, a register-id line and label/value pairs read from the Report. The report's lists are
 * first indexed by their type field through the getMap helpers, and a missing entry prints as
 * zero. Sections for ticket operations, money placements and the total result are added only when
 * the matching list is non-null, so the number of lines varies from report to report.
 */
package ru.drarelor.merchant.view.pages.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.report.MoneyPlacement;
import ru.drarelor.merchant.business.domain.report.NonNullableSum;
import ru.drarelor.merchant.business.domain.report.Operation;
import ru.drarelor.merchant.business.domain.report.Report;
import ru.drarelor.merchant.business.domain.report.TicketOperation;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.Settings;

public class ReportUtils {
	
	/**
	 * Генерация печатного X-отчета
	 * @param report
	 */
	public static ArrayList<String> generateXReport(Context ctx, Report report) {
		ArrayList<String> commands = new ArrayList<String>();
		
		// Header line: two leading spaces, the X-report label, a space, then the shift number;
		// shift 12 gives "  <label> 12".
		commands.add("  "+ctx.getString(R.string.reports_x_report_number)+" "+report.shiftNumber);
		return generateBody(ctx,commands,report);		
	}
	
	/**
	 * Генерация печатного Z-отчета
	 * @param report
	 */
	public static ArrayList<String> generateZReport(Context ctx, Report report) {
		ArrayList<String> commands = new ArrayList<String>();
		
		// Same header layout as the X-report; only the label resource differs.
		commands.add("  "+ctx.getString(R.string.reports_z_report_number)+" "+report.shiftNumber);
		return generateBody(ctx,commands,report);
	}
	
	/**
	 * Генерация печатного отчета о закрытии
	 * @param report
	 */
	public static ArrayList<String> generateCloseReport(Context ctx, Report report) {
		ArrayList<String> commands = new ArrayList<String>();
		
		commands.add("  "+ctx.getString(R.string.reports_close_report_number)+" "+report.shiftNumber);
		return generateBody(ctx, commands,report);
	}
	
	/**
	 * Appends to the caller's list and returns that same list. After the timestamp and register-id
	 * lines, labels and values alternate: a label from a string resource, then its formatted value
	 * on the next line.
	 */
	private static ArrayList<String> generateBody(Context ctx, ArrayList<String> commands, Report report) {
		
		// When dateTime is null no timestamp line is written at all, so every later line moves up
		// by one.
		if(report.dateTime!=null) commands.add(SystemTools.formatTimestamp(report.dateTime));
		
		Settings settings = new Settings(ctx);
		String kkmId = settings.getOfdKkmId();
		
		// When no register id is stored, a single space still fills this line, so the line count
		// matches the case where the id is set.
		if(kkmId != null) {
			commands.add("10005 "+kkmId);
		}else {
			commands.add(" ");
		}
		/**
		 * Реквизит 1 - Сумма продаж
		 */
		HashMap<Integer,Operation> mapO = null;
		// mapO stays null when operations is null, and every lookup below checks for that before
		// reading.
		if(report.operations != null) {
			mapO = getMapO(report.operations);
		}
		
		commands.add(ctx.getString(R.string.reports_operations_sum));
		// The type 2 entry gives the sum here and the count further down; an absent entry or list
		// prints 0.
		if(mapO != null && mapO.get(2) != null) {
			commands.add(SystemTools.doubleFormat(mapO.get(2).sum));
		}else { commands.add(SystemTools.doubleFormat(0));}
		/**
		 * Реквизит 2-3 - Выручка нал-безнал
		 */
		HashMap<Integer,TicketOperation> mapTO = null;
		if(report.ticketOperations  != null) {
			mapTO = getMapTO(report.ticketOperations);
		}
		
		// The cash and card lines for the type 2 ticket operation appear only when
		// ticketOperations exists; a missing type 2 entry still prints both labels, each with 0.
		if(mapTO != null) {
			TicketOperation prihod = mapTO.get(2);
			commands.add(ctx.getString(R.string.reports_ticket_operations_cash_sum));
			if(prihod != null) {
				// Payments are keyed by type, 0 for cash and 1 for card; an absent entry prints 0.
				HashMap<Integer, NonNullableSum> nnsMp = getMapNNS(prihod.payments);
				commands.add(SystemTools.doubleFormat(nnsMp.get(0) != null ? nnsMp.get(0).sum : 0));
			}else{commands.add(SystemTools.doubleFormat(0));}
			commands.add(ctx.getString(R.string.reports_ticket_operations_plat_card_sum));
			if(prihod != null) {
				// The payments map is rebuilt for this line and holds the same entries as the one
				// built for the cash line.
				HashMap<Integer, NonNullableSum> nnsMp = getMapNNS(prihod.payments);
				commands.add(SystemTools.doubleFormat(nnsMp.get(1) != null ? nnsMp.get(1).sum : 0));
			}else{commands.add(SystemTools.doubleFormat(0));}
		}
		/**
		 * Реквизит 4 - Сумма возвратов
		 */
		commands.add(ctx.getString(R.string.reports_operations_refund_sum));
		// The type 3 entry gives the refund sum here and the refund count below, with the same
		// zero fallback.
		if(mapO != null && mapO.get(3) != null) {
			commands.add(SystemTools.doubleFormat(mapO.get(3).sum));
		}else { commands.add(SystemTools.doubleFormat(0));}
		/**
		 * Реквизит 5-6 - Выручка по возвратам нал-безнал
		 */
		if(mapTO != null) {
			// Same cash/card pair as above, read from the type 3 ticket operation.
			TicketOperation vozvrat = mapTO.get(3);
			commands.add(ctx.getString(R.string.reports_ticket_operations_refund_cash_sum));
			if(vozvrat != null) {
				HashMap<Integer, NonNullableSum> nnsMp = getMapNNS(vozvrat.payments);
				commands.add(SystemTools.doubleFormat(nnsMp.get(0) != null ? nnsMp.get(0).sum : 0));
			}else{commands.add(SystemTools.doubleFormat(0));}
			commands.add(ctx.getString(R.string.reports_ticket_operations_refund_card_sum));
			if(vozvrat != null) {
				HashMap<Integer, NonNullableSum> nnsMp = getMapNNS(vozvrat.payments);
				commands.add(SystemTools.doubleFormat(nnsMp.get(1) != null ? nnsMp.get(1).sum : 0));
			}else{commands.add(SystemTools.doubleFormat(0));}
		}
		/**
		 * Реквизит 7 - Количество продаж
		 */
		commands.add(ctx.getString(R.string.reports_operations_count));
		if(mapO != null && mapO.get(2) != null) {
			// Counts are printed as plain integers, not through doubleFormat.
			commands.add(String.valueOf(mapO.get(2).count));
		}else{commands.add(String.valueOf(0));}
		/**
		 * Реквизит 8 - Количество возвратов
		 */
		commands.add(ctx.getString(R.string.reports_operations_refund_count));
		if(mapO != null && mapO.get(3) != null) {
			commands.add(String.valueOf(mapO.get(3).count));
		}else{commands.add(String.valueOf(0));}
		/**
		 * Реквизит 9-12 - Движение в ОС
		 */
		if(report.moneyPlacements != null) {
			// Entry type 0 gives the payment sum and count, and type 1 gives the reserve sum and
			// count. A list holding neither still prints all four labels with zeros.
			HashMap<Integer,MoneyPlacement> map = getMapMP(report.moneyPlacements);
			/**
			 * Сумма выплат
			 */
			commands.add(ctx.getString(R.string.reports_payment_sum));
			if(map.get(0) != null) {
				commands.add(SystemTools.doubleFormat(map.get(0).operationsSum));
			}else{commands.add(SystemTools.doubleFormat(0));}
			/**
			 * Количество выплат
			 */
			commands.add(ctx.getString(R.string.reports_payment_count));
			if(map.get(0) != null) {
				commands.add(String.valueOf(map.get(0).operationsCount));
			}else{commands.add(String.valueOf(0));}
			/**
			 * Сумма внесения
			 */
			commands.add(ctx.getString(R.string.reports_reserve_sum));
			if(map.get(1) != null) {
				commands.add(SystemTools.doubleFormat(map.get(1).operationsSum));
			}else{commands.add(SystemTools.doubleFormat(0));}
			/**
			 * Количество внесений
			 */
			commands.add(ctx.getString(R.string.reports_reserve_count));
			if(map.get(1) != null) {
				commands.add(String.valueOf(map.get(1).operationsCount));
			}else{commands.add(String.valueOf(0));}
		}
		/**
		 * Реквизит 14 - Сумма выплат заказчику
		 */
		if(report.totalResult != null) {
			// Only the type 2 entry of totalResult is printed; entries of any other type in that
			// list are ignored.
			HashMap<Integer,Operation> totalMap = getMapO(report.totalResult);
			commands.add(ctx.getString(R.string.reports_total_payment_sum));
			if(totalMap.get(2) != null) {
				commands.add(SystemTools.doubleFormat(totalMap.get(2).sum));
			}else{commands.add(SystemTools.doubleFormat(0));}
		}
		return commands;
	}
	
	/**
	 * Indexes operations by type. If two share a type, the later one in the list replaces the
	 * earlier. An empty list gives an empty map, so every lookup falls back to zero.
	 */
	private static HashMap<Integer,Operation> getMapO(ArrayList<Operation> operations) {
		HashMap<Integer,Operation> map = new HashMap<Integer, Operation>();
		for(Operation op : operations) {
			map.put(op.type, op);
		}
		return map;
	}
	
	private static HashMap<Integer,TicketOperation> getMapTO(ArrayList<TicketOperation> to) {
		HashMap<Integer,TicketOperation> map = new HashMap<Integer, TicketOperation>();
		for(TicketOperation op : to) {
			map.put(op.type, op);
		}
		return map;
	}
	
	/**
	 * Same indexing by type, applied to one ticket operation's payments list.
	 */
	private static HashMap<Integer,NonNullableSum> getMapNNS(ArrayList<NonNullableSum> nns) {
		HashMap<Integer,NonNullableSum> map = new HashMap<Integer, NonNullableSum>();
		for(NonNullableSum op : nns) {
			map.put(op.type, op);
		}
		return map;
	}
	
	private static HashMap<Integer,MoneyPlacement> getMapMP(ArrayList<MoneyPlacement> mp) {
		HashMap<Integer,MoneyPlacement> map = new HashMap<Integer, MoneyPlacement>();
		for(MoneyPlacement op : mp) {
			map.put(op.type, op);
		}
		return map;
	}
	
}
